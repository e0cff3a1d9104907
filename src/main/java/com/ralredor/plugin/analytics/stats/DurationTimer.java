package com.ralredor.plugin.analytics.stats;

/**
 * 持续性统计记录基类
 *
 */
public class DurationTimer {
    // 统计开始时间
    public long startTime = -1;
    // 总统计时间
    public long totalDuration = 0;
}
