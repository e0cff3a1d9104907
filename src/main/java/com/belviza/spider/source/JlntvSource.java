package com.belviza.spider.source;

/**
 * jlntv live source
 */
public class JlntvSource extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.jlntv.example/%s/index.m3u8";

    public JlntvSource() {
        super(LIVE_URL_FORMAT);
    }

}
