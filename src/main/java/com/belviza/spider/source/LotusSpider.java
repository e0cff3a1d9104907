package com.belviza.spider.source;

/**
 * lotus live spider
 */
public class LotusSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.lotus.example/%s/index.m3u8";

    public LotusSpider() {
        super(LIVE_URL_FORMAT);
    }

}
