package com.belviza.spider.source;

import android.content.Context;

import java.io.InputStream;

/**
 * sctv live spider, played through the local /sctv route
 */
public class SctvSource extends BaseLiveSpider {

    /**
     * One %s placeholder; the address crawl wraps in the local sctv route.
     */
    private static final String LIVE_URL_FORMAT = "http://live.sctv.example/live/%s/index.m3u8";
    private static final String REFERER = "http://www.sctv.example/";

    public SctvSource() {
        super(LIVE_URL_FORMAT);
    }

    public static InputStream openStream(String link) {
        // Opens the station link with the station's page as Referer.
        return HttpSpider.openStream(link, REFERER);
    }

    public static String rewritePlaylist(String link) {
        // Rewrites the playlist so its lines go through the local "sctv" route, sending the same
        // Referer.
        return HttpSpider.rewritePlaylist(link, "sctv", REFERER);
    }

    @Override
    public String crawl(Context context, String link) {
        // The station address is wrapped as the local sctv.m3u8 route.
        return HttpSpider.localUrl("sctv.m3u8", super.crawl(context, link));
    }

}
