/*
 * A process-wide singleton over one private preferences file named talmetec_sdk; getInstance opens
 * it once, and the Context is used only to open the file, never kept. Every write goes through
 * apply(), which updates the in-memory values at once and saves to disk in the background, so a
 * read right after a put already sees the new value.
 */
package com.talmetec.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The tracking SDK's key-value file, on SharedPreferences. Unset strings read as null, unset ints
 * from getInt(key) as -1.
 */
public class Storage {
    private static Storage instance;
    private final SharedPreferences prefs;

    private Storage(Context context) {
        prefs = context.getSharedPreferences("talmetec_sdk", Context.MODE_PRIVATE);
    }

    public static synchronized Storage getInstance(Context context) {
        if (instance == null) {
            instance = new Storage(context.getApplicationContext());
        }
        return instance;
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    /**
     * A stored -1 and a missing key read the same here; getInt(key, defValue) lets a caller pick a
     * default that can be told apart.
     */
    public int getInt(String key) {
        return prefs.getInt(key, -1);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
