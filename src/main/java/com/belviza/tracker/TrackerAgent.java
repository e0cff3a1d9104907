package com.belviza.tracker;

import android.content.Context;
import android.util.Log;

import com.ralredor.plugin.analytics.stats.PlayUmengTracker;
import com.ralredor.plugin.analytics.stats.reason.PlayEventCodes;

/**
 * 播放统计代理：
 * 把插件和各处理器的播放事件交给 PlayUmengTracker（频道与线路两个 tracker）。
 */
public class TrackerAgent {
    private static final String TAG = "TrackerAgent";

    /**
     * Single instance, created when the class loads.
     */
    private static final TrackerAgent instance = new TrackerAgent();

    // 本次加载后处理器是否已上报过切换原因
    private boolean reasonReported = false;

    private TrackerAgent() {
    }

    public static TrackerAgent getInstance() {
        return instance;
    }

    public void init(Context context, String uuid) {
        Log.i(TAG, "init uuid:" + uuid);
        // The uuid is set as session tag ahead of init.
        PlayUmengTracker.setSessionTag(uuid);
        PlayUmengTracker.init(context);
    }

    /** 频道开播：频道信息，startModel 即开播原因码 */
    public void onChannelPlay(String key, String num, String area, String category, int startModel, String type, String tag) {
        PlayUmengTracker.setChannelInfo(key, num, area, type, startModel);
    }

    /** 线路开始加载：线路地址、索引、轮询次数、同一地址重复次数 */
    public void onStreamLoad(String name, String url, int index, int cycle, int same) {
        PlayUmengTracker.onStreamLoad(url, index, cycle, same);
        // A new load clears the flag, so a retry can be reported for this stream again.
        reasonReported = false;
    }

    /** 选定解码器，记为 decoding 标签 */
    public void onDecoderSelected(String decoder) {
        PlayUmengTracker.onDecoderSelected(decoder);
    }

    /** 首帧 */
    public void onPlayStart(String decoder) {
        PlayUmengTracker.onPlayStart(decoder);
    }

    public void onBufferingStart() {
        PlayUmengTracker.onBufferingStart();
    }

    public void onBufferingEnd() {
        PlayUmengTracker.onBufferingEnd();
    }

    public void onPlayStop() {
        PlayUmengTracker.onPlayStop();
    }

    public void onChannelStop() {
        // A channel stop is reported the same way as a play stop.
        PlayUmengTracker.onPlayStop();
    }

    public void reportStreamSwitch(int reason) {
        // Stream switch, decoder switch and report all go through setReason and set the flag.
        setReason(reason);
    }

    public void reportDecoderSwitch(String url, int reason) {
        setReason(reason);
    }

    public void report(String url, int reason) {
        setReason(reason);
    }

    /** 播放完成：处理器未换源、未换解码器时即为重试 */
    public void onCompletion() {
        // The retry code is set only if no explicit reason came since the last load, completion or
        // timeout.
        if (!reasonReported) {
            PlayUmengTracker.setReason(PlayEventCodes.PLAY_COMPLETE_RETRY);
        }
        // Reset so the next completion or timeout is judged afresh.
        reasonReported = false;
    }

    /** 加载超时：处理器未换源、未换解码器时即为重试 */
    public void onLoadingTimeout() {
        // Same rule as onCompletion, with the timeout retry code.
        if (!reasonReported) {
            PlayUmengTracker.setReason(PlayEventCodes.SOURCE_LOAD_TIMEOUT_RETRY);
        }
        reasonReported = false;
    }

    public void onError(int what, int extra) {}

    public void onParseFail() {}

    public void onBufferCheck() {}

    public void shutDown() {}

    private void setReason(int reason) {
        // Set before reporting; it keeps onCompletion and onLoadingTimeout from adding a retry
        // code on top.
        reasonReported = true;
        PlayUmengTracker.setReason(reason);
    }
}
