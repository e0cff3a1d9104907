package com.belviza.spider.source;

/**
 * bdtv live spider
 */
public class BdtvSpider extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://live.bdtv.example/%s/index.m3u8";

    public BdtvSpider() {
        super(LIVE_URL_FORMAT);
    }

}
