package com.belviza.spider.source;

/**
 * hkkp live spider
 */
public class HkkpSpider extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://live.hkkp.example/%s/index.m3u8";

    public HkkpSpider() {
        super(LIVE_URL_FORMAT);
    }

}
