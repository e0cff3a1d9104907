package com.belviza.spider.source;

/**
 * zibo live source
 */
public class LiaozhaiSource extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.zibo.example/%s/index.m3u8";

    public LiaozhaiSource() {
        super(LIVE_URL_FORMAT);
    }

}
