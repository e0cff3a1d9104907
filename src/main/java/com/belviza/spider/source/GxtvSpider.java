package com.belviza.spider.source;

/**
 * gxtv live spider
 */
public class GxtvSpider extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://live.gxtv.example/%s/index.m3u8";

    public GxtvSpider() {
        super(LIVE_URL_FORMAT);
    }

}
