package com.belviza.spider.source;

/**
 * wotv live spider
 */
public class WotvSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.wotv.example/%s/index.m3u8";

    public WotvSpider() {
        super(LIVE_URL_FORMAT);
    }

}
