package com.solletor.camera.activity.launcher;

import android.content.Context;
import android.content.SharedPreferences;

public class IndexCompat {

    private static final String SHARED_DATA = "shared_data";
    private static final String SHARED_TIME = "shared_time";

    public void onSave(Context context, String name, String value) {
        // Each name gets its own private preferences file holding one value and its save
        // time.
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        preferences.edit().putString(SHARED_DATA, value).putLong(SHARED_TIME, System.currentTimeMillis()).apply();
    }

    public String onLoad(Context context, String name) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // A never-saved or cleared file reads time 0, so onLoad returns null for it.
        long last = preferences.getLong(SHARED_TIME, 0);
        // cached data expires after 12 hours
        if (System.currentTimeMillis() - last > 43200000L) {
            return null;
        }
        return preferences.getString(SHARED_DATA, null);
    }
}
