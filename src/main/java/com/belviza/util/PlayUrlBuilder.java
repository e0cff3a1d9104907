package com.belviza.util;

import com.belviza.spider.SpiderUtils;

public class PlayUrlBuilder {

    private static final String PLAY_URL_FORMAT = "http://%s.%s.example/live/%s.m3u8?t=%d";

    private PlayUrlBuilder() {
    }

    /**
     * live address of a channel on a platform's play node, stamped with the (server) time in seconds
     */
    public static String buildPlayUrl(String node, String platform, String channelId) {
        // The time is divided to seconds, which is a long, as %d needs. node, platform and
        // channelId go into the url as they are, without escaping.
        return String.format(PLAY_URL_FORMAT, node, platform, channelId, SpiderUtils.getCurrentTimeMillis() / 1000);
    }
}
