/*
 * Plays a stream full-screen in a VideoView built in code, taking its path from the static
 * channel_url, which is read once in onCreate and so must be set before the activity is created.
 */
package com.app.shammanews;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.VideoView;

public class MainActivity extends AppCompatActivity {

    public static String channel_url;
    public static int is_available;

    VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        setContentView(videoView);

        videoView.setVideoPath(channel_url);
        videoView.start();
    }
}
