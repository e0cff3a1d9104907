package com.belviza.spider.source;

/**
 * dltv live provider
 */
public class DltvProvider extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://live.dltv.example/%s/index.m3u8";

    public DltvProvider() {
        super(LIVE_URL_FORMAT);
    }

}
