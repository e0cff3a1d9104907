/*
 * A mutable record of one channel's viewing session, with package-visible fields that classes in
 * its package update directly. Timing and line-index fields start at -1, the same unset value
 * DurationTimer uses for its start.
 */
package com.ralredor.plugin.tracker.channel;

import com.ralredor.plugin.analytics.stats.DurationTimer;

import java.util.HashSet;
import java.util.Set;

public class ChannelStatsRecord extends DurationTimer {
    // 频道号
    String channelNum;
    // 分类类型
    String categoryType;
    // 频道编号
    String channelId;
    // 播放地址集合
    Set<String> loadedUrls = new HashSet<>();
    // 加载时的原因码
    int loadReason = 0;
    // 原因码
    int reason = 0;
    // 开播线路
    int startStreamIndex = -1;
    /**
     * The address paired with startStreamIndex; the pair below holds the last line loaded.
     */
    String startStreamUrl = null;
    // 最后加载的线路
    int streamIndex = -1;
    String streamUrl = null;

    // 开始播放时间（加载的开始时间）
    long loadStartTime = -1;
    // 结束播放时间（加载的结束时间）
    long loadEndTime = -1;
    /**
     * Play start and end times, also -1 until set.
     */
    long playStartTime = -1;
    long playEndTime = -1;

    // 播放源集合
    Set<String> playedUrls;
    String channelArea;
}
