package com.belviza.spider.source;

/**
 * gstv live spider
 */
public class GstvSpider extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://live.gstv.example/%s/index.m3u8";

    public GstvSpider() {
        super(LIVE_URL_FORMAT);
    }

}
