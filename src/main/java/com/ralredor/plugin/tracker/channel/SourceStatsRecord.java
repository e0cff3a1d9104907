package com.ralredor.plugin.tracker.channel;

import com.ralredor.plugin.analytics.stats.DurationTimer;

public class SourceStatsRecord extends DurationTimer {
    // 播放地址
    String streamUrl;
    // 播放源名
    String sourceName;
    // 加载开始时间
    long loadStartTime = -1;
    // 加载结束时间
    long loadEndTime = -1;
    // 总加载时间
    long totalLoadTime = 0;
    // 首帧时间
    long firstFrameTime = -1;
    String streamType;
}
