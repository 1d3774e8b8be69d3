/*
 * Shows activity_intro and closes itself after SHOW_MILLIS, two seconds; it starts no other
 * screen.
 */
package com.dradalia.camerafi_sample_sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * Shows the intro screen for a short while, then closes itself.
 */
public class IntroActivity extends Activity {
    private static final long SHOW_MILLIS = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // new Handler() binds to the looper of the thread running onCreate, the main thread, so
        // finish runs there after the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, SHOW_MILLIS);
    }
}
