package com.ralredor.plugin;

import java.util.Map;

/**
 * A crawled, playable source: its url and headers, where to start and how long it lasts,
 * and the player (decoder) it asks for.
 */
public class PlayItem {
    private String url;
    /**
     * null until setHeaders.
     */
    private Map<String, String> headers;
    private long seekTo;
    private int duration;
    /**
     * Stays -1 until setPlayerType is called, so it differs from a player type of 0.
     */
    private int playerType = -1;
    private int type;

    public PlayItem(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public long getSeekTo() {
        return seekTo;
    }

    public void setSeekTo(long seekTo) {
        this.seekTo = seekTo;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPlayerType() {
        return playerType;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public void setType(int type) {
        this.type = type;
    }
}
