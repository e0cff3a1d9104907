package com.belviza.spider.source;

/**
 * shantou live source
 */
public class GrtnSource extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://live.shantou.example/%s/index.m3u8";

    public GrtnSource() {
        super(LIVE_URL_FORMAT);
    }

}
