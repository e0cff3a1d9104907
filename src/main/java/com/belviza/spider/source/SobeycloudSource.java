package com.belviza.spider.source;

import android.content.Context;

import com.belviza.util.StringUtils;

/**
 * sobeycloud live source: the scheme names the station
 */
public class SobeycloudSource extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://%s.sobeycloud.example/live/%s/index.m3u8";

    public SobeycloudSource() {
    }

    @Override
    public String crawl(Context context, String link) {
        String id = getChannelId(link);
        if (StringUtils.isBlank(id)) {
            return "";
        }
        return String.format(LIVE_URL_FORMAT, getScheme(link), id);
    }

}
