package com.ralredor.plugin.analytics.stats.play;

import com.ralredor.plugin.analytics.stats.DurationTimer;

/**
 * 错误统计记录
 *
 */
class ErrorStatsRecord extends DurationTimer {
    // 地址
    String streamUrl = "";
    // 错误码，-1
    int errorCode = -1;
    // 重试次数，0
    int retryCount = 0;
    // 重试开始执行时间
    long startTime2 = -1;
    // 重试结束时间
    long endTime = -1;
    // 重试时长
    long totalDuration2 = 0;
}
