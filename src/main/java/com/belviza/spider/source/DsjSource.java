package com.belviza.spider.source;

import android.content.Context;

import java.io.InputStream;

/**
 * dsj live spider, played through the local /dsj_proxy route
 */
public class DsjSource extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://dsj.tvapp.example/live/%s/index.m3u8";
    private static final String REFERER = "http://www.tvapp.example/";

    public DsjSource() {
        super(LIVE_URL_FORMAT);
    }

    public static InputStream openStream(String link) {
        // Returns null when the request fails.
        return HttpSpider.openStream(link, REFERER);
    }

    public static String fetchPlaylist(String link) {
        // With the "dsj_proxy" route, nested playlists go to dsj_proxy.m3u8 and segments to
        // dsj_proxy.ts.
        return HttpSpider.rewritePlaylist(link, "dsj_proxy", REFERER);
    }

    @Override
    public String crawl(Context context, String link) {
        // A blank channel id gives "" instead of a local url.
        return HttpSpider.localUrl("dsj_proxy.m3u8", super.crawl(context, link));
    }

}
