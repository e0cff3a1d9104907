package com.belviza.spider.source;

import android.content.Context;
import android.webkit.URLUtil;

import com.github.kevinsawicki.http.HttpRequest;
import com.belviza.spider.SpiderUtils;
import com.belviza.util.DateUtils;
import com.belviza.util.RandomUtil;
import com.belviza.util.StringUtils;

import org.json.JSONObject;

/**
 * qingk live spider
 */
public class QingkSpider extends BaseLiveSpider {

    private static final String API_URL = "https://api.qingk.cn/jkplatform/v1/mediaPlayer/getPlayerUrl";
    private static final String REQUEST_FORMAT = "appid=%s&v=1.0.0.0&os=android&terminal=2&channel=&udid=%s&timestamp=%s&token=&sign=%s&page=1&step=&programId=%s&programType=liveVideo";
    private static final String APP_ID = "YOUR_APP_ID";

    public QingkSpider() {
    }

    private String postPlayerRequest(String url, String request, String id) {
        String referrer = "http://dztv.qingk.cn/videolive-info/YOUR_APP_ID/12c1be682264401cb45225a66e6f0fb6/" + id;
        return HttpRequest.post(url).userAgent(RandomUtil.randomMacUserAgent()).contentType("application/x-www-form-urlencoded").referer(referrer).acceptCharset("UTF-8").trustAllCerts().trustAllHosts().send(request).body("UTF-8");
    }

    @Override
    public String crawl(Context context, String link) {

        try {
            String id = getChannelId(link);
            String udid = RandomUtil.randomString(32);
            String timestamp = DateUtils.formatTimestamp(System.currentTimeMillis());
            String sign = "signYOUR_APP_ID" + udid + timestamp + "sign";
            sign = SpiderUtils.digest(sign);
            String request = String.format(REQUEST_FORMAT, APP_ID, udid, timestamp, sign, id);
            String result = postPlayerRequest(API_URL, request, id);
            JSONObject body = new JSONObject(result).optJSONObject("results").optJSONObject("body");
            String tvUrl = body.optString("HDUrl");
            if (!URLUtil.isNetworkUrl(tvUrl)) {
                tvUrl = body.optString("SDUrl");
            }
            if (!StringUtils.isBlank(tvUrl)) {
                return tvUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
