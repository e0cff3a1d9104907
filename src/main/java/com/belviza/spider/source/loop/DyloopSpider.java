package com.belviza.spider.source.loop;

import com.belviza.spider.source.BaseLiveSpider;

/**
 * dyloop live spider
 */
public class DyloopSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.dyloop.example/%s/index.m3u8";

    public DyloopSpider() {
        super(LIVE_URL_FORMAT);
    }

}
