package com.belviza.spider.source;

/**
 * wasu live spider
 */
public class WasuSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.wasu.example/%s/index.m3u8";

    public WasuSpider() {
        super(LIVE_URL_FORMAT);
    }

}
