package com.ralredor.plugin.analytics.stats.play;

import com.ralredor.plugin.analytics.stats.DurationTimer;

/**
 * 错误统计记录
 *
 */
class ErrorStatsRecord extends DurationTimer {
    // 地址
    String streamUrl = "";
    // 线路索引，-1
    int streamIndex = -1;
    // 原因码，0
    int reason = 0;
    // 统计开始时间
    long qualityStartTime = -1;
    // 统计结束时间
    long endTime = -1;
    // 卡顿次数
    long bufferCount = 0;
}
