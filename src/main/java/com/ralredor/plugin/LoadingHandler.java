/*
 * Turns repeated loading timeouts into recovery steps on the main looper. Each start call replaces
 * any pending timeout and posts one delayed message, and a timeout does not post another. While
 * the count stays within the retry limit, a timeout either switches decoder or restarts playback.
 * Past the limit it raises error 700. The count only goes back to zero through resetCount.
 */
package com.ralredor.plugin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ralredor.plugin.analytics.stats.reason.SwitchReasons;
import com.ralredor.plugin.stream.DecoderConfig;
import com.ralredor.plugin.stream.StreamController;
import com.belviza.tracker.TrackerAgent;

class LoadingHandler extends Handler {

    private static final String LOG_TAG = "StreamController";
    private static final int MSG_LOADING_TIMEOUT = 2;
    private int loadingCount = 0;
    private int maxLoadingCount = PlayTimeouts.getRetryLimit();

    public LoadingHandler() {
        super(Looper.getMainLooper());
    }

    public void cancel() {
        removeMessages(MSG_LOADING_TIMEOUT);
    }

    public void start(long loadingTimeOut) {
        removeMessages(MSG_LOADING_TIMEOUT);
        // Rereading here lets a changed retry limit apply from the next start.
        maxLoadingCount = PlayTimeouts.getRetryLimit();
        Log.d(LOG_TAG, "loadingTimeOut:" + loadingTimeOut + ":" + maxLoadingCount);
        sendEmptyMessageDelayed(MSG_LOADING_TIMEOUT, loadingTimeOut);
    }

    public void resetCount() {
        loadingCount = 0;
    }


    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_LOADING_TIMEOUT) {
            loadingCount += 1;
            Log.d(LOG_TAG, "Loading timeout : " + loadingCount);

            if (loadingCount <= maxLoadingCount) {
                // Only the default decoder, with a cycle count above zero, switches decoder; every
                // other case restarts playback.
                if (LivePlugin.getDecoderType() == DecoderConfig.DECODER_DEFAULT && StreamController.getCycleCount() > 0) {
                    TrackerAgent.getInstance().reportDecoderSwitch("", SwitchReasons.LOAD_TIMEOUT_DECODER);
                    LivePlugin.toggleAnotherDecoder();
                    Log.i(LOG_TAG, "load Toggle another decoder");
                } else {
                    LivePlugin.restartPlay();
                }
            } else {
                // Example with limit 2: the third timeout raises the error, and so does each later
                // one until resetCount.
                if (loadingCount > maxLoadingCount) {
                    LivePlugin.handleError(-20000, 700);
                }
            }

            TrackerAgent.getInstance().onLoadingTimeout();

        }
    }

}
