package com.belviza.spider.source;

/**
 * jiujiang live source
 */
public class JjntvSource extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.jiujiang.example/%s/index.m3u8";

    public JjntvSource() {
        super(LIVE_URL_FORMAT);
    }

}
