package com.belviza.spider.source;

import android.content.Context;

/**
 * a:// live spider: its playlist comes through the local /a route, its segments straight from the station
 */
public class AScheme extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://live.atv.example/live/%s/index.m3u8";
    private static final String REFERER = "http://www.atv.example/";

    public AScheme() {
        super(LIVE_URL_FORMAT);
    }

    public static String fetchPlaylist(String link) {
        // With a null route, media lines are made absolute but are fetched straight from the
        // station rather than through the local server.
        return HttpSpider.rewritePlaylist(link, null, REFERER);
    }

    @Override
    public String crawl(Context context, String link) {
        // Wraps the station playlist url in the local /a.m3u8 route; a blank channel id gives "".
        return HttpSpider.localUrl("a.m3u8", super.crawl(context, link));
    }

}
