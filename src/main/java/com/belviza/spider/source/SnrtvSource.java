package com.belviza.spider.source;

/**
 * snrtv live source
 */
public class SnrtvSource extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.snrtv.example/%s/index.m3u8";

    public SnrtvSource() {
        super(LIVE_URL_FORMAT);
    }

}
