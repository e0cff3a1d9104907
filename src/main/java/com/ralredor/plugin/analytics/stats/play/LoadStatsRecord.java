package com.ralredor.plugin.analytics.stats.play;

import com.ralredor.plugin.analytics.stats.DurationTimer;

/**
 * 播放统计记录
 *
 */
class LoadStatsRecord extends DurationTimer {
    // 地址
    String streamUrl = "";
    // 线路索引，初始值为 -1
    int streamIndex = -1;
    // 加载时的原因码，初始值为0
    int loadReason = 0;
    // 原因码
    int reason = 0;
    // 循环次数
    int cycleCount = 0;
    // 重试次数
    int retryCount = 0;
    // 播放总时长
    long startTime3 = 0;
    // 时移
    int timeShift = 0;
    // 解码器
    String decoder = "未知";
    // 加载开始时间
    long loadStartTime = -1;
    // 加载结束时间
    long loadEndTime = -1;
    // 视频播放显示首帧开始时间
    long firstFrameTime = -1;
    // 播放停止时间
    long playEndTime = -1;
}
