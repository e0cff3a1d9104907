package com.belviza.spider.source;

/**
 * whtv live spider
 */
public class WhtvSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.whtv.example/%s/index.m3u8";

    public WhtvSpider() {
        super(LIVE_URL_FORMAT);
    }

}
