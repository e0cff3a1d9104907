package com.belviza.spider.source;

/**
 * migu5 live spider
 */
public class Migu5Spider extends BaseChannelSpider {

    /**
     * The channel goes in the query; REFERER is handed to BaseChannelSpider alongside.
     */
    private static final String LIVE_URL_FORMAT = "http://live.migu5.example/index.m3u8?channel=%s";
    private static final String REFERER = "http://www.migu5.example/";

    public Migu5Spider() {
        super(LIVE_URL_FORMAT, REFERER);
    }

}
