package com.belviza.spider.source;

/**
 * yytv live source
 */
public class CztvCloudSource extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://live.yytv.example/%s/index.m3u8";

    public CztvCloudSource() {
        super(LIVE_URL_FORMAT);
    }

}
