/*
 * A mutable per-source statistics record with package-visible fields. Load and end times start at
 * -1 and the buffering count at 0, alongside the inherited duration timer.
 */
package com.ralredor.plugin.tracker.channel;

import com.ralredor.plugin.analytics.stats.DurationTimer;

public class SourceStatsRecord extends DurationTimer {
    // 频道编号
    String channelId;
    // 分类类型
    String categoryType;
    // 加载开始时间
    long loadStartTime = -1;
    // 加载结束时间
    long loadEndTime = -1;
    // 卡顿次数
    long bufferCount = 0;
    // 结束时间
    long endTime = -1;
    String channelNum;
}
