package com.belviza.spider.source;

/**
 * gzstv live spider
 */
public class GzstvSpider extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://live.gzstv.example/%s/index.m3u8";

    public GzstvSpider() {
        super(LIVE_URL_FORMAT);
    }

}
