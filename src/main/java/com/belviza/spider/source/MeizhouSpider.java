package com.belviza.spider.source;

/**
 * meizhou live spider
 */
public class MeizhouSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.meizhou.example/%s/index.m3u8";

    public MeizhouSpider() {
        super(LIVE_URL_FORMAT);
    }

}
