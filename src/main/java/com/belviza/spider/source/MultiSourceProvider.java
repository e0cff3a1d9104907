package com.belviza.spider.source;

import android.content.Context;

import com.belviza.util.StringUtils;

/**
 * multi-station live provider: the scheme names the station
 */
public class MultiSourceProvider extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://live.%s.example/%s/index.m3u8";

    public MultiSourceProvider() {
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
