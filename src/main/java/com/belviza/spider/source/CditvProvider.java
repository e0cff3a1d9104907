package com.belviza.spider.source;

/**
 * cdtv live provider
 */
public class CditvProvider extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://live.cdtv.example/%s/index.m3u8";

    public CditvProvider() {
        super(LIVE_URL_FORMAT);
    }

}
