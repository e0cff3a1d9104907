package com.belviza.spider.source;

import android.content.Context;
import android.net.Uri;

import com.github.kevinsawicki.http.HttpRequest;
import com.belviza.httpd.HttpdServer;
import com.belviza.util.RandomUtil;
import com.belviza.util.StringUtils;

import java.io.InputStream;
import java.net.URLEncoder;

/**
 * panda live spider
 */
public class PandaSpider extends BaseLiveSpider {

    private static final String PANDA_URL_FORMAT = "http://pandalive.sctv.com/hdlive/%s/index.m3u8";

    public PandaSpider() {
    }

    public static InputStream openStream(String link) {
        InputStream is = null;
        try {
            is = HttpRequest.get(link)
                    .header("User-Agent", RandomUtil.randomMacUserAgent()).stream();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return is;
    }

    public static String rewriteM3u8(String link) {
        try {
            String playList = HttpRequest.get(link)
                    .header("User-Agent", RandomUtil.randomMacUserAgent()).body();
            Uri uri = Uri.parse(link);
            String authority = uri.getAuthority();
            String baseUrl = "http://127.0.0.1:" + HttpdServer.getPort() + "/pandatv.ts?url="
                    + URLEncoder.encode("http://" + authority + uri.getPath().replace(uri.getLastPathSegment(), ""));
            if (playList.endsWith("\n")) {
                playList = playList.substring(0, playList.lastIndexOf("\n"));
            }
            return playList.trim().replaceAll("\\n(?!#)", "\n" + baseUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String crawl(Context context, String link) {
        String id = getChannelId(link);
        if (StringUtils.isBlank(id)) {
            return "";
        }
        return String.format(PANDA_URL_FORMAT, id);
    }

}
