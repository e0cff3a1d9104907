package com.belviza.spider.source;

/**
 * wunew live spider
 */
public class WunewSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.wunew.example/%s/index.m3u8";

    public WunewSpider() {
        super(LIVE_URL_FORMAT);
    }

}
