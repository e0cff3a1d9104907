package com.ralredor.plugin.stream;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last played stream url of each channel in SharedPreferences.
 */
public class StreamHistoryStore implements StreamHistory {
    private static final String PREFS_NAME = "STREAM_HISTORY";

    private SharedPreferences prefs;

    public StreamHistoryStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public String getLastUrl(String channelId) {
        // The channel id is the preference key, and an unknown channel gives an empty string.
        return prefs.getString(channelId, "");
    }

    @Override
    public void saveLastUrl(String channelId, String url) {
        // apply writes to disk asynchronously, but a read right after already sees the new url.
        prefs.edit().putString(channelId, url).apply();
    }
}
