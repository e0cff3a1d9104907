package com.belviza.spider.source;

/**
 * rzapp live source
 */
public class RizhaoSource extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.rzapp.example/%s/index.m3u8";

    public RizhaoSource() {
        super(LIVE_URL_FORMAT);
    }

}
