package com.belviza.spider.source;

/**
 * shjy live source
 */
public class SetvSource extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.shjy.example/%s/index.m3u8";

    public SetvSource() {
        super(LIVE_URL_FORMAT);
    }

}
