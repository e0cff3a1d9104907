package com.belviza.spider.source;

/**
 * ksz live spider
 */
public class KszSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.ksz.example/%s/index.m3u8";

    public KszSpider() {
        super(LIVE_URL_FORMAT);
    }

}
