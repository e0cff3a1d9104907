package com.belviza.spider.source;

/**
 * ipsd live source
 */
public class RifestoneSource extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.ipsd.example/%s/index.m3u8";

    public RifestoneSource() {
        super(LIVE_URL_FORMAT);
    }

}
