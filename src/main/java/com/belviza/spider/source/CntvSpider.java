package com.belviza.spider.source;

/**
 * cntv live spider
 */
public class CntvSpider extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://live.cntv.example/%s/index.m3u8";

    public CntvSpider() {
        super(LIVE_URL_FORMAT);
    }

}
