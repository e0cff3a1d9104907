package com.belviza.spider.source;

/**
 * nbtv live spider
 */
public class NbtvSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.nbtv.example/%s/index.m3u8";

    public NbtvSpider() {
        super(LIVE_URL_FORMAT);
    }

}
