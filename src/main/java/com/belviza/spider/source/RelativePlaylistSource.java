package com.belviza.spider.source;

/**
 * webhljtv live source
 */
public class RelativePlaylistSource extends BaseLiveSpider {

    /**
     * One %s placeholder, given to BaseLiveSpider as this station's address pattern.
     */
    private static final String LIVE_URL_FORMAT = "http://live.webhljtv.example/%s/index.m3u8";

    public RelativePlaylistSource() {
        super(LIVE_URL_FORMAT);
    }

}
