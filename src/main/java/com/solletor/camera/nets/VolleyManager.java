/*
 * Holds one Volley request queue in a static field that every instance shares. init must run
 * before execute. It builds the queue lazily with double-checked locking, so concurrent first
 * calls create only one queue.
 */
package com.solletor.camera.nets;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class VolleyManager {

    private static RequestQueue queue;

    /**
     * Each call returns a new object, but all of them use the same static queue.
     */
    public static VolleyManager instance() {
        return new VolleyManager();
    }

    public final void init(Context context) {
        if (queue == null) {
            synchronized (VolleyManager.class) {
                if (queue == null) {
                    queue = Volley.newRequestQueue(context);
                }
            }
        }
    }

    public void cancel(Object obj) {
        queue.cancelAll(obj);
    }

    public void execute(StringRequest request) {
        // If init has not run first, execute throws IllegalArgumentException.
        if (queue == null) throw new IllegalArgumentException("manager never call init");
        queue.add(request);
    }

}
