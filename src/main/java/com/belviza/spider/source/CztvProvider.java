package com.belviza.spider.source;

/**
 * cztv live provider
 */
public class CztvProvider extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://live.cztv.example/%s/index.m3u8";

    public CztvProvider() {
        super(LIVE_URL_FORMAT);
    }

}
