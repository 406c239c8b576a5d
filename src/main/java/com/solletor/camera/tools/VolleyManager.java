/*
 * Holds one static Volley request queue that every VolleyManager object shares, even though
 * instance() returns a new object on each call. init must run first; before it, execute throws
 * IllegalArgumentException.
 */
package com.solletor.camera.tools;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class VolleyManager {

    private static RequestQueue queue;

    public static VolleyManager instance() {
        return new VolleyManager();
    }

    /**
     * Only the first call builds the queue; the context passed to later calls is ignored.
     */
    public final void init(Context context) {
        if (queue == null) {
            synchronized (VolleyManager.class) {
                if (queue == null) {
                    queue = Volley.newRequestQueue(context);
                }
            }
        }

    }

    /**
     * Cancels every queued request whose tag matches.
     */
    public void cancel(Object tag) {
        queue.cancelAll(tag);
    }

    public void execute(StringRequest request) {
        if (queue == null) {
            throw new IllegalArgumentException("manager never call init");
        }
        queue.add(request);
    }
}
