package com.belviza.spider.source;

/**
 * yiwu live spider
 */
public class YiwuSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.yiwu.example/%s/index.m3u8";

    public YiwuSpider() {
        super(LIVE_URL_FORMAT);
    }

}
