package com.belviza.spider.source;

/**
 * hntv live source
 */
public class HntvSource extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://live.hntv.example/%s/index.m3u8";

    public HntvSource() {
        super(LIVE_URL_FORMAT);
    }

}
