package com.belviza.spider.source;

/**
 * cbgsjtv live spider
 */
public class CbgsjtvSpider extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://live.cbgsjtv.example/%s/index.m3u8";

    public CbgsjtvSpider() {
        super(LIVE_URL_FORMAT);
    }

}
