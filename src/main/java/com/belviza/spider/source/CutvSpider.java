package com.belviza.spider.source;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * cutv live spider
 */
public class CutvSpider extends BaseLiveSpider {

    private static final String LIVE_DETAIL_URL_FORMAT = "https://qqhr-api.cutv.com/api/getlivedetail.php?gid=%s";

    public CutvSpider() {
    }

    private String fetchBody(String url) {
        return HttpRequest.get(url)
                .header("User-Agent", "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Mobile Safari/537.36")
                .body("UTF-8");
    }

    @Override
    public String crawl(Context context, String link) {
        String url = String.format(LIVE_DETAIL_URL_FORMAT, getChannelId(link));
        try {
            String detailBody = fetchBody(url);
            JSONObject result = new JSONObject(detailBody);
            return result.getJSONObject("data").optString("liveurl");
        } catch (JSONException | HttpRequest.HttpRequestException e) {
            e.printStackTrace();
        }
        return "";
    }
}
