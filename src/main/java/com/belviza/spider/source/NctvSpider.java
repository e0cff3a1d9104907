package com.belviza.spider.source;

/**
 * nctv live spider
 */
public class NctvSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.nctv.example/%s/index.m3u8";

    public NctvSpider() {
        super(LIVE_URL_FORMAT);
    }

}
