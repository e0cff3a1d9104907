package com.belviza.spider.source;

import android.content.Context;

/**
 * mstv live spider: its playlist comes through the local /mstv route, its segments straight from the station
 */
public class MstvSpider extends BaseLiveSpider {

    /**
     * One %s placeholder; crawl wraps the result in the local mstv route.
     */
    private static final String LIVE_URL_FORMAT = "http://live.mstv.example/live/%s/index.m3u8";
    private static final String REFERER = "http://www.mstv.example/";

    public MstvSpider() {
        super(LIVE_URL_FORMAT);
    }

    public static String fetchPlaylist(String link) {
        // A null route leaves segment lines pointing straight at the station.
        return HttpSpider.rewritePlaylist(link, null, REFERER);
    }

    @Override
    public String crawl(Context context, String link) {
        // Only the playlist is wrapped as the local mstv.m3u8 route.
        return HttpSpider.localUrl("mstv.m3u8", super.crawl(context, link));
    }

}
