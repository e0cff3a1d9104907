/*
 * Static helpers that turn tracker timestamps and counters into durations and bucketed text
 * labels, and look up region and ISP names. Duration helpers treat a negative timestamp as "not
 * reached" and use a fallback or 0 instead. Format helpers map milliseconds or ratios onto fixed
 * label buckets with inclusive upper bounds. Region and ISP names come from lists installed
 * through the setters, with a default label when no entry matches. getServerTimeMillis is the
 * clock behind every tracker timestamp.
 */
package com.ralredor.plugin.analytics.stats.reason;

import android.text.TextUtils;
import android.util.Log;

import com.ralredor.plugin.LivePlugin;
import com.ralredor.plugin.analytics.stats.source.SourceItem;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class StatsUtils {
    /**
     * These lists are null until their setters run, and each setter replaces its list wholesale.
     */
    private static List<SourceItem> ispEntries;
    private static List<SourceItem> regionEntries;

    public static long computeElapsed(long start, long end) {
        // Start 2300 and end 62300 give 60000. A negative start gives 0.
        return start >= 0 ? end - start : 0;
    }

    public static long computeElapsedWithFallback(long start, long end, long fallback) {
        // A negative end is replaced by the fallback, and a negative start gives 0. For example,
        // start 1500, end -1 and fallback 62300 give 60800.
        return start >= 0 ? (end >= 0 ? end : fallback) - start : 0;
    }

    public static long computeDuration(long start, long end, long fallback) {
        // Only end falls back when negative; start is used as given.
        return (end >= 0 ? end : fallback) - start;
    }

    public static long computeDurationFallback(long start, long end, long fallback) {
        // Same arithmetic as computeDuration.
        return (end >= 0 ? end : fallback) - start;
    }

    public static float computeRatio(long value, long total) {
        // There is no guard for a total of 0, in which case float division gives infinity or NaN.
        return ((float) value) / ((float) total);
    }

    public static String formatRetryLabel(int count) {
        return count == 0 ? "不是重试" : "第" + count + "次重试";
    }

    public static String formatLoopLabel(int count) {
        return "第" + count + "次循环";
    }

    public static String formatResultLabel(long time) {
        String result;
        if (time < 0) {
            result = "失败";
        } else {
            result = "成功";
        }
        return result;
    }

    public static String formatSecondsInterval(long time) {
        // Upper bounds are inclusive: 1000 lands in the first bucket above zero, and 1001 lands in
        // the next.
        return time <= 0 ? "0秒" : time <= 1000 ? "1秒内" : time <= 2000 ? "1到2秒" : time <= 3000 ? "2到3秒" : time <= 4000 ? "3到4秒" : time <= 5000 ? "4到5秒" : time <= 8000 ? "5到8秒" : time <= 12000 ? "8到12秒" : time <= 15000 ? "12到15秒" : "15秒以上";
    }

    public static String formatMinutesInterval(long time) {
        // A non-positive time gets the start-failed label, and anything above 10800000 ms (three
        // hours) gets the top label.
        return time <= 0 ? "起播失败" : time <= 3000 ? "1到3秒" : time <= 10000 ? "3到10秒" : time <= 30000 ? "10到30秒" : time <= 60000 ? "30到60秒" : time <= 180000 ? "1到3分钟" : time <= 600000 ? "3到10分钟" : time <= 1800000 ? "10到30分钟" : time <= 3600000 ? "30到60分钟" : time <= 5400000 ? "60到90分钟" : time <= 7200000 ? "90到120分钟" : time <= 9000000 ? "120到150分钟" : time <= 10800000 ? "150到180分钟" : "180分钟";
    }

    public static String formatBufferRate(long buffer, long period) {
        String result;
        // A non-positive period means playback never started.
        if (period <= 0) {
            result = "起播失败";
        } else {
            double ratio = ((double) buffer) / ((double) period);
            // A ratio of 0.005 falls in the ≤0.01 branch. Exactly 0 gets the no-stall label.
            result = ratio == 0.0 ? "无卡顿" : ratio <= 0.003 ? "3‰内" : ratio <= 0.01 ? "3‰到1%" : ratio <= 0.02 ? "1%到2%" : ratio <= 0.03 ? "2%到3%" : ratio <= 0.05 ? "3%到5%" : ratio <= 0.08 ? "5%到8%" : ratio <= 0.12 ? "8%到12%" : ratio <= 0.2 ? "12%到20%" : ratio <= 0.3 ? "20%到30%" : ratio <= 0.5 ? "30%到50%" : ratio <= 0.8 ? "50%到80%" : "80%到100%";
        }
        return result;
    }

    public static String formatTimeSlot(long time) {
        // Uses the device's default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        StringBuffer buffer = new StringBuffer();
        // Splits each hour into two half-hour slots. 14:45 gives the 14:30–15:00 label, and from
        // 23:30 the upper hour prints as 24.
        if (minute > 29) {
            buffer.append(String.valueOf(hour)).append("点半到").append(String.valueOf(hour + 1)).append("点");
        } else {
            buffer.append(String.valueOf(hour)).append("点到").append(String.valueOf(hour)).append("点半");
        }
        return buffer.toString();
    }

    public static String getRegionName() {
        String regionId = LivePlugin.getRegionID();
        // An empty or unset list yields the default label.
        if (regionEntries == null || regionEntries.size() <= 0) {
            return "其他";
        }
        Iterator<SourceItem> it = regionEntries.iterator();
        while (it.hasNext()) {
            SourceItem region = it.next();
            // Entries are matched by id and the first match wins. Null entries and entries with
            // empty ids are skipped.
            if (region != null && !TextUtils.isEmpty(region.getId()) && region.getId().equals(regionId)) {
                return region.getName();
            }
        }
        return "其他";
    }

    public static void setRegionEntries(List<SourceItem> entries) {
        regionEntries = entries;
    }

    public static String getIspName() {
        String ispId = LivePlugin.getISPId();
        Log.i("Track", "isp:" + ispId + ":" + LivePlugin.getISP());
        // Same lookup as getRegionName, but over the ISP list.
        if (ispEntries == null || ispEntries.size() <= 0) {
            return "其他";
        }
        Iterator<SourceItem> it = ispEntries.iterator();
        while (it.hasNext()) {
            SourceItem isp = it.next();
            if (isp != null && !TextUtils.isEmpty(isp.getId()) && isp.getId().equals(ispId)) {
                return isp.getName();
            }
        }
        return "其他";
    }

    public static void setIspEntries(List<SourceItem> entries) {
        ispEntries = entries;
    }

    public static long getServerTimeMillis() {
        long serverTime = LivePlugin.getServerTime();
        // A negative server time is replaced by the device's wall clock.
        if (serverTime < 0) {
            serverTime = System.currentTimeMillis();
        }
        return serverTime;
    }
}
