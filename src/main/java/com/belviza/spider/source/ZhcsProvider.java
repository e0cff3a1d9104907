package com.belviza.spider.source;

/**
 * cstv live provider
 */
public class ZhcsProvider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.cstv.example/%s/index.m3u8";

    public ZhcsProvider() {
        super(LIVE_URL_FORMAT);
    }

}
