package com.belviza.spider.source;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.belviza.util.PlayUrlBuilder;
import com.belviza.util.StringUtils;

public class GsqytvSpider extends BaseLiveSpider {

    public GsqytvSpider() {
    }

    @Override
    public String crawl(Context context, String link) {
        try {
            String playUrl = PlayUrlBuilder.buildPlayUrl("b9", "hoge", getChannelId(link));
            String userAgent = "AppleCoreMedia/1.0.0.11B511 (iPad; U; CPU OS 7_0_5 like Mac OS X; zh_cn)";
            HttpRequest request = HttpRequest.get(playUrl + "&ip=gsqytv").followRedirects(false);
            request.userAgent(userAgent);
            String location = request.header("Location");
            if (!StringUtils.isBlank(location) && location.startsWith("http://stream.gsqytv.com.cn")) {
                return location;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
