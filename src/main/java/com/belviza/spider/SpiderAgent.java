/*
 * Resolves live-stream play addresses and runs the background services they depend on.
 * `startService` stores the Context and starts several things: a one-time native-library download,
 * one-time cache and preference cleanups, and three network tasks. The tasks fill `RegionInfo`
 * with IP, ISP and region data and a server-time offset, and the time sync then posts a device
 * report. After that it starts the local HTTP server and P2P. `crawl` and `getPlayUrl` pass a URL
 * to the `Spider` picked by `SpiderMatcher`, accepting either a plain URL or a JSON result with a
 * valid "url" field; for migu time-shift and dsj URLs a playback window is appended to that field.
 * `signUrl` and `getServerTime` read `RegionInfo`, so until the background tasks finish they see
 * unset values (`getServerTime` returns -1).
 */
package com.belviza.spider;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.wireless.security.UUIDFactory;
import com.alibaba.wireless.security.jaq.SecuritySign;
import com.ralredor.p2p.P2PManager;
import com.github.kevinsawicki.http.HttpRequest;
import com.belviza.httpd.HttpdServer;
import com.belviza.spider.source.BaseChannelSpider;
import com.belviza.spider.source.PluginProxySource;
import com.belviza.util.AppUtil;
import com.belviza.util.CdnDownloader;
import com.belviza.util.FileUtils;
import com.belviza.util.HttpUtil;
import com.belviza.util.MiscUtils;
import com.belviza.util.NetworkUtils;
import com.belviza.util.StringUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpiderAgent {
    /**
     * Last Context passed to startService or a crawl overload; the report tasks dereference it
     * directly, so startService assigns it before starting any thread.
     */
    private static Context appContext;
    private static final String logTag = SpiderAgent.class.getSimpleName();

    private static final String gslbHost = "gslb.tvapp.example";
    private static final String testHost = "test.tvapp.example";
    /**
     * Host used by buildGslbUrl outside debug mode; if it ever becomes empty it is reset to
     * gslbHost on the next build.
     */
    private static String currentHost = "gslb.tvapp.example";

    /**
     * Set only after streams.json was non-blank and parsed; while false, every getDefaultStream
     * call starts a new loader thread.
     */
    private static boolean streamsLoaded = false;
    /**
     * Zero-length array used only as the monitor for wait/notify between getDefaultStream and its
     * loader thread.
     */
    private static byte[] streamsLock = new byte[0];

    /**
     * Maps stream id to that stream's JSON text; synchronized because it is filled on a loader
     * thread and read by callers on other threads.
     */
    private static Map<String, String> streamMap = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * When true, buildGslbUrl targets testHost instead of currentHost.
     */
    private static boolean debugMode = false;

    /**
     * Removes the two upgrade-reminder keys from the default preferences when the current time is
     * below a fixed millisecond cutoff. It is called in startService before TimeSyncTask starts,
     * so unless an earlier sync set the offset, getServerTime returns -1 and the device clock
     * decides. Any exception is swallowed.
     */
    private static void clearUpgradeRemindPrefs(Context context) {
        try {
            long time = getServerTime();
            time = time <= 0 ? System.currentTimeMillis() : time;
            if (time < 1549468800000L) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.remove("remind_upgrade_time").apply();
                editor.remove("next_version_name").apply();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 解析服务器返回的 IP 信息
     */
    private static void applyIpInfo(String data) {
        // Blank input leaves every RegionInfo value as it was.
        if (StringUtils.isBlank(data)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            // Expects {"data":{"ip","region_id","isp_id","isp"}}; each key is applied
            // independently, and blank values never overwrite what RegionInfo holds.
            JSONObject jsonData = object.optJSONObject("data");
            if (jsonData != null) {
                if (jsonData.has("ip")) {
                    String ip = jsonData.optString("ip");
                    if (!StringUtils.isBlank(ip)) {
                        RegionInfo.setIp(ip);
                    }
                }
                if (jsonData.has("region_id")) {
                    String region_id = jsonData.optString("region_id");
                    if (!StringUtils.isBlank(region_id)) {
                        RegionInfo.setRegionId(region_id);
                    }
                }
                if (jsonData.has("isp_id")) {
                    String isp_id = jsonData.optString("isp_id");
                    if (!StringUtils.isBlank(isp_id)) {
                        RegionInfo.setIspId(isp_id);
                    }
                }
                // The ISP name is reduced to a short code by substring checks in order, so the
                // first match wins. For example, a name containing the unicom term yields
                // "unicom", and a name matching none of the terms yields "unknown".
                if (jsonData.has("isp")) {
                    String ispName = jsonData.optString("isp");
                    String isp = "";
                    if (ispName != null) {
                        if (ispName.contains("电信")) {
                            isp = "telecom";
                        } else if (ispName.contains("联通")) {
                            isp = "unicom";
                        } else if (ispName.contains("移动")) {
                            isp = "mobile";
                        } else if (ispName.contains("广电")) {
                            isp = "gdbd";
                        } else if (ispName.contains("长城") || ispName.contains("鹏博士")) {
                            isp = "gwbd";
                        } else if (ispName.contains("铁通")) {
                            isp = "ttbd";
                        } else {
                            isp = "unknown";
                        }
                    }
                    if (!StringUtils.isBlank(isp)) {
                        RegionInfo.setIsp(isp);
                    }
                }
            }
        } catch (Throwable e) {
            // Fields set before a parse failure stay set; the rest keep their earlier values.
            e.printStackTrace();
        }
    }

    /**
     * For version codes 230–235 or 331–334 only, downloads a gzipped libsce into the private
     * "datas" dir, once per install. The marker value 1007 under "sce_fix_1" in spider_prefs makes
     * later calls return early. If the version lookup fails, versionCode stays 0 and nothing is
     * done. It runs on its own thread from startService because the download is network I/O.
     */
    private static void fixSceLibrary(Context context) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("spider_prefs", Context.MODE_PRIVATE);
            int versionCode = 0;
            try {
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionCode;
            } catch (Exception e) {
            }
            boolean needsSceFix = versionCode >= 230 && versionCode <= 235
                        || versionCode >= 331 && versionCode <= 334;
            if (needsSceFix) {
                if(sharedPreferences.getInt("sce_fix_1", 0) == 1007) {
                    return;
                }
                // The file is written under a ".temp" name and gets the ".upgrade" name only after
                // download() returns.
                File soFile = new File(context.getDir("datas", Context.MODE_PRIVATE), "libsce.so.temp");
                new CdnDownloader(context, "http://cdn.tvapp.example/static/044bd1e64572949130354afecf80e529.gz", soFile)
                        .setGzip(true)
                        .download();
                soFile.renameTo(new File(context.getDir("datas", Context.MODE_PRIVATE), "libsce.so.upgrade"));
                sharedPreferences.edit().putInt("sce_fix_1", 1007).apply();
            }
        }
    }

    /**
     * <p> 功能: 设置 SpiderAgent Context 并抓取播放地址
     *
     * @param context Context
     * @param url     待抓取的url
     */
    public static String crawl(Context context, String url) {
        // Stores the Context even when the URL is empty and "" is returned. Dsj URLs go to the
        // four-argument overload with zero bounds, so it parses dsjstart/dsjend from the URL. Migu
        // time-shift URLs go to the three-argument overload. Everything else goes through
        // getPlayUrl.
        appContext = context;
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return SpiderUtils.isDsjUrl(url)
                    ? crawl(context, url, 0, 0)
                    : SpiderUtils.isMiguTimeshiftUrl(url)
                            ? crawl(context, url, 0)
                            : getPlayUrl(context, url);
    }


    /**
     * <p> 功能: 咪咕时移抓取
     * <p> 传入参数示例: url后面带&timeshift=-<偏移秒数>
     *
     * @param url     待抓取的url
     * @return 直播流地址
     */
    public static String crawl(Context context, String url, long startTime) {
        try {
            String[] miguTimeShift = url.trim().split("&timeshift=-");
            if (miguTimeShift.length != 2) {
                return "";
            }
            String miguResult = miguTimeShift[0];
            long offset = Long.valueOf(miguTimeShift[1]) * 1000;
            // Only migu-scheme or migu-host URLs are crawled here; anything else falls through to
            // "".
            if (url.contains("://migu") || url.startsWith("migu")) {
                appContext = context;
                Spider spider = SpiderMatcher.getSpider(miguResult);
                if (spider != null) {
                    miguResult = spider.crawl(context, miguResult);
                }
                // A BaseChannelSpider may return JSON rather than a URL; the window is appended to
                // its "url" field. With server time T it ends at T and starts at T − offset, e.g.
                // T − 3,600,000 for the example above.
                if (!SpiderUtils.isValidUrl(miguResult) && spider instanceof BaseChannelSpider) {
                    try {
                        JSONObject miguJson = new JSONObject(miguResult);
                        String mguUrl = miguJson.optString("url");
                        if (SpiderUtils.isValidUrl(mguUrl)) {
                            long serverTime = getServerTime();
                            // Falls back to the device clock until TimeSyncTask has set an offset.
                            serverTime = serverTime <= 0 ? System.currentTimeMillis() : serverTime;
                            String timeShiftStart = StringUtils.formatTimestamp(serverTime - offset);
                            String timeShiftEnd = StringUtils.formatTimestamp(serverTime);
                            // 获取直播流，拼接地址
                            mguUrl = mguUrl + String.format("&playbackbegin=%s&playbackend=%s", timeShiftStart, timeShiftEnd);
                            miguJson.put("url", mguUrl);
                            return miguJson.toString();
                        }
                    } catch (Exception e) {
                        MiscUtils.logError(e);
                    }
                }
            }
        } catch (Exception e) {
            MiscUtils.logError(e);
        }
        return "";
    }

    public static String crawl(Context context, String url, long dsjStart, long dsjEnd) {
        try {
            // Bounds are parsed only when both are below 1, so explicit bounds from a caller are
            // kept. Each pattern needs a following '&', so "x&dsjstart=100&dsjend=200&k=1" gives
            // 100 and 200, while a value at the very end of the URL does not match. A failed parse
            // throws into the outer catch and returns "".
            if (dsjStart < 1 && dsjEnd < 1 && SpiderUtils.isDsjUrl(url)) {
                dsjStart = Long.valueOf(StringUtils.matchGroup(url, "dsjstart=(.*?)&"));
                dsjEnd = Long.valueOf(StringUtils.matchGroup(url, "dsjend=(.*?)&"));
                // Cuts everything from "&dsjstart=" onward, including any parameters placed after
                // it.
                url = url.split("&dsjstart=")[0];
            }
            if (url.contains("://migu") || url.startsWith("migu")) {
                appContext = context;
                Spider spider = SpiderMatcher.getSpider(url);
                if (spider != null) {
                    url = spider.crawl(context, url);
                }
                if (!SpiderUtils.isValidUrl(url) && spider instanceof BaseChannelSpider) {
                    try {
                        JSONObject miguJson = new JSONObject(url);
                        String mguUrl = miguJson.optString("url");
                        if (SpiderUtils.isValidUrl(mguUrl)) {
                            // Unlike the time-shift overload, the bounds are formatted as given,
                            // with no server-time adjustment.
                            String timeShiftStart = StringUtils.formatTimestamp(dsjStart);
                            String timeShiftEnd = StringUtils.formatTimestamp(dsjEnd);
                            // 获取直播流，拼接地址
                            mguUrl = mguUrl + String.format("&playbackbegin=%s&playbackend=%s", timeShiftStart, timeShiftEnd);
                            miguJson.put("url", mguUrl);
                            return miguJson.toString();
                        }
                    } catch (Exception e) {
                        MiscUtils.logError(e);
                    }
                }
            }
        } catch (Exception e) {
            MiscUtils.logError(e);
        }
        return "";
    }

    /**
     * Runs three one-time cleanups, each guarded by its own marker string in cdn_download_prefs.
     * The first deletes the old pp.jar and pp.dex. The second clears api.prefs on qualifying
     * builds. The third clears caches on a background thread. Each marker is written after its
     * attempt, so a failed cleanup is not retried.
     */
    private static void cleanOldCaches(final Context context) {
        final SharedPreferences cdnPrefs = context.getSharedPreferences("cdn_download_prefs", Context.MODE_PRIVATE);
        // 清除旧版本的 pp.jar
        if (!"20180729".equals(cdnPrefs.getString("clean_tm", ""))) {
            try {
                File dex = context.getDir("dex", Context.MODE_PRIVATE);
                File jar = new File(dex, "pp.jar");
                File jarDex = new File(dex, "pp.dex");
                if (jar.exists()) {
                    jar.delete();
                }
                if (jarDex.exists()) {
                    jarDex.delete();
                }
            } catch (Throwable e) {
            }
            cdnPrefs.edit().putString("clean_tm", "20180729").apply();
        }

        String apiCleanDate = cdnPrefs.getString("api_clean_tm", "");
        // The build check comes first, so on other builds the marker is never written and the
        // check repeats on each start.
        if (isApiCleanSupported(context) && !"20180522".equals(apiCleanDate)) {
            try {
                context.getSharedPreferences("api.prefs", Context.MODE_PRIVATE).edit().clear().apply();
            } catch (Exception e) {
            }
            cdnPrefs.edit().putString("api_clean_tm", "20180522").apply();
        }

        String cleanFileDate = cdnPrefs.getString("cache_file_clean", "");
        // The marker is compared before the package lookup, so after the cleanup has run,
        // needsCacheClean is no longer called.
        if (!"20181115".equals(cleanFileDate) && needsCacheClean(context)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //删除cde_cache
                        cdnPrefs.edit().remove("cde_cache_clean").apply();
                        FileCacheManager.clearCdeCache(context);
                        Log.i(logTag, "clearCdeData");
                        FileCacheManager.clearSoLibraries(context);
                        Log.i(logTag, "clearSoFile");
                        //删除dex目录下jar相关数据
                        File file = context.getDir("dex", Context.MODE_PRIVATE);
                        if (file.exists() && file.isDirectory()) {
                            File[] files = file.listFiles();
                            if (files != null && files.length > 0) {
                                for (int i = 0; i < files.length; i++) {
                                    File child = files[i];
                                    // Deletes dex-dir entries whose names contain "spider" or
                                    // "tracker", e.g. "spider_core.jar", while leaving others such
                                    // as "pp.jar".
                                    if (child != null && !TextUtils.isEmpty(child.getName()) && (child.getName().contains(
                                            "spider") || child.getName().contains("tracker"))) {
                                        FileUtils.deleteFile(child);
                                    }
                                }
                            }
                        }
                        Log.i(logTag, "delete jar");
                    } catch (Exception e) {
                        Log.e(logTag, "", e);
                    } finally {
                        // Written in finally, so the cleanup counts as done even when a step
                        // threw.
                        cdnPrefs.edit().putString("cache_file_clean", "20181115").apply();
                    }
                }
            }).start();
        }
    }

    /**
     * Returns the stream-list endpoint with no query string; signUrl depends on that form when it
     * appends parameters.
     */
    private static String buildGslbUrl() {
        String temp;
        if (debugMode) {
            temp = "http://" + testHost + "/gslb/streams";
        } else {
            if (TextUtils.isEmpty(currentHost)) {
                currentHost = gslbHost;
            }
            temp = "http://" + currentHost + "/gslb/streams";
        }

        return temp;
    }

    /**
     * True only for three package names, each above its own version threshold; e.g. for the
     * tvlive2 package, build 236 qualifies and 235 does not. If the lookup fails, pkg stays "" and
     * the result is false.
     */
    private static boolean needsCacheClean(Context context) {
        String pkg = "";
        int versionCode = -1;
        try {
            PackageInfo packageInfo = null;
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            }
            pkg = packageInfo.packageName;
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "com.ralredor.newlive".equals(pkg)
                && versionCode > 335
                || "com.belviza.tvlive2".equals(pkg)
                && versionCode > 235
                || "com.belviza.tvlive2.beta".equals(pkg)
                && versionCode > 152;
    }

    /**
     * Reads streams.json as a JSON array of objects and stores each one with a non-empty "id"
     * under that id. A repeated id keeps the last entry. A non-object element throws and stops the
     * loop, but entries already stored remain and streamsLoaded is still set. A blank file leaves
     * streamsLoaded false, so a later call retries.
     */
    private static void loadStreamsFromFile() {
        String channels = MiscUtils.readFile("streams.json");
        if (StringUtils.isBlank(channels)) {
            Log.e(logTag, "id file is not exits");
        } else {
            try {
                JSONArray array = new JSONArray(channels);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject stream = (JSONObject) array.get(i);
                        if (stream != null) {
                            String id = stream.optString("id");
                            if(!TextUtils.isEmpty(id)) {
                                String json = stream.toString();
                                streamMap.put(id, json);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(logTag, "", e);
            }

            streamsLoaded = true;
        }
    }

    /**
     * Same package-and-threshold rule as needsCacheClean with lower thresholds; it is read through
     * AppUtil.
     */
    private static boolean isApiCleanSupported(Context context) {
        String pkg = AppUtil.getPackageName(context);
        int versionCode = AppUtil.getVersionCode(context);
        return "com.ralredor.newlive".equals(pkg)
                && versionCode > 316
                || "com.belviza.tvlive2".equals(pkg)
                && versionCode > 221
                || "com.belviza.tvlive2.beta".equals(pkg)
                && versionCode > 132;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * 获取默认流，首次调用时在后台加载流列表，最多等待 1 秒
     *
     * @param id 流 id
     */
    public static String getDefaultStream(final String id) {
        // While holding streamsLock, starts a loader and waits at most 1000 ms. wait releases the
        // monitor so the loader's notify can enter. If loading takes longer, this call returns
        // whatever the map holds then, often null, and the map fills later.
        synchronized (streamsLock) {
            if (!streamsLoaded) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadStreamsFromFile();
                        } catch (Exception e) {
                            Log.e(logTag, "", e);
                        } finally {
                            synchronized (streamsLock) {
                                streamsLock.notify();
                            }
                        }
                    }
                }).start();
                try {
                    streamsLock.wait(1000);
                } catch (InterruptedException e) {
                }
            }
        }

        return streamMap.get(id);
    }

    /**
     * Returns the same fixed single-stream JSON for every pid.
     */
    public static String getFailStream(String pid) {
        return "{\n" + "  \"adImg\": \"\",\n" + "  \"adImgWidth\": 0,\n" + "  \"adImgHeight\": 0,\n" + "  \"streams\": [\n"
                        + "    {\n" + "      \"id\": 23153,\n"
                        + "      \"url\": \"http://hxg1809030101ott.htranslate.com/hxg/bzw1.m3u8\",\n"
                        + "      \"definition\": \"高清\"\n" + "    }\n" + "  ]\n" + "}";
    }

    public static String getIP() {
        return RegionInfo.getIp();
    }

    public static String getISP() {
        return RegionInfo.getIsp();
    }

    public static String getISPId() {
        return RegionInfo.getIspId();
    }

    /**
     * With no matching spider, the URL is returned unchanged. When a BaseChannelSpider returns a
     * non-URL, the result is kept only if it is JSON with a valid "url", and otherwise becomes "".
     * Invalid results from other spider types are returned as they are.
     */
    public static String getPlayUrl(Context context, String url) {
        Spider spider = SpiderMatcher.getSpider(url);
        if (spider != null) {
            url = spider.crawl(context, url);
        }

        if (!SpiderUtils.isValidUrl(url) && spider instanceof BaseChannelSpider) {

            try {
                JSONObject miguJson = new JSONObject(url);
                String mguUrl = miguJson.optString("url");
                if (SpiderUtils.isValidUrl(mguUrl)) {
                    return url;
                }
            } catch (Exception e) {
                MiscUtils.logError(e);
            }

            url = "";
        }

        return url;
    }

    public static String getRegionID() {
        return RegionInfo.getRegionId();
    }

    /**
     * Returns -1 until an offset exists. For example, an offset of 500 with a local time of
     * 1,000,000 gives 1,000,500.
     */
    public static long getServerTime() {
        return RegionInfo.hasTimeOffset() ? RegionInfo.getTimeOffset() + System.currentTimeMillis() : -1;
    }

    public static boolean isDebug() {
        return debugMode;
    }

    /**
     * 生成带签名的 gslb 请求地址
     *
     * @param extraParams 附加参数，会先解码再重新编码后拼接
     */
    public static String signUrl(Context context, String url, Map extraParams) {
        // The url argument is replaced by the gslb endpoint. The first pass decodes every extra
        // value in place, so the caller's map holds decoded values afterwards, and it captures the
        // decoded channel_id for the signature. For example, channel_id "a%20b" is signed as "a b"
        // and appended re-encoded as "a%20b".
        url = buildGslbUrl();
        String channelId = "";

        Set keys = extraParams.keySet();
        for (Iterator it = keys.iterator(); it.hasNext(); ) {
            String key = (String) it.next();
            String value = (String) extraParams.get(key);
            value = Uri.decode(value);
            extraParams.put(key, value);

            if (!TextUtils.isEmpty(key) && key.equals("channel_id")) {
                channelId = value;
            }
        }
        //request with region & isp parameter for gslb
        String region = RegionInfo.getRegionId();
        String isp = RegionInfo.getIsp();
        // 获取当前时间戳
        long timestamp = SpiderUtils.getCurrentTimeMillis() / 1000;
        String uuid = UUIDFactory.getUuid(context);
        String sign = SecuritySign.getSign(channelId, isp, region, uuid, timestamp); // 签名

        // buildGslbUrl never returns a '?', so in practice the '?' branch is taken.
        if (url.contains("?")) {
            url += "&region=" + region + "&isp=" + isp + "&tm=" + timestamp + "&uuid=" + uuid + "&sign=" + sign;
        } else {
            url += "?region=" + region + "&isp=" + isp + "&tm=" + timestamp + "&uuid=" + uuid + "&sign=" + sign;
        }

        // Appended after the signed fields, with each value encoded again in map iteration order.
        for (Iterator it = keys.iterator(); it.hasNext(); ) {
            String key = (String) it.next();
            String value = (String) extraParams.get(key);
            value = Uri.encode(value, "UTF-8");//encode url parameter
            url = url + "&" + key + "=" + value;
        }
        url += "&extra=pointless";
        return url;
    }

    public static void setDebug(boolean debugMode) {
        SpiderAgent.debugMode = debugMode;
    }

    /**
     * Order matters: appContext is set before any thread starts because the report tasks read it.
     * The library fix runs on its own thread because it downloads. The preference and cache
     * cleanups run synchronously except for the file deletion. The three network tasks run in
     * parallel, and the security parameters, HTTP server and P2P are started last.
     */
    public static void startService(final Context context, Bundle params) {
        // 1. 保存 Context
        appContext = context;

        new Thread() {
            @Override
            public void run() {
                try {
                    fixSceLibrary(context);
                } catch (Exception e) {
                }
            }
        }.start();

        clearUpgradeRemindPrefs(context);
        cleanOldCaches(context);
        // 4. sdk信息收集上报服务
        new Thread(new GeoInfoTask()).start();
        new Thread(new IpLookupTask()).start();
        new Thread(new TimeSyncTask()).start();

        //alibaba appId and key init
        SecuritySign.initParam(context);

        // 初始化httpServer
        HttpdServer.startServer();

        // 初始化p2p服务
        P2PManager.getInstance().startUp(context);
    }

    /**
     * 通知 p2p 停止播放指定的流，并通知插件代理停止
     */
    public static void stopPlay(String streamId) {
        P2PManager.getInstance().stopPlay(streamId);
        PluginProxySource.sendStopRequest();
    }

    /**
     * Stops the HTTP server and P2P started at the end of startService; the one-shot threads are
     * left to finish on their own.
     */
    public static void stopService() {
        // 1. 停止HttpServer
        HttpdServer.stopServer();
        // 2.停止p2p服务
        P2PManager.getInstance().shutDown();
    }

    public static String streamFrom(String urno) {
        if (StringUtils.isBlank(urno)) {
            return "";
        }
        return "";
    }

    /**
     * Posts one device report whose headers carry the app version, package, MACs, brand, model and
     * stored device_id. The JSON body holds the three times, the library UUID, the serial and the
     * Android ID. It is started only by TimeSyncTask, on success and on failure.
     */
    private static class DeviceReportTask implements Runnable {
        private long serverTime;
        private long localTime;
        private long timeDiff;

        public DeviceReportTask(long serverTime, long localTime, long timeDiff) {
            this.serverTime = serverTime;
            this.localTime = localTime;
            this.timeDiff = timeDiff;
        }

        /**
         * Empty or null input becomes the literal "null"; otherwise the input is form-encoded, so
         * "Mi Box" becomes "Mi+Box".
         */
        private static String encodeParam(String param) {
            String encoded = "null";
            if (!TextUtils.isEmpty(param)) {
                try {
                    encoded = URLEncoder.encode(param, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
            }
            return encoded;
        }

        @Override
        public void run() {
            // 上报设备信息及服务端与本地的时间差
            try {
                URL url = new URL("http://hub.tvapp.example/report/v1/device");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                String appVerCode = String.valueOf(AppUtil.getVersionCode(SpiderAgent.appContext));
                String appVerName = AppUtil.getVersionName(SpiderAgent.appContext);
                String packageName = AppUtil.getPackageName(SpiderAgent.appContext);
                String androidId = "";
                try {
                    androidId = Settings.Secure.getString(SpiderAgent.appContext.getContentResolver(), "android_id");
                } catch (Exception e) {
                }
                String apiVer = "1";
                SharedPreferences sharedPreferences= SpiderAgent.appContext.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
                String dsjUuid = sharedPreferences.getString("device_id", "null");
                String alUuid = UUIDFactory.getUuid(SpiderAgent.appContext);
                alUuid = TextUtils.isEmpty(alUuid) ? "null" : alUuid;

                conn.setRequestProperty("Connection", "close");
                conn.setRequestProperty("User-Agent", "Dsj/Log1.0(Android)");
                conn.setRequestProperty("appVerCode", appVerCode);
                conn.setRequestProperty("appVerName", appVerName);
                conn.setRequestProperty("generation", packageName);
                conn.setRequestProperty("hwMac", NetworkUtils.getWifiMac(SpiderAgent.appContext));
                conn.setRequestProperty("ethMac", NetworkUtils.getEthernetMac());
                conn.setRequestProperty("hwBrand", encodeParam(Build.BRAND));
                conn.setRequestProperty("hwModel", encodeParam(Build.MODEL));
                conn.setRequestProperty("uuid", dsjUuid);
                conn.setRequestProperty("apiVersion", apiVer);

                JSONObject jo = new JSONObject();
                jo.put("localTime", localTime);
                jo.put("serverTime", serverTime);
                jo.put("diff", timeDiff);
                jo.put("alUuid", alUuid);
                jo.put("serialNumber", Build.SERIAL);
                jo.put("androidId", androidId);

                // The body is written before connect(); getOutputStream already opens the
                // connection, so the later connect() does nothing. getResponseCode sends the
                // request, and the response body is never read.
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                out.writeBytes(jo.toString());
                out.close();

                Log.i(SpiderAgent.logTag, "upload data:" + jo.toString());

                conn.connect();

                int code = conn.getResponseCode();

                Log.i(SpiderAgent.logTag, "Data upload result : " + code);
                conn.disconnect();
            } catch (Exception e) {
                Log.e(SpiderAgent.logTag, "", e);
            }
        }
    }

    /**
     * Fetches JSON with "geo", "remote" and "desc". getString throws on a missing key, so keys
     * read before the missing one stay set in RegionInfo.
     */
    private static class GeoInfoTask implements Runnable {
        @Override
        public void run() {
            try {
                String data = HttpUtil.fetchString("http://api.tvapp.example/ipInfo", null, 3000, 5000);
                if (!TextUtils.isEmpty(data)) {
                    JSONObject object = new JSONObject(data);
                    RegionInfo.setGeo(object.getString("geo"));
                    RegionInfo.setRemote(object.getString("remote"));
                    RegionInfo.setDesc(object.getString("desc"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * GETs the IP lookup service with 3 s timeouts. On a 200 or 206 reply, the body lines are
     * joined without separators and passed to applyIpInfo; other status codes are ignored. The
     * finally block closes the reader and disconnects whatever happened.
     */
    private static class IpLookupTask implements Runnable {
        @Override
        public void run() {

            HttpURLConnection conn = null;
            BufferedReader br = null;

            try {
                URL url = new URL("http://ip.taobao.com/service/getIpInfo.php?ip=myip");
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)");
                conn.setRequestProperty("Connection", "close");
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                int code = conn.getResponseCode();
                if (HttpURLConnection.HTTP_OK == code
                        || HttpURLConnection.HTTP_PARTIAL == code) {
                    br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    String line;
                    StringBuffer stringBuffer = new StringBuffer();
                    while ((line = br.readLine()) != null) {
                        stringBuffer.append(line);
                    }

                    String body = stringBuffer.toString();
                    if (!StringUtils.isBlank(body)) {
                        applyIpInfo(body.trim());
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                SpiderUtils.closeQuietly(br);
                if (conn != null) {
                    conn.disconnect();
                }
            }

        }
    }

    /**
     * Computes offset = server "stime" − local millis; e.g. server 1,000,500 and local 1,000,000
     * give 500, which getServerTime then adds. The offset is stored in both SpiderUtils and
     * RegionInfo before the device report starts, and new_install_time is written only when
     * absent.
     */
    private static class TimeSyncTask implements Runnable {
        @Override
        public void run() {
            try {
                String json = HttpRequest.get("http://prime.tvapp.example/time").body();

                Log.i(SpiderAgent.logTag, "body:" + json);

                JSONObject object = new JSONObject(json);

                long serverTime = object.getLong("stime");
                long localTime = System.currentTimeMillis();
                SpiderUtils.timeOffset = serverTime - localTime;
                RegionInfo.setTimeOffset(SpiderUtils.timeOffset);

                new Thread(new DeviceReportTask(serverTime, localTime, SpiderUtils.timeOffset)).start();

                if (SpiderAgent.appContext != null) {
                    SharedPreferences permanentPrefs =
                            SpiderAgent.appContext.getSharedPreferences("PERMANENT_DATA",
                                    Context.MODE_PRIVATE);
                    if (permanentPrefs != null && !permanentPrefs.contains("new_install_time")) {
                        permanentPrefs.edit().putLong("new_install_time", serverTime).apply();
                    }
                }

            } catch (Exception e) {
                // On any network or parse failure the offset is not updated, but a report is still
                // sent, with the fallback clock and a fixed diff value.
                e.printStackTrace();
                new Thread(new DeviceReportTask(SpiderUtils.getCurrentTimeMillis(), System.currentTimeMillis(), 11111111111111L))
                        .start();
            }
        }
    }
}
