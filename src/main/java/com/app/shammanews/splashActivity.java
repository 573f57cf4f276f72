/*
 * Splash screen that asks a server which channel to play and whether it is live, then opens
 * MainActivity or shows an off-air state with a retry button. onCreate binds the views and calls
 * setChannelUrl at once, and again on each retry tap. setChannelUrl posts one form parameter
 * through a fresh Volley queue behind a blocking progress dialog. The success handler writes the
 * channel name and live flag into MainActivity's static fields before starting it, so MainActivity
 * finds them already set.
 */
package com.app.shammanews;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class splashActivity extends AppCompatActivity {


    /**
     * Hidden until a reply says the channel is not live; the retry button is handled the same way.
     */
    GifImageView gifImageView;
    ImageView imageViewSplash;
    Button buttonRetry;

    /**
     * Replaced on every setChannelUrl call; the callbacks dismiss whichever dialog the field holds
     * when they run.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        gifImageView = (GifImageView) findViewById(R.id.off_air);
        imageViewSplash = (ImageView) findViewById(R.id.splash);
        buttonRetry = (Button) findViewById(R.id.b_retry);


        // The first fetch starts right away; the retry button only repeats the same call.
        setChannelUrl();
        buttonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChannelUrl();
            }
        });
    }

    public void setChannelUrl(){
        // The last argument makes the dialog non-cancelable, so the user cannot close it and every
        // callback path must dismiss it.
        progressDialog = ProgressDialog.show(splashActivity.this, "Fetching", "Please Wait...", false, false);
        // A new queue per call, stopped in both callbacks once its single request has finished.
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        StringRequest myReq = new StringRequest(Request.Method.POST, "http://api.newsapp.example/app/get_channel.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        // An empty body or the literal "0" counts as a failed reply and only shows
                        // a toast.
                        if (!response.isEmpty() && response != null && !response.equals("0")) {
                            progressDialog.dismiss();
                            try {
                                Log.e("tag","response "+response);
                                JSONObject jObj = new JSONObject(response);
                                // Written into MainActivity's static fields before the Intent
                                // fires, because MainActivity reads them and gets no extras.
                                MainActivity.channel_url = jObj.getString("channel_name");
                                MainActivity.is_available = jObj.getInt("is_live");

                                // Only is_live == 1 opens the player; finishing the splash keeps
                                // Back from returning here. Any other value swaps the splash image
                                // for the off-air GIF and shows retry.
                                if (MainActivity.is_available == 1) {
                                    startActivity(new Intent(getApplicationContext(),MainActivity.class));
                                    splashActivity.this.finish();
                                }
                                else {
                                    imageViewSplash.setVisibility(View.GONE);
                                    gifImageView.setVisibility(View.VISIBLE);
                                    buttonRetry.setVisibility(View.VISIBLE);
                                }

                            } catch (JSONException e) {
                                // A missing key or malformed JSON leaves the views as they were,
                                // so retry is visible only if an earlier reply showed it.
                                progressDialog.dismiss();
                                Log.i("myTag", e.toString());
                                Toast.makeText(getApplicationContext(), "Server not responding! Contact system admin.",Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Server not responding! Contact system admin.",Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Log.i("myTag", error.toString());
                error.printStackTrace();
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                Toast.makeText(getApplicationContext(), "Server not responding! Contact system admin.",Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("app_name","SHAMA NEWS HD");

                return params;
            }
        };
        // With Volley's defaults of one retry and backoff multiplier 1, the first attempt waits 20
        // seconds and the retry waits 40.
        int socketTimeout = 20000; //20 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        myReq.setRetryPolicy(policy);
        // Caching is off so each retry asks the server for the current live status.
        myReq.setShouldCache(false);
        queue.add(myReq);
    }
}
