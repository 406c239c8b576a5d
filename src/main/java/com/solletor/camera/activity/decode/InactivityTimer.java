package com.solletor.camera.activity.decode;

import android.app.Activity;
import android.os.Handler;

/**
 * Closes the scan screen after five minutes without a decode, counting only while it is resumed.
 */
public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler mHandler = new Handler();
    private final Runnable mFinisher;

    public InactivityTimer(final Activity activity) {
        mFinisher = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
    }

    /**
     * Starts the five minutes again.
     */
    public void onActivity() {
        mHandler.removeCallbacks(mFinisher);
        mHandler.postDelayed(mFinisher, INACTIVITY_DELAY_MS);
    }

    public void onPause() {
        mHandler.removeCallbacks(mFinisher);
    }

    public void onResume() {
        onActivity();
    }

    public void shutdown() {
        onPause();
    }
}
