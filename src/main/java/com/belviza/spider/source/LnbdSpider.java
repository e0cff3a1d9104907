package com.belviza.spider.source;

/**
 * lnbd live spider
 */
public class LnbdSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.lnbd.example/%s/index.m3u8";

    public LnbdSpider() {
        super(LIVE_URL_FORMAT);
    }

}
