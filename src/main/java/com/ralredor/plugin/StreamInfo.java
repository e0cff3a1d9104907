package com.ralredor.plugin;

import java.util.Map;

/**
 * What the player is handed for a resolved stream of a channel.
 */
public class StreamInfo {
    private String channelId;
    private String url;
    private Map<String, String> extras;
    private long duration;
    private long offset;

    /**
     * Built by PlaybackControllerImpl from a play item: extras are its headers and offset its seek
     * position. The map is kept as given, not copied.
     */
    public StreamInfo(String channelId, String url, Map<String, String> extras, long duration, long offset) {
        this.channelId = channelId;
        this.url = url;
        this.extras = extras;
        this.duration = duration;
        this.offset = offset;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public long getDuration() {
        return duration;
    }

    public long getOffset() {
        return offset;
    }
}
