/*
 * Handles a playback error by toggling to another decoder once, but only while the default decoder
 * is in use and StreamController reports a cycle count above zero. Any other error clears the flag
 * and passes its codes to LivePlugin.handleError.
 */
package com.ralredor.plugin;

import android.util.Log;

import com.ralredor.plugin.analytics.stats.reason.SwitchReasons;
import com.ralredor.plugin.stream.DecoderConfig;
import com.ralredor.plugin.stream.StreamController;
import com.belviza.tracker.TrackerAgent;

/**
 * 解码器切换控制器
 * 播放错误时先尝试切换解码器，已切换过则交给错误处理
 */
public class DecoderSwitchController {
    private static final String TAG = "StreamController";
    
    /**
     * Set after a toggle, so the next error goes to error handling instead of toggling back; reset
     * clears it, and so does that error.
     */
    private boolean decoderToggled = false;
    
    /**
     * 重置控制器状态
     */
    public void reset() {
        decoderToggled = false;
    }
    
    /**
     * 处理播放错误，决定是否需要切换解码器
     * @param errorCode 错误码
     * @param errorType 错误类型
     */
    public void onError(int errorCode, int errorType) {
        if (LivePlugin.getDecoderType() == DecoderConfig.DECODER_DEFAULT && !decoderToggled && StreamController.getCycleCount() > 0) {
            Log.i(TAG, "error Toggle another decoder");
            TrackerAgent.getInstance().report("", SwitchReasons.PLAY_ERROR_DECODER);
            LivePlugin.toggleAnotherDecoder();
            decoderToggled = true;
        } else {
            reset();
            LivePlugin.handleError(errorCode, errorType);
        }
    }
}
