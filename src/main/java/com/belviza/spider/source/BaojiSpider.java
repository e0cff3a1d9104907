package com.belviza.spider.source;

/**
 * baoji live spider
 */
public class BaojiSpider extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://live.baoji.example/%s/index.m3u8";

    public BaojiSpider() {
        super(LIVE_URL_FORMAT);
    }

}
