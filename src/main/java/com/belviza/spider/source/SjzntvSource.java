package com.belviza.spider.source;

/**
 * shijiazhuang live source
 */
public class SjzntvSource extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.shijiazhuang.example/%s/index.m3u8";

    public SjzntvSource() {
        super(LIVE_URL_FORMAT);
    }

}
