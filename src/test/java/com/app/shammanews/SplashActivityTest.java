/*
 * Launches the app's launcher activity under Robolectric against a local HTTP stub of the channel
 * API, and checks what the splash screen does. It should show a Fetching dialog, open the player
 * for a live channel, show an off-air screen whose retry opens the player once the channel is
 * live, and show a toast when no channel comes back or the API is down. Each test gets a fresh
 * stub, which is routed in as the HTTP proxy and stopped afterwards.
 */
package com.app.shammanews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import stubs.ChannelApi;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    static final String STREAM = "http://stream.test/live.m3u8";

    ChannelApi channelApi;

    @Before
    public void pointTheAppAtTheStandIn() throws Exception {
        channelApi = new ChannelApi();
        // The stub binds an ephemeral port, so clients that honour the standard proxy properties
        // send the app's requests there, whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + channelApi.server.getAddress().getPort());
    }

    @After
    public void stopTheStandIn() {
        channelApi.server.stop(0);
    }

    Activity launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.app.shammanews");
        return Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
    }

    void await(BooleanSupplier done) throws Exception {
        // Polls up to 1000 rounds of 10 ms, about 10 s, idling the main looper each round so
        // posted callbacks run. On timeout it just returns, and the caller's next assertion fails.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void assertPlayerOpened(Activity splash) throws Exception {
        await(splash::isFinishing);
        // Builds MainActivity from the intent the splash started; the START state means start()
        // ran on that path.
        VideoView video = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get().videoView;
        assertEquals(STREAM, shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void launchShowsTheFetchingDialog() throws Exception {
        launch();
        assertEquals("Fetching", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void liveChannelOpensThePlayer() throws Exception {
        channelApi.channelName = STREAM;
        channelApi.isLive = 1;
        assertPlayerOpened(launch());
    }

    @Test
    public void offAirShowsRetryWhichOpensThePlayerOnceLive() throws Exception {
        channelApi.channelName = STREAM;
        Activity splash = launch();
        View retry = splash.findViewById(R.id.b_retry);
        await(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, splash.findViewById(R.id.splash).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.off_air).getVisibility());
        channelApi.isLive = 1;
        retry.performClick();
        assertPlayerOpened(splash);
    }

    @Test
    public void noChannelAndUnreachableApiSayServerNotResponding() throws Exception {
        // On the first pass channelName is null, so the stub answers 0. On the second pass the
        // stub has been stopped, so the API is unreachable.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            launch();
            await(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Server not responding! Contact system admin.", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            channelApi.server.stop(0);
        }
    }
}
