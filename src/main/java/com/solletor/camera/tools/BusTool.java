/*
 * Keeps one lazily built Otto Bus for the whole process and lets any thread post to it on the main
 * thread.
 */
package com.solletor.camera.tools;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

public class BusTool {

    private static volatile Bus sBUS;

    public static Bus getInstance() {
        if (sBUS == null) {
            synchronized (BusTool.class) {
                if (sBUS == null) {
                    sBUS = new Bus();
                }
            }
        }
        return sBUS;
    }

    /**
     * The default Otto Bus accepts calls only on the main thread, so the post goes through a
     * main-looper Handler and the event is delivered later, not during this call.
     */
    public static void postOnUiThread(final Object event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                getInstance().post(event);
            }
        });
    }

    private BusTool() {
    }
}
