package com.belviza.spider.source;

/**
 * tianjin live spider
 */
public class TianjinSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.tianjin.example/%s/index.m3u8";

    public TianjinSpider() {
        super(LIVE_URL_FORMAT);
    }

}
