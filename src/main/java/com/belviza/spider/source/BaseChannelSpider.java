package com.belviza.spider.source;

import android.content.Context;

import com.belviza.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * base spider of the sources whose live url must be played with headers:
 * crawl answers {"url":...,"headers":{...}}
 */
public abstract class BaseChannelSpider extends BaseLiveSpider {

    /**
     * There is one map per instance, filled in the constructor and sent with every answer.
     */
    private final Map<String, String> headers = new HashMap<>();

    /**
     * Leaves the url format null and the header map empty.
     */
    protected BaseChannelSpider() {
    }

    protected BaseChannelSpider(String liveUrlFormat, String referer) {
        super(liveUrlFormat);
        headers.put("Referer", referer);
    }

    /**
     * For example, url "u" with Referer "r" gives {"url":"u","headers":{"Referer":"r"}}.
     */
    protected String resolveUrl(String url, Map<String, String> headers) {
        try {
            JSONObject result = new JSONObject();
            result.put("url", url);
            result.put("headers", new JSONObject(headers));
            return result.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSON failure answers "", the same as no url at all.
        return "";
    }

    @Override
    public String crawl(Context context, String link) {
        String url = super.crawl(context, link);
        // A blank id answers "" rather than JSON with an empty url.
        if (StringUtils.isBlank(url)) {
            return "";
        }
        return resolveUrl(url, headers);
    }

}
