package com.belviza.spider.source;

/**
 * mudu live spider
 */
public class MuduSpider extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.mudu.example/%s/index.m3u8";

    public MuduSpider() {
        super(LIVE_URL_FORMAT);
    }

}
