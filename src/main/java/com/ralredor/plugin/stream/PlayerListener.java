package com.ralredor.plugin.stream;

import com.ralredor.plugin.PlayItem;

import java.util.Map;

/**
 * Events of a {@link PlaybackControl}.
 */
public interface PlayerListener {
    /** The stream list of the channel starts loading. */
    void onLoadingStart(String channelId);

    /** A stream is about to be crawled. */
    void onSwitching();

    /** The stream to crawl changed. */
    void onStreamChanged(String url, String id);

    /** The crawled stream is ready to play. */
    void onPlayItem(PlayItem item);

    /** The crawl gave no playable url. */
    void onPlayFailed();

    /** Every stream of the channel has failed, or it has none. */
    void onStreamsEmpty(String channelId);

    /** Every time-shift source of the channel has failed, or it has none. */
    void onTimeShiftEmpty(String channelId);

    /** Neither the server nor the fallback lists have a stream. */
    void onNoStream();

    /** The ad of the fallback stream list (adImg, adImgWidth, adImgHeight). */
    void onAdInfo(Map<String, String> adInfo);
}
