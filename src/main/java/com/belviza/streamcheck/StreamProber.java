package com.belviza.streamcheck;

import android.content.Context;

import com.belviza.spider.SpiderAgent;
import com.belviza.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class StreamProber {

    /**
     * The resolve time covers only the SpiderAgent call and is reported separately from the
     * download time measured in probe.
     */
    public static JSONObject resolveAndProbe(Context ctx, String url, int reportType) {
        if (!isProbeable(url)) return null;
        long start = System.currentTimeMillis();
        String playUrl = SpiderAgent.getPlayUrl(ctx, url);
        long time = System.currentTimeMillis() - start;
        return probe(url, playUrl, time, reportType);
    }

    public static JSONObject probe(String url, String playUrl, long time, int reportType) {
        JSONObject result = null;
        if (!isProbeable(url)) return result;
        long start = 0L;
        String code = "undefined", status = "undefined", isM3u8 = "undefined";
        if (StringUtils.isBlank(playUrl)) {
            // No fetch happens here, so status and isM3u8 stay "undefined" and download time is
            // zero.
            result = ReportBuilder.buildEntry(url, "-1", time, code, 0L, isM3u8, reportType);
        } else if (!playUrl.startsWith("http://127.0.0.1")) {
            try {
                start = System.currentTimeMillis();
                HashMap<String, String> map = null;
                // A brace marks a JSON play URL whose "url" is fetched with every entry of its
                // "headers" object sent along.
                if (playUrl.contains("{")) {
                    JSONObject json = new JSONObject(playUrl);
                    HashMap headers = new HashMap<>();
                    String realUrl = json.optString("url");
                    JSONObject header = json.optJSONObject("headers");
                    Iterator<String> keys = header.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object val = header.get(key);
                        headers.put(key, val);
                    }
                    map = UrlFetcher.fetchWithHeaders(realUrl, headers);
                    code = map.get("code");
                    String body = map.get("body");
                    // Body flag: "0" for an empty body, "1" for M3U8 content, "-1" for anything
                    // else.
                    isM3u8 = StringUtils.isBlank(body) ? "0" : (StringUtils.isM3u8(body) ? "1" : "-1");
                } else {
                    map = UrlFetcher.fetch(playUrl);
                    code = map.get("code");
                    String body = map.get("body");
                    isM3u8 = StringUtils.isBlank(body) ? "0" : (StringUtils.isM3u8(body) ? "1" : "-1");
                }
            } catch (Exception e) {
                // The exception message takes the place of the response code, so isM3u8 keeps
                // "undefined".
                code = e.getMessage();
            } finally {
                // Classify the response code, or the failure message when fetching failed
                status = classifyError(code);
            }
            // Download time counts from just before the fetch, so it includes JSON parsing and
            // failed attempts.
            long downTime = System.currentTimeMillis() - start;
            result = ReportBuilder.buildEntry(url, "0", time, status, downTime, isM3u8, reportType);
        }
        return result;
    }

    private static boolean isProbeable(String url) {
        return !StringUtils.isBlank(url) && !url.startsWith("p2p://")
                && !url.startsWith("rtmp://")
                && !url.startsWith("rtsp://");
    }

    /**
     * A bare code such as "200" falls through to the last branch and comes back unchanged, while
     * "Unable to resolve host x" becomes "unable to resolve host".
     */
    private static String classifyError(String msg) {
        if (StringUtils.isBlank(msg)) {
            return "timeout";
        }
        msg = msg.toLowerCase();
        if (msg.startsWith("failed to connect")
                || msg.contains("connect timed out")
                || msg.contains("read timed out")) return "timeout";
        else if (msg.startsWith("http")) return "need recheck";
        else if (msg.startsWith("protocol not found")
                || msg.startsWith("unknown protocol")) return "unknown protocol";
        else if (msg.startsWith("unable to resolve host")) return "unable to resolve host";
        else if (msg.startsWith("unexpected end of stream")) return "unexpected end of stream";
        else return msg.split(":")[0];
    }

}
