package com.belviza.spider.source;

/**
 * uvideo live spider
 */
public class UvideoSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.uvideo.example/%s/index.m3u8";

    public UvideoSpider() {
        super(LIVE_URL_FORMAT);
    }

}
