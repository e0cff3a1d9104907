package com.ralredor.plugin.analytics.stats.play;

import com.ralredor.plugin.analytics.stats.DurationTimer;

/**
 * 播放统计记录
 *
 */
class LoadStatsRecord extends DurationTimer {
    // 地址
    String streamUrl = "";
    // 结果，初始值为 -1
    int resultCode = -1;
    // 解码器类型，初始值为0
    int decoderType = 0;
    // 卡顿总次数
    int stallCount = 0;
    // 缓冲总次数
    int bufferCount = 0;
    // 源切换次数
    int switchCount = 0;
    // 播放总时长
    long startTime3 = 0;
    // 时移
    int timeShift = 0;
    // 网络类型
    String networkType = "未知";
    // 加载开始时间
    long loadStartTime = -1;
    // 加载结束时间
    long loadEndTime = -1;
    // 视频播放显示首帧开始时间
    long firstFrameTime = -1;
    // 播放停止时间
    long playEndTime = -1;
}
