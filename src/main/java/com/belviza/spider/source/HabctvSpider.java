package com.belviza.spider.source;

/**
 * habctv live spider
 */
public class HabctvSpider extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://live.habctv.example/%s/index.m3u8";

    public HabctvSpider() {
        super(LIVE_URL_FORMAT);
    }

}
