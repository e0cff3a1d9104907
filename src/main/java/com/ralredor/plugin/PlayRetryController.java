/*
 * Restarts live playback each time a stream completes, allowing up to maxRetries restarts within a
 * window that opens at the first restart. Past that limit it calls onPlayError. Under the same
 * conditions as DecoderSwitchController, onPlayError toggles the decoder once; otherwise it resets
 * and hands fixed codes to LivePlugin.handleError. The counters and the toggle flag are
 * per-instance state that reset clears.
 */
package com.ralredor.plugin;

import android.util.Log;

import com.ralredor.plugin.analytics.stats.reason.SwitchReasons;
import com.ralredor.plugin.stream.DecoderConfig;
import com.ralredor.plugin.stream.StreamController;
import com.belviza.tracker.TrackerAgent;

/**
 * 直播重试控制器
 * 负责管理直播重试策略，包括解码器切换、重试计数等
 */
class PlayRetryController {
    private static final String TAG = "StreamController";
    
    private static final long RETRY_INTERVAL_MS = 60 * 1000L; // 重试间隔，用于检测是否需要重置重试计数
    private static final int MAX_RETRIES = 3; // 最大重试次数
    
    private long retryIntervalMs = RETRY_INTERVAL_MS;
    private int maxRetries = MAX_RETRIES;
    /**
     * Restarts counted in the current window; it can pass maxRetries when a completion falls
     * through to onPlayError.
     */
    private int retryCount = 0;
    private long firstRetryTime = 0;
    private boolean toggled = false;

    public PlayRetryController() {
    }
    
    public void reset() {
        retryCount = 0;
        firstRetryTime = 0;
        toggled = false;
    }
    
    /**
     * 重试无效时的处理：先尝试切换解码器，否则上报错误
     * 参数未被使用，上报的错误码固定
     * @param what 错误代码
     * @param extra 额外的错误代码
     */
    public void onPlayError(int what, int extra) {
        if (LivePlugin.getDecoderType() == DecoderConfig.DECODER_DEFAULT && !toggled && StreamController.getCycleCount() > 0) {
            Log.i(TAG, "complete Toggle another decoder");
            TrackerAgent.getInstance().report("", SwitchReasons.PLAY_COMPLETE_DECODER);
            LivePlugin.toggleAnotherDecoder();
            toggled = true;
        } else {
            reset();
            LivePlugin.handleError(-20000, 900);
        }
    }
    
    /**
     * 重新播放，间隔内超过最大次数则转入失败处理
     */
    public void onCompletion() {
        // If more than retryIntervalMs has passed since the first retry of the window, counting
        // starts over. While firstRetryTime is 0, the elapsed time is the whole clock value, so
        // the first call also takes this branch.
        long elapsedMs = System.currentTimeMillis() - firstRetryTime;
        if (elapsedMs > retryIntervalMs) {
            retryCount = 0;
        }
        
        retryCount++;
        // Only the first retry of a window stamps its start time.
        if (retryCount == 1) {
            firstRetryTime = System.currentTimeMillis();
        }
        
        // Example with the defaults: completions at 0 s, 10 s and 20 s restart play with counts 1
        // to 3. One at 30 s makes 4 > 3 and goes to onPlayError. One at 70 s is more than 60 s
        // after the stamp, so the count drops to 1 and play restarts.
        if (retryCount <= maxRetries) {
            LivePlugin.restartPlay();
        } else {
            onPlayError(-20000, 600);
        }
    }
}
