package com.belviza.spider.source;

/**
 * yzntv live source
 */
public class YzntvSource extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.yzntv.example/%s/index.m3u8";

    public YzntvSource() {
        super(LIVE_URL_FORMAT);
    }

}
