package com.belviza.spider.source;

/**
 * sobeycloud live source: the scheme names the station
 */
public class SobeycloudSource extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://%2$s.sobeycloud.example/live/%1$s/index.m3u8";

    public SobeycloudSource() {
        super(LIVE_URL_FORMAT);
    }

}
