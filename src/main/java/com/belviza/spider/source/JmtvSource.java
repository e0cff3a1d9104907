package com.belviza.spider.source;

/**
 * jmtv live source
 */
public class JmtvSource extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.jmtv.example/%s/index.m3u8";

    public JmtvSource() {
        super(LIVE_URL_FORMAT);
    }

}
