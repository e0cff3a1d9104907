package com.belviza.spider.source;

/**
 * nntv live spider
 */
public class NntvSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.nntv.example/%s/index.m3u8";

    public NntvSpider() {
        super(LIVE_URL_FORMAT);
    }

}
