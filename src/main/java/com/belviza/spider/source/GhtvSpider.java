package com.belviza.spider.source;

/**
 * ghtv live spider
 */
public class GhtvSpider extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://live.ghtv.example/%s/index.m3u8";

    public GhtvSpider() {
        super(LIVE_URL_FORMAT);
    }

}
