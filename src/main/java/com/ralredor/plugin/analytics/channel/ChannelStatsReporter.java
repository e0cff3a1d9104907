/*
 * Sends channel viewing events to a tracker bridge and drops any exception each call throws.
 * Entering or changing a channel is reported only for a non-empty channel number whose category
 * list contains a tracked kind. leaveLiveTv and stop forward without checks.
 */
package com.ralredor.plugin.analytics.channel;

import android.text.TextUtils;

import com.ralredor.plugin.analytics.KuyunTrackerBridge;

public class ChannelStatsReporter {

    public static void leaveLiveTv() {
        try {
            KuyunTrackerBridge.leaveLiveTV();
        } catch (Exception e) {

        }
    }

    /**
     * 上报切台
     *
     * @param channelNumber 频道号
     * @param changeType    切台类型：1 为进入直播，其他为换台
     * @param type          频道分类，逗号分隔
     */
    public static void reportChannel(String channelNumber, int changeType, String type) {
        try {
            if (!TextUtils.isEmpty(channelNumber) && isTrackedChannel(type)) {
                // A change type of 1 marks entering live TV; any other value is reported as a
                // channel change.
                if (changeType == 1) {
                    KuyunTrackerBridge.enterLiveTV(channelNumber);
                } else {
                    KuyunTrackerBridge.changeTv(channelNumber);
                }
            }
        } catch (Exception e) {

        }
    }

    private static boolean isTrackedChannel(String channelKind) {
        boolean isTracked = false;
        if (!TextUtils.isEmpty(channelKind)) {
            // Example: "movie,cctv" splits into two items and the second matches, giving true.
            // Matching is exact and case-sensitive, so " cctv" with a leading space or "CCTV" does
            // not match.
            String[] channelArr = channelKind.split(",");
            if (channelArr != null && channelArr.length > 0) {
                for (int i = 0; i < channelArr.length; i++) {
                    String channel = channelArr[i];
                    if ("wstv".equals(channel) || "cctv".equals(channel) || "localtv".equals(channel)) {
                        isTracked = true;
                        break;
                    }
                }
            }
        }
        return isTracked;
    }

    public static void stop() {
        try {
            KuyunTrackerBridge.shutDown();
        } catch (Exception e) {

        }
    }
}
