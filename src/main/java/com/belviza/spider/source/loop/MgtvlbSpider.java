package com.belviza.spider.source.loop;

import com.belviza.spider.source.BaseLiveSpider;

/**
 * mgtvlb live spider
 */
public class MgtvlbSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.mgtvlb.example/%s/index.m3u8";

    public MgtvlbSpider() {
        super(LIVE_URL_FORMAT);
    }

}
