package com.belviza.spider.source;

/**
 * cetv live spider
 */
public class CetvSpider extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://live.cetv.example/%s/index.m3u8";

    public CetvSpider() {
        super(LIVE_URL_FORMAT);
    }

}
