/*
 * Stores the suggested-app list as one string under a fixed key in a private preferences file. A
 * later start without a network can then show the list that was last downloaded.
 */
package com.tordera.atmfinder.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in SharedPreferences across starts of the app.
 */
public class AppSession {

    private static final String PREFS_NAME = "AppSession";
    private static final String KEY_ADD = "add";

    private SharedPreferences preferences;

    public AppSession(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The cached app list, or null until setAdd stores one.
     */
    public String getAdd() {
        return preferences.getString(KEY_ADD, null);
    }

    public void setAdd(String add) {
        // apply writes to disk in the background, but a getAdd made right after already sees the
        // new value.
        preferences.edit().putString(KEY_ADD, add).apply();
    }
}
