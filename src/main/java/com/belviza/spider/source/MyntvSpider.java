package com.belviza.spider.source;

/**
 * myntv live spider
 */
public class MyntvSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.myntv.example/%s/index.m3u8";

    public MyntvSpider() {
        super(LIVE_URL_FORMAT);
    }

}
