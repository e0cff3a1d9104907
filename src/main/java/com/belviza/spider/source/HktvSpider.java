package com.belviza.spider.source;

/**
 * hktv live spider
 */
public class HktvSpider extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://live.hktv.example/%s/index.m3u8";

    public HktvSpider() {
        super(LIVE_URL_FORMAT);
    }

}
