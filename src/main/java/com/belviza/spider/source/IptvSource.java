package com.belviza.spider.source;

import android.content.Context;

import java.io.InputStream;

/**
 * iptv live spider, played through the local /iptv route
 */
public class IptvSource extends BaseLiveSpider {

    /**
     * One %s placeholder; the address crawl wraps in the local iptv route.
     */
    private static final String LIVE_URL_FORMAT = "http://live.iptv.example/live/%s/index.m3u8";
    private static final String REFERER = "http://www.iptv.example/";

    public IptvSource() {
        super(LIVE_URL_FORMAT);
    }

    public static InputStream openStream(String link) {
        // Opens the station link with the station's page as Referer.
        return HttpSpider.openStream(link, REFERER);
    }

    public static String rewriteM3u8(String link) {
        // Rewrites the playlist so its lines go through the local "iptv" route, sending the same
        // Referer.
        return HttpSpider.rewritePlaylist(link, "iptv", REFERER);
    }

    @Override
    public String crawl(Context context, String link) {
        // The station address is wrapped as the local iptv.m3u8 route, so the player never asks
        // the station directly.
        return HttpSpider.localUrl("iptv.m3u8", super.crawl(context, link));
    }

}
