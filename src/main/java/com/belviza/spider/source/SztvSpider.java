package com.belviza.spider.source;

/**
 * sztv live spider
 */
public class SztvSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.sztv.example/%s/index.m3u8";

    public SztvSpider() {
        super(LIVE_URL_FORMAT);
    }

}
