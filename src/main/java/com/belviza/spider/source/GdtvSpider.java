package com.belviza.spider.source;

/**
 * gdtv live spider
 */
public class GdtvSpider extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://live.gdtv.example/%s/index.m3u8";

    public GdtvSpider() {
        super(LIVE_URL_FORMAT);
    }

}
