package com.belviza.spider.source.loop;

import com.belviza.spider.source.BaseLiveSpider;

/**
 * hyloop live spider
 */
public class HyloopSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.hyloop.example/%s/index.m3u8";

    public HyloopSpider() {
        super(LIVE_URL_FORMAT);
    }

}
