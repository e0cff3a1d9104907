package com.ralredor.plugin.stream;

import android.content.Context;
import android.util.Log;

import com.ralredor.plugin.PlayItem;
import com.ralredor.plugin.StreamInfo;
import com.ralredor.plugin.model.stream.StreamOuterClass;

import java.util.List;
import java.util.Map;

/**
 * Drives a {@link PlayController} and hands its events on to the {@link PlaybackCallback}.
 */
public class PlaybackControllerImpl implements PlaybackController {
    private static final String TAG = "StreamController";

    private PlaybackCallback callback;
    private PlaybackControl playController;
    /**
     * Set only by the two play calls. loadChannel prefetches without changing it, so StreamInfo
     * and setCustomStreams keep the channel being played.
     */
    private String channelKey;

    private PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onLoadingStart(String channelId) {
            // The channel id is reported as both the key and the name before the load starts.
            callback.onChannelKey(channelId);
            callback.onName(channelId);
            callback.onLoadStart();
        }

        @Override
        public void onSwitching() {
            callback.onLoadStart();
        }

        @Override
        public void onStreamChanged(String url, String id) {
            callback.onSource(id);
            callback.onLiveUrl(url);
            callback.onStreamUrl(url, id);
        }

        @Override
        public void onPlayItem(PlayItem item) {
            // The StreamInfo takes channelKey, the last channel passed to a play call, not an id
            // from the item.
            callback.onStreamInfo(new StreamInfo(channelKey, item.getUrl(), item.getHeaders(),
                    item.getDuration(), item.getSeekTo()));
        }

        @Override
        public void onPlayFailed() {
            callback.onParseFail();
        }

        // Empty streams, empty time shifts and no stream at all all end the same way: the callback
        // is told to stop.
        @Override
        public void onStreamsEmpty(String channelId) {
            Log.i(TAG, "streams empty:" + channelId);
            callback.onStop();
        }

        @Override
        public void onTimeShiftEmpty(String channelId) {
            Log.i(TAG, "time shifts empty:" + channelId);
            callback.onStop();
        }

        @Override
        public void onNoStream() {
            Log.i(TAG, "no stream:" + channelKey);
            callback.onStop();
        }

        @Override
        public void onAdInfo(Map<String, String> adInfo) {
            // The fallback list's ad info goes to the player view as video params.
            callback.onVideoParams(adInfo);
        }
    };

    public PlaybackControllerImpl(Context context, PlaybackCallback callback) {
        this.callback = callback;
        playController = new PlayController(context, playerListener);
    }

    @Override
    public void playChannel(String key) {
        channelKey = key;
        // -1 asks for live playback; a time-shift start passes its own time.
        playController.start(key, -1);
    }

    @Override
    public void playTimeShiftChannel(String key, long time) {
        channelKey = key;
        playController.start(key, time);
    }

    @Override
    public void loadChannel(String key) {
        playController.prefetch(key);
    }

    @Override
    public void restart(int decoder) {
        playController.restartWithMode(decoder);
    }

    @Override
    public void stop() {
        playController.stop();
    }

    @Override
    public void stopChannel() {
        // Unlike stop, this also pauses the play controller after stopping it.
        playController.stop();
        playController.pause();
    }

    /**
     * Replaces the streams of the current channel with the given ones.
     */
    @Override
    public void setCustomStreams(List<StreamOuterClass.Stream> streams) {
        // The pending streams must be set before open, which reopens the current channel with
        // them.
        playController.setPendingStreams(streams);
        playController.open(channelKey);
    }

    @Override
    public void nextStream() {
        playController.nextStream();
    }

    @Override
    public void preStream() {
        playController.previousStream();
    }

    @Override
    public int changeStreamByIndex(int index) {
        return playController.selectStream(index);
    }

    @Override
    public void negativeNextStream() {
        playController.onSourceFailed();
    }

    @Override
    public Map<String, List<String>> getCurrentStreams() {
        return playController.getStreamNames();
    }

    @Override
    public Map<String, List<String>> getCurrentShifts() {
        return playController.getTimeShiftNames();
    }

    @Override
    public int getCurrentStreamIndex() {
        return playController.getCurrentIndex();
    }
}
