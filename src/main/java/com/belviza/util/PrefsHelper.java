package com.belviza.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * one SharedPreferences file, by name
 */
public class PrefsHelper {

    private final SharedPreferences prefs;

    public PrefsHelper(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply writes to disk in the background; a read right after it already sees the new
        // value.
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * the stored string, "" when there is none
     */
    public String getString(String key) {
        // A stored "" and a missing key read the same.
        return prefs.getString(key, "");
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }

    public boolean hasData() {
        // Any stored key, of any type, counts as data.
        return !prefs.getAll().isEmpty();
    }
}
