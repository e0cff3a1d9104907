package com.belviza.spider.source;

/**
 * sytv live source
 */
public class SyiptvSource extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.sytv.example/%s/index.m3u8";

    public SyiptvSource() {
        super(LIVE_URL_FORMAT);
    }

}
