package com.belviza.streamcheck;

import android.content.Context;
import android.os.Build;

import com.alibaba.wireless.security.UUIDFactory;
import com.belviza.spider.SpiderAgent;
import com.belviza.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the stream check report: one entry per probed source, and the request body that carries
 * the entries with the device's identity.
 */
public class ReportBuilder {

    /**
     * @param url        the source url
     * @param parse      "0" when the source was crawled to a play address, "-1" when it was not
     * @param parseTime  crawl time in ms
     * @param status     the probe's classification of the play address
     * @param downTime   fetch time of the play address in ms
     * @param m3u8       "1" m3u8, "-1" not m3u8, "0" no body
     * @param reportType 0 after a play, 1 scheduled check
     */
    public static JSONObject buildEntry(String url, String parse, long parseTime, String status, long downTime, String m3u8, int reportType) {
        // A failed put is swallowed, so the entry keeps only the keys put before it; the method
        // never throws.
        JSONObject entry = new JSONObject();
        try {
            entry.put("url", url);
            entry.put("parse", parse);
            entry.put("parse_time", parseTime);
            entry.put("status", status);
            entry.put("down_time", downTime);
            entry.put("m3u8", m3u8);
            // reportType is stored under the key "type".
            entry.put("type", reportType);
        } catch (JSONException ignore) {
        }
        return entry;
    }

    /**
     * Unlike buildEntry this throws, so a bad entries string fails the whole request.
     */
    public static JSONObject buildReq(Context context, String entries) throws JSONException {
        JSONObject req = new JSONObject();
        // Every request carries the device and app identity next to the entries.
        req.put("uuid", UUIDFactory.getUuid(context));
        req.put("generation", AppUtil.getPackageName(context));
        req.put("appVerCode", AppUtil.getVersionCode(context));
        req.put("appVerName", AppUtil.getVersionName(context));
        req.put("hwBrand", Build.BRAND);
        req.put("hwModel", Build.MODEL);
        // Region and ISP come from SpiderAgent as they stand when the request is built.
        req.put("region", SpiderAgent.getRegionID());
        req.put("isp", SpiderAgent.getISP());
        // entries must be JSON array text such as "[{...},{...}]"; anything else throws
        // JSONException to the caller.
        req.put("data", new JSONArray(entries));
        return req;
    }
}
