package com.belviza.spider.source;

/**
 * jxntv live spider
 */
public class JxntvSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.jxntv.example/%s/index.m3u8";

    public JxntvSpider() {
        super(LIVE_URL_FORMAT);
    }

}
