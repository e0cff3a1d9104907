// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent) that the host app ships and
// AnalyticsReporter loads by reflection: each event is printed instead of being sent.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    /**
     * The stub ignores the context, unlike the real SDK, which needs it.
     */
    public static void onEvent(Context context, String eventId) {
        System.out.println("MobclickAgent.onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        System.out.println("MobclickAgent.onEvent " + eventId + " label=" + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        System.out.println("MobclickAgent.onEvent " + eventId + " map=" + map);
    }

    public static void onEventValue(Context context, String eventId, int value) {
        System.out.println("MobclickAgent.onEventValue " + eventId + " value=" + value);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int du) {
        System.out.println("MobclickAgent.onEventValue " + eventId + " map=" + map + " value=" + du);
    }
}
