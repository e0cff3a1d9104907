package com.ralredor.plugin.stream;

import com.ralredor.plugin.model.stream.StreamOuterClass;

import java.util.List;
import java.util.Map;

/**
 * Plays the streams of one channel: loads the list, picks, crawls and switches streams.
 */
public interface PlaybackControl {
    /**
     * playChannel passes -1 for live, and playTimeShiftChannel passes the requested time.
     */
    void start(String channelId, long time);

    void open(String channelId);

    void prefetch(String channelId);

    void pause();

    void stop();

    void restartWithMode(int mode);

    /**
     * The streams take effect on the following open; setCustomStreams calls open right after.
     */
    void setPendingStreams(List<StreamOuterClass.Stream> streams);

    int selectStream(int index);

    void nextStream();

    void previousStream();

    void onSourceFailed();

    Map<String, List<String>> getStreamNames();

    Map<String, List<String>> getTimeShiftNames();

    int getCurrentIndex();
}
