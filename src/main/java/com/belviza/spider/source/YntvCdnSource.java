package com.belviza.spider.source;

import android.content.Context;

import java.io.InputStream;

/**
 * yntv2 live spider: its flv stream comes through the local /yntv2.flv route
 */
public class YntvCdnSource extends BaseLiveSpider {

    /**
     * One %s placeholder; the flv address crawl wraps in the local route.
     */
    private static final String LIVE_URL_FORMAT = "http://cdn.yntv.example/live/%s.flv";
    private static final String REFERER = "http://www.yntv.example/";

    public YntvCdnSource() {
        super(LIVE_URL_FORMAT);
    }

    public static InputStream openStream(String link) {
        // Opens the flv link with the station's page as Referer.
        return HttpSpider.openStream(link, REFERER);
    }

    @Override
    public String crawl(Context context, String link) {
        // Only the wrapped local yntv2.flv address reaches the player.
        return HttpSpider.localUrl("yntv2.flv", super.crawl(context, link));
    }

}
