package com.belviza.spider.source;

/**
 * jxntv2 live source
 */
public class JxtvSource extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.jxntv2.example/%s/index.m3u8";

    public JxtvSource() {
        super(LIVE_URL_FORMAT);
    }

}
