package com.belviza.spider.source;

import android.content.Context;

import java.io.InputStream;

/**
 * hljtv live spider, played through the local /hljtv route
 */
public class HljtvSource extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://live.hljtv.example/live/%s/index.m3u8";
    private static final String REFERER = "http://www.hljtv.example/";

    public HljtvSource() {
        super(LIVE_URL_FORMAT);
    }

    public static InputStream openStream(String link) {
        // Returns null when the request fails.
        return HttpSpider.openStream(link, REFERER);
    }

    public static String getPlaylist(String link) {
        // With the "hljtv" route, nested playlists go to hljtv.m3u8 and segments to hljtv.ts.
        return HttpSpider.rewritePlaylist(link, "hljtv", REFERER);
    }

    @Override
    public String crawl(Context context, String link) {
        // A blank channel id gives "" instead of a local url.
        return HttpSpider.localUrl("hljtv.m3u8", super.crawl(context, link));
    }

}
