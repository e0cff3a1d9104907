package com.belviza.spider.source;

/**
 * multi-station live provider: the scheme names the station
 */
public class MultiSourceProvider extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://live.%2$s.example/%1$s/index.m3u8";

    public MultiSourceProvider() {
        super(LIVE_URL_FORMAT);
    }

}
