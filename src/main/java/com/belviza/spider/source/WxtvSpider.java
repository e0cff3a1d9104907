package com.belviza.spider.source;

/**
 * wxtv live spider
 */
public class WxtvSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.wxtv.example/%s/index.m3u8";

    public WxtvSpider() {
        super(LIVE_URL_FORMAT);
    }

}
