package com.belviza.spider.source;

/**
 * mgtv live spider
 */
public class MgtvSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.mgtv.example/%s/index.m3u8";

    public MgtvSpider() {
        super(LIVE_URL_FORMAT);
    }

}
