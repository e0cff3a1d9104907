package com.belviza.spider.source;

/**
 * migu4 live spider
 */
public class Migu4Spider extends BaseChannelSpider {

    /**
     * The channel goes in the query; REFERER is handed to BaseChannelSpider alongside.
     */
    private static final String LIVE_URL_FORMAT = "http://live.migu4.example/index.m3u8?channel=%s";
    private static final String REFERER = "http://www.migu4.example/";

    public Migu4Spider() {
        super(LIVE_URL_FORMAT, REFERER);
    }

}
