package com.belviza.spider.source;

import android.content.Context;

import com.belviza.util.RandomUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Qztv live spider
 */
public class QztvSpider extends BaseChannelSpider {

    private static final String LIVE_URL_FORMAT = "http://live.qztvxwgj.com/live/%s.m3u8";
    private static final String MEDIA_PAGE_URL_FORMAT = "http://www.qztv.cn/index/Medias/index/media_id/%s/stream_name/%s.html";

    @Override
    public String crawl(Context context, String link) {
        String realUrl;
        try {
            String cnlId = getChannelId(link);
            String mid;
            if ("news".equals(cnlId)) {
                mid = "2";
            } else {
                mid = "1";
            }
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", RandomUtil.randomMacUserAgent());
            headers.put("Referer", String.format(MEDIA_PAGE_URL_FORMAT, mid, cnlId));
            realUrl = resolveUrl(String.format(LIVE_URL_FORMAT, cnlId), headers);
        } catch (Exception e) {
            e.printStackTrace();
            realUrl = "";
        }
        return realUrl;
    }

}
