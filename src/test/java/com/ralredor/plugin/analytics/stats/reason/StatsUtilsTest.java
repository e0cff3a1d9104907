package com.ralredor.plugin.analytics.stats.reason;

import static org.junit.Assert.assertEquals;

import com.belviza.spider.RegionInfo;
import com.ralredor.plugin.analytics.stats.source.SourceItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The labels the play trackers report. */
@RunWith(RobolectricTestRunner.class)
public class StatsUtilsTest {
    /**
     * RegionInfo's ids are static. They are saved when the test is built and restored after it.
     */
    private final String regionId = RegionInfo.getRegionId();
    private final String ispId = RegionInfo.getIspId();

    @After
    public void tearDown() {
        RegionInfo.setRegionId(regionId);
        RegionInfo.setIspId(ispId);
        // With null lists, every id gets the "其他" label again.
        StatsUtils.setRegionEntries(null);
        StatsUtils.setIspEntries(null);
    }

    @Test
    public void regionAndIspNamesComeFromTheListsElseOther() {
        RegionInfo.setRegionId("310000");
        RegionInfo.setIspId("100017");
        assertEquals("其他", StatsUtils.getRegionName());
        assertEquals("其他", StatsUtils.getIspName());

        StatsUtils.setRegionEntries(items("110000", "北京", "310000", "上海"));
        StatsUtils.setIspEntries(items("100026", "联通", "100017", "电信"));
        assertEquals("上海", StatsUtils.getRegionName());
        assertEquals("电信", StatsUtils.getIspName());

        RegionInfo.setRegionId("440000");
        RegionInfo.setIspId("000000");
        assertEquals("其他", StatsUtils.getRegionName());
        assertEquals("其他", StatsUtils.getIspName());
    }

    @Test
    public void intervalLabelsFollowTheirBounds() {
        // Bounds are inclusive: 1000 ms is still in the first bucket and 1001 ms is in the next.
        assertEquals("0秒", StatsUtils.formatSecondsInterval(0));
        assertEquals("1秒内", StatsUtils.formatSecondsInterval(1000));
        assertEquals("1到2秒", StatsUtils.formatSecondsInterval(1001));
        assertEquals("15秒以上", StatsUtils.formatSecondsInterval(15001));

        assertEquals("起播失败", StatsUtils.formatMinutesInterval(0));
        assertEquals("1到3秒", StatsUtils.formatMinutesInterval(3000));
        // 10800001 ms is just past 180 minutes (180 × 60000 = 10800000).
        assertEquals("180分钟", StatsUtils.formatMinutesInterval(10800001));

        // Zero play time gets the start-failed label, and zero buffering with play time gets the
        // no-stall label. 3/1000 is 3‰, 100/1000 is 10% and falls in 8%–12%, and 1000/1000 is in
        // the top bucket.
        assertEquals("起播失败", StatsUtils.formatBufferRate(0, 0));
        assertEquals("无卡顿", StatsUtils.formatBufferRate(0, 1000));
        assertEquals("3‰内", StatsUtils.formatBufferRate(3, 1000));
        assertEquals("8%到12%", StatsUtils.formatBufferRate(100, 1000));
        assertEquals("80%到100%", StatsUtils.formatBufferRate(1000, 1000));
    }

    @Test
    public void resultRetryAndTimeSlotLabels() {
        assertEquals("失败", StatsUtils.formatResultLabel(-1));
        assertEquals("不是重试", StatsUtils.formatRetryLabel(0));
        assertEquals("第2次重试", StatsUtils.formatRetryLabel(2));

        Calendar c = Calendar.getInstance();
        // 20:29:59 is still the first half hour; minute 30 starts the next one.
        c.set(2024, Calendar.MAY, 1, 20, 29, 59);
        assertEquals("20点到20点半", StatsUtils.formatTimeSlot(c.getTimeInMillis()));
        c.set(Calendar.MINUTE, 30);
        assertEquals("20点半到21点", StatsUtils.formatTimeSlot(c.getTimeInMillis()));
    }

    private static List<SourceItem> items(String... idName) {
        // Takes id/name pairs. An odd last argument is dropped by the integer division.
        SourceItem[] items = new SourceItem[idName.length / 2];
        for (int i = 0; i < items.length; i++) {
            items[i] = new SourceItem();
            items[i].setId(idName[2 * i]);
            items[i].setName(idName[2 * i + 1]);
        }
        return Arrays.asList(items);
    }
}
