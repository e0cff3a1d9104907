package com.belviza.spider.source;

import android.content.Context;

import java.io.InputStream;

/**
 * hfbtv live spider: its flv stream comes through the local /hfbtv.flv route
 */
public class HfbtvSpider extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://live.hfbtv.example/live/%s.flv";
    private static final String REFERER = "http://www.hfbtv.example/";

    public HfbtvSpider() {
        super(LIVE_URL_FORMAT);
    }

    public static InputStream openStream(String link) {
        // Returns null when the request fails.
        return HttpSpider.openStream(link, REFERER);
    }

    @Override
    public String crawl(Context context, String link) {
        // The whole flv address is wrapped in /hfbtv.flv, and there is no playlist to rewrite.
        return HttpSpider.localUrl("hfbtv.flv", super.crawl(context, link));
    }

}
