package com.belviza.spider.source.loop;

import com.belviza.spider.source.BaseLiveSpider;

/**
 * bbloop live spider
 */
public class BbloopSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.bbloop.example/%s/index.m3u8";

    public BbloopSpider() {
        super(LIVE_URL_FORMAT);
    }

}
