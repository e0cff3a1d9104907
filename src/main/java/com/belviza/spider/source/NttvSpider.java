package com.belviza.spider.source;

/**
 * nttv live spider
 */
public class NttvSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.nttv.example/%s/index.m3u8";

    public NttvSpider() {
        super(LIVE_URL_FORMAT);
    }

}
