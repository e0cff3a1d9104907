package com.ralredor.plugin.tracker.channel;

import com.ralredor.plugin.analytics.stats.DurationTimer;

import java.util.HashSet;
import java.util.Set;

public class ChannelStatsRecord extends DurationTimer {
    // 播放地址
    String streamUrl;
    // 播放源名
    String sourceName;
    // 频道编号
    String channelId;
    // 播放地址集合
    Set<String> uniqueValues = new HashSet<>();
    // 切换次数
    int switchCount = 0;
    // 错误次数
    int errorCount = 0;
    // 最后错误
    int lastErrorCode = -1;
    String errorMessage = null;
    // 最后统计
    int lastResult = -1;
    String resultMessage = null;

    // 开始播放时间（加载的开始时间）
    long loadStartTime = -1;
    // 结束播放时间（加载的结束时间）
    long loadEndTime = -1;
    long playStartTime = -1;
    long playEndTime = -1;

    // 播放源集合
    Set<String> sourceUrls;
    String streamType;
}
