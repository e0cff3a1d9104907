package com.belviza.spider.source;

/**
 * sxrtv live spider
 */
public class SxrtvSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.sxrtv.example/%s/index.m3u8";

    public SxrtvSpider() {
        super(LIVE_URL_FORMAT);
    }

}
