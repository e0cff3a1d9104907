package com.ralredor.plugin.stream;

/**
 * The last played stream url of each channel.
 */
public interface StreamHistory {
    /**
     * The store answers an empty string when nothing is saved.
     */
    String getLastUrl(String channelId);

    void saveLastUrl(String channelId, String url);
}
