package com.belviza.spider.source;

/**
 * yctv live spider
 */
public class YctvSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.yctv.example/%s/index.m3u8";

    public YctvSpider() {
        super(LIVE_URL_FORMAT);
    }

}
