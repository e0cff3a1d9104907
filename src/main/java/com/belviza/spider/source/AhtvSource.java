package com.belviza.spider.source;

import android.content.Context;

import java.io.InputStream;

/**
 * ahtv live spider, played through the local /ahtv route
 */
public class AhtvSource extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://live.ahtv.example/live/%s/index.m3u8";
    private static final String REFERER = "http://www.ahtv.example/";

    public AhtvSource() {
        super(LIVE_URL_FORMAT);
    }

    public static InputStream openStream(String link) {
        // Returns null when the request fails.
        return HttpSpider.openStream(link, REFERER);
    }

    public static String getPlaylist(String link) {
        // With the "ahtv" route, nested playlists go to ahtv.m3u8 and segments to ahtv.ts on the
        // local server.
        return HttpSpider.rewritePlaylist(link, "ahtv", REFERER);
    }

    @Override
    public String crawl(Context context, String link) {
        // A blank channel id gives "" instead of a local url.
        return HttpSpider.localUrl("ahtv.m3u8", super.crawl(context, link));
    }

}
