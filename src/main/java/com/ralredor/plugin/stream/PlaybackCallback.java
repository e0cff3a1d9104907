package com.ralredor.plugin.stream;

import com.ralredor.plugin.StreamInfo;

import java.util.Map;

/**
 * What a {@link PlaybackController} tells the plug-in while it plays a channel.
 */
public interface PlaybackCallback {
    /** The channel being played. */
    void onChannelKey(String channelKey);

    /** The channel's stream list starts loading. */
    void onLoadStart();

    /** The source (its display name) about to be played changed. */
    void onSource(String sourceName);

    /** The live url about to be crawled changed. */
    void onLiveUrl(String liveUrl);

    /** The name (id) of the stream about to be crawled changed. */
    void onName(String name);

    /** A stream starts loading: its url and name. */
    void onStreamUrl(String url, String name);

    /** The stream is resolved: hand it to the player. */
    void onStreamInfo(StreamInfo streamInfo);

    /** The stream could not be crawled. */
    void onParseFail();

    /** No stream is left to play. */
    void onStop();

    /** Extra parameters for the player view. */
    void onVideoParams(Map<String, String> videoMap);
}
