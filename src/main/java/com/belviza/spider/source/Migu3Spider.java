package com.belviza.spider.source;

/**
 * migu3 live spider
 */
public class Migu3Spider extends BaseChannelSpider {

    /**
     * The channel goes in the query; REFERER is handed to BaseChannelSpider alongside.
     */
    private static final String LIVE_URL_FORMAT = "http://live.migu3.example/index.m3u8?channel=%s";
    private static final String REFERER = "http://www.migu3.example/";

    public Migu3Spider() {
        super(LIVE_URL_FORMAT, REFERER);
    }

}
