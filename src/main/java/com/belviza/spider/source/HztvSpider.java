package com.belviza.spider.source;

/**
 * hztv live spider
 */
public class HztvSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.hztv.example/%s/index.m3u8";

    public HztvSpider() {
        super(LIVE_URL_FORMAT);
    }

}
