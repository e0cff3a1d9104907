/*
 * Supplies playback timeouts, intervals, limits and a flag as static values. Each getter that
 * depends on the mode picks between a normal and an enhanced constant by whether
 * StreamController.getCycleCount() is above zero. The count is read on every call, so values
 * fetched before a cycle has run differ from those fetched afterwards.
 */
package com.ralredor.plugin;

import android.text.TextUtils;

import com.ralredor.plugin.stream.StreamController;

/**
 * 播放超时配置工具类
 * 负责管理播放相关的超时时间、重试次数、循环次数等参数
 * 根据 StreamController.getCycleCount() 在普通与增强取值之间切换
 */
public class PlayTimeouts {
    // 常量
    private static final int SHORT_TIMEOUT_NORMAL_MS = 4500;
    /**
     * Connect timeouts use the short pair (4.5 s normal, 10 s enhanced) and read timeouts the long
     * pair (15 s or 30 s).
     */
    private static final int SHORT_TIMEOUT_ENHANCED_MS = 10000;
    private static final int LONG_TIMEOUT_NORMAL_MS = 15000;
    private static final int LONG_TIMEOUT_ENHANCED_MS = 30000;
    private static final int RETRY_LIMIT_NORMAL = 3;
    private static final int RETRY_LIMIT_ENHANCED = 3;
    private static final long STATS_INTERVAL_NORMAL_MS = 60 * 1000L;
    private static final long STATS_INTERVAL_ENHANCED_MS = 5 * 60 * 1000L;
    private static final int BUFFER_TIMEOUT_NORMAL_MS = 4000;
    private static final int BUFFER_TIMEOUT_ENHANCED_MS = 8000;
    /**
     * Returned unchanged by getMaxCycles; the running cycle count itself is read from
     * StreamController.
     */
    private static final int MAX_CYCLES = 2;
    
    // 标志位常量
    private static final int FLAG_OFF = 0;
    private static final int FLAG_ON = 1;
    
    /**
     * 获取线路列表的最大循环次数
     * @return 最大循环次数
     */
    public static int getMaxCycles() {
        return MAX_CYCLES;
    }
    
    /**
     * 获取加载超时时间
     * @param url 视频源URL
     * @return 加载超时时间（毫秒）
     */
    public static int getLoadTimeout(String url) {
        int bufferTimeout = getBufferTimeout();
        // P2P addresses get 5 s on top of the buffer timeout: 4000 + 5000 = 9000 ms before any
        // cycle, 8000 + 5000 = 13000 ms after. Null or empty URLs get the plain buffer timeout.
        if (!TextUtils.isEmpty(url) && (url.startsWith("p2p://") || url.startsWith("p2phd://"))) {
            return bufferTimeout + 5000; // P2P源增加5秒超时
        }
        return bufferTimeout;
    }
    
    /**
     * 获取统计间隔时间
     * @return 统计间隔时间（毫秒）
     */
    public static long getStatsInterval() {
        // 60 s normally, 5 min once a cycle has run.
        return (StreamController.getCycleCount() > 0) ? STATS_INTERVAL_ENHANCED_MS : STATS_INTERVAL_NORMAL_MS;
    }
    
    /**
     * 获取连接超时时间
     * @return 连接超时时间（毫秒）
     */
    public static int getConnectTimeout() {
        return (StreamController.getCycleCount() > 0) ? SHORT_TIMEOUT_ENHANCED_MS : SHORT_TIMEOUT_NORMAL_MS;
    }
    
    /**
     * 获取读取超时时间
     * @return 读取超时时间（毫秒）
     */
    public static int getReadTimeout() {
        return (StreamController.getCycleCount() > 0) ? LONG_TIMEOUT_ENHANCED_MS : LONG_TIMEOUT_NORMAL_MS;
    }
    
    /**
     * 获取最大重试次数
     * @return 最大重试次数
     */
    public static int getRetryLimit() {
        // Both limit constants are 3, so the result is 3 with or without cycles.
        if (StreamController.getCycleCount() > 0) {
            // 增强模式下次数不变
        }
        return RETRY_LIMIT_NORMAL;
    }
    
    /**
     * 获取缓冲超时时间
     * @return 缓冲超时时间（毫秒）
     */
    public static int getBufferTimeout() {
        // 4 s normally and 8 s enhanced; getLoadTimeout builds on this value.
        return (StreamController.getCycleCount() > 0) ? BUFFER_TIMEOUT_ENHANCED_MS : BUFFER_TIMEOUT_NORMAL_MS;
    }
    
    /**
     * 获取增强模式标志
     * @return 增强模式为 1，否则为 0
     */
    public static int getEnhancedFlag() {
        // 1 when the cycle count is above zero, 0 otherwise, the same test the other getters use.
        return (StreamController.getCycleCount() > 0) ? FLAG_ON : FLAG_OFF;
    }
}
