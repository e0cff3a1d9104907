package com.belviza.spider.source;

/**
 * yanbian live spider
 */
public class YanbianSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.yanbian.example/%s/index.m3u8";

    public YanbianSpider() {
        super(LIVE_URL_FORMAT);
    }

}
