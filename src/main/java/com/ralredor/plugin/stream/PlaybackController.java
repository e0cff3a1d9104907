package com.ralredor.plugin.stream;

import com.ralredor.plugin.model.stream.StreamOuterClass;

import java.util.List;
import java.util.Map;

public interface PlaybackController {
    void playChannel(String key);

    void playTimeShiftChannel(String key, long time);

    void loadChannel(String key);

    /**
     * The decoder is passed on unchanged as the restart mode.
     */
    void restart(int decoder);

    void stop();

    void stopChannel();

    void setCustomStreams(List<StreamOuterClass.Stream> streams);

    void nextStream();

    void preStream();

    int changeStreamByIndex(int index);

    /**
     * Reports the current source as failed through onSourceFailed.
     */
    void negativeNextStream();

    Map<String, List<String>> getCurrentStreams();

    Map<String, List<String>> getCurrentShifts();

    int getCurrentStreamIndex();
}
