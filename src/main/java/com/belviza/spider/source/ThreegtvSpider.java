package com.belviza.spider.source;

/**
 * threegtv live spider
 */
public class ThreegtvSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.threegtv.example/%s/index.m3u8";

    public ThreegtvSpider() {
        super(LIVE_URL_FORMAT);
    }

}
