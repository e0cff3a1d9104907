package com.belviza.spider.source;

/**
 * hubtv live source
 */
public class CjyunSource extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://live.hubtv.example/%s/index.m3u8";

    public CjyunSource() {
        super(LIVE_URL_FORMAT);
    }

}
