package com.belviza.spider.source;

/**
 * webyongzhou live source
 */
public class TwentyOneYtvSource extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.webyongzhou.example/%s/index.m3u8";

    public TwentyOneYtvSource() {
        super(LIVE_URL_FORMAT);
    }

}
