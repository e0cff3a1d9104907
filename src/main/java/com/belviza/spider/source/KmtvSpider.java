package com.belviza.spider.source;

/**
 * kmtv live spider
 */
public class KmtvSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.kmtv.example/%s/index.m3u8";

    public KmtvSpider() {
        super(LIVE_URL_FORMAT);
    }

}
