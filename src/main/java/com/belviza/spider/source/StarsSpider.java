package com.belviza.spider.source;

/**
 * stars live spider
 */
public class StarsSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.stars.example/%s/index.m3u8";

    public StarsSpider() {
        super(LIVE_URL_FORMAT);
    }

}
