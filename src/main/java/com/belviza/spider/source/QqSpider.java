package com.belviza.spider.source;

import android.content.Context;
import android.util.Base64;

import com.github.kevinsawicki.http.HttpRequest;

import org.json.JSONObject;

/**
 * QQ live spider
 */
public class QqSpider extends BaseLiveSpider {

    private static final String URL_TEMPLATE = new String(Base64.decode("aHR0cDovL2luZm8uemIucXEuY29tLz9jbmxpZD0lcyZob3N0PXFxLmNvbSZjbWQ9MiZxcT0wJmd1aWQ9NjM5Mjk5MTRkNDM2OGYyMmQ3NGUwMThkOTI0MzI0MmQmdHh2anN2PTIuMCZzdHJlYW09MiZkZWJ1Zz0maXA9JnN5c3RlbT0yJnNkdGZyb209MzEz", 0));

    public QqSpider() {
    }

    private String fetchJson(final String url, String id) {
        return HttpRequest.get(url)
                .header("User-Agent", "Mozilla/5.0 (Linux; Android 4.3; Nexus 7 Build/JSS15Q) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/42.0.2307.2 Safari/537.36")
                .header("Referer", "http://m.v.qq.com/live.html?stream_id=" + id)
                .acceptCharset("UTF-8").body("UTF-8");
    }

    @Override
    public String crawl(Context context, String link) {
        String playUrl = "";
        try {
            String cnlId = this.getChannelId(link);
            String url = String.format(URL_TEMPLATE, cnlId, 313);
            String json = fetchJson(url, cnlId);
            playUrl = new JSONObject(json).optString("playurl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playUrl;
    }

}
