/*
 * Stores one string per preferences file named by path, together with the time it was saved. It
 * reads the string back with a flag that tells whether it is older than six minutes.
 */
package com.solletor.camera.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheTool {

    private static final String SHARED_DATA = "shared_data";
    private static final String SHARED_TIME = "shared_time";

    public void onSave(Context context, String path, final String data) {
        SharedPreferences shared = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        // apply writes to disk in the background, but the new values are already visible to an
        // onLoad that runs right after.
        shared.edit()
                .putString(SHARED_DATA, data)
                .putLong(SHARED_TIME, System.currentTimeMillis())
                .apply();
    }

    public CacheData onLoad(Context context, String path) {

        SharedPreferences shared = context.getSharedPreferences(path, Context.MODE_PRIVATE);

        CacheData data = new CacheData();

        long time = shared.getLong(SHARED_TIME, 0);
        data.text = shared.getString(SHARED_DATA, null);
        // With nothing saved, time is 0, so overtime is true and text is null. Otherwise the limit
        // is 360000 ms: a load 300000 ms after saving gives false, 400000 ms gives true, and
        // exactly 360000 ms gives false because the test is strict.
        data.overtime = System.currentTimeMillis() - time > 1000 * 60 * 6; // 6 minutes

        return data;
    }

    public static class CacheData {
        public String text;
        public boolean overtime;
    }

}
