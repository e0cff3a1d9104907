package com.belviza.spider.source;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.github.kevinsawicki.http.HttpRequest;
import com.belviza.httpd.HttpdServer;
import com.belviza.util.RandomUtil;
import com.belviza.util.StringUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * nxtv live spider
 */
public class NxtvSpider extends BaseLiveSpider {

    private static final String KEEP_ALIVE_URL_FORMAT = "http://v.nxtv.com.cn/m2o/player/keep_alive.php?extend=&id=%s&time=0&access_token=";
    private static final String PROGRAM_XML_URL_FORMAT = "http://v.nxtv.com.cn/m2o/player/program_xml.php?id=%s&channel_id=%s&time=%s&access_token=";
    private static final int TIMEOUT_MS = 3000;

    public NxtvSpider() {
    }

    public static String resolveRelativeUrl(String url) {
        try {
            String urlResponse = fetchText(URLDecoder.decode(url));
            String authority = Uri.parse(url).getAuthority();
            urlResponse = urlResponse.replace("../..", "http://" + authority);
            return urlResponse;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String crawl(Context context, String link) {
        if (TextUtils.isEmpty(link)) return null;
        log("NxtvSpider crawl  link:" + link);
        try {
            String streamId = getChannelId(link);
            log("NxtvSpider crawl  streamId:" + streamId);
            String timeStr = getTime(streamId);
            log("NxtvSpider crawl  streamId:" + streamId + " time:" + timeStr);
            String playUrl = getPlayUrl(streamId, timeStr);
            if (StringUtils.isBlank(playUrl)) {
                return "";
            }
            Uri uri = Uri.parse(playUrl);
            String authority = uri.getAuthority();
            String firstSegmenturl = getFirstSegmentUrl(playUrl);
            String realTvM3u8Url = "http://127.0.0.1:" + HttpdServer.getPort();
            if (!StringUtils.isBlank(firstSegmenturl)) {
                realTvM3u8Url = realTvM3u8Url + "/nxtv?url=" + URLEncoder.encode("http://" + authority + uri.getPath().replace(uri.getLastPathSegment(), "") + firstSegmenturl);
            } else {
                realTvM3u8Url = realTvM3u8Url + "/nxtv?url=" + URLEncoder.encode(playUrl);
            }
            return realTvM3u8Url;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getPlayUrl(String streamId, String time) {
        String api = String.format(PROGRAM_XML_URL_FORMAT, streamId, streamId, time);
        String result = fetchResult(api);
        log("getPlayUrl:" + result);
        String[] lists = result.split("now_play=\"1\"");
        log("split[0]:" + lists[0]);
        String playUrl = lists[0].substring(lists[0].lastIndexOf("http://")).replace("\" display=\"1\"", "").trim();
        log("tmp:" + playUrl);
        return playUrl;
    }

    private String getTime(String streamId) {
        String api = String.format(KEEP_ALIVE_URL_FORMAT, streamId);
        log("NxtvSpider getTime:" + api);
        String text = fetchResult(api).split("\"><handlers>")[0];
        String[] time = text.split("current=\"");
        log("NxtvSpider time[0]:" + time[0]);
        log("NxtvSpider time[1]:" + time[1]);
        return time[1];
    }

    private static String fetchResult(String url) {
        log("getResult url:" + url);
        return HttpRequest.get(url).followRedirects(false).connectTimeout(TIMEOUT_MS).readTimeout(TIMEOUT_MS).userAgent(RandomUtil.randomMacUserAgent())
                .header("Cookie", "UM_distinctid=165179970a3269-0c6b62d922960f-163b6952-7e9000-165179970a4ac0")
                .header("X-Requested-With", "ShockwaveFlash/30.0.0.134")
                .acceptCharset("UTF-8").body();
    }

    private static String fetchText(String url) {
        return HttpRequest.get(url).connectTimeout(TIMEOUT_MS).readTimeout(TIMEOUT_MS).userAgent(RandomUtil.randomMacUserAgent()).acceptCharset("UTF-8").body("UTF-8");
    }

    private String getFirstSegmentUrl(String tvUrl) {
        String result = fetchText(tvUrl);
        if (StringUtils.isBlank(result)) {
            return "";
        }
        if (result.contains(".ts?")) {
            return "";
        }
        String[] array = result.split("\\n");
        for (String str :
                array) {
            if (str != null && !str.startsWith("#")) {
                return str;
            }
        }
        return "";
    }

    private static void log(String msg) {
    }

}
