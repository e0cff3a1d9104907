package com.belviza.spider.source;

/**
 * miguweb live spider
 */
public class MiguwebSpider extends BaseChannelSpider {

    /**
     * The channel goes in the query; REFERER is handed to BaseChannelSpider alongside.
     */
    private static final String LIVE_URL_FORMAT = "http://live.miguweb.example/index.m3u8?channel=%s";
    private static final String REFERER = "http://www.miguweb.example/";

    public MiguwebSpider() {
        super(LIVE_URL_FORMAT, REFERER);
    }

}
