/*
 * Fans playback events out to a channel-level tracker and a stream-level tracker held in static
 * fields, so every caller shares one pair. init must run first. It checks the app's package and
 * versionCode, creates each tracker once, and starts a background fetch. That fetch fills both
 * trackers' source lists and the region and ISP lists in StatsUtils. Until init passes its gate
 * both trackers stay null and every forwarding method does nothing. Settings such as retryCount,
 * playMode and networkType are stored here and are never handed to the trackers.
 */
package com.ralredor.plugin.analytics.stats;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ralredor.plugin.tracker.channel.PlayChannelTracker;
import com.ralredor.plugin.analytics.stats.play.PlayUrlTracker;
import com.ralredor.plugin.analytics.stats.reason.StatsUtils;
import com.ralredor.plugin.analytics.stats.source.SourceItem;
import com.ralredor.plugin.task.BackgroundTask;
import com.belviza.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放统计入口：
 * 把事件分发给 PlayChannelTracker 和 PlayUrlTracker 两个子 tracker，
 * 同时负责从服务端拉取频道、线路、运营商和地区列表。
 */
public class PlayUmengTracker {
    private static final String TAG = "PlayUmengTracker";

    /**
     * Created once in init and never cleared. Null means init has not passed the version gate,
     * which turns every forwarding call into a no-op.
     */
    private static PlayChannelTracker channelTracker;
    private static PlayUrlTracker streamTracker;

    private static int networkType;
    private static int playMode = 0;
    private static int streamType;
    private static String source;
    private static String station;
    /**
     * Changed only by incrementCounter and resetCounter. The retryCount parameter of onStreamLoad
     * shadows it, and that parameter is what reaches the trackers.
     */
    private static int retryCount = 0;
    private static long startTime;
    private static boolean started = false;
    private static String sessionTag;

    public static void incrementCounter() {
        retryCount++;
    }

    public static void setStreamType(int streamType) {
        PlayUmengTracker.streamType = streamType;
    }

    public static void setStartTime(long time) {
        startTime = time;
    }

    /**
     * 初始化：
     * 版本达标时创建 PlayChannelTracker + PlayUrlTracker 并拉取上报配置。
     */
    public static void init(Context context) {
        // Any failure is swallowed, such as getPackageInfo throwing NameNotFoundException or a
        // tracker constructor throwing. Trackers not yet created then stay null.
        try {
            String pkg = "";
            int versionCode = 0;
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
                if (info != null) {
                    versionCode = info.versionCode;
                    pkg = info.packageName;
                }
            }

            // 版本过滤
            boolean allowed = ("com.ralredor.newlive".equals(pkg) && versionCode > 333)
                    || ("com.belviza.tvlive2".equals(pkg) && versionCode >= 232)
                    || ("com.belviza.tvlive2.beta".equals(pkg) && versionCode > 150);

            // The first package needs versionCode above 333 (334 passes, 333 fails) and the second
            // at least 232 (232 passes, 231 fails). The beta package needs above 150. Any other
            // package is rejected, including the empty default left when no PackageInfo is
            // returned.
            if (allowed) {
                // The null checks keep the existing trackers across repeated init calls, but each
                // allowed call still starts a fresh fetch below.
                if (channelTracker == null) {
                    channelTracker = new PlayChannelTracker(context);
                    channelTracker.initTrackers();
                }
                if (streamTracker == null) {
                    streamTracker = new PlayUrlTracker(context);
                    streamTracker.initTracker();
                }
                // Runs only after both trackers exist, because the fetch writes into them without
                // null checks.
                startUmengReport();
            }
        } catch (Exception ignored) {
        }
    }

    public static void setSessionTag(String tag) {
        sessionTag = tag;
    }

    /**
     * The channel tracker always receives each event before the stream tracker; the same order
     * holds for every forwarding method below.
     */
    public static void onStreamLoad(String url, int streamIndex, int cycleCount, int retryCount) {
        if (channelTracker != null) {
            channelTracker.onStreamLoad(url, streamIndex, cycleCount, retryCount);
        }
        if (streamTracker != null) {
            streamTracker.onStreamLoad(url, streamIndex, cycleCount, retryCount);
        }
    }

    /** 设置频道信息 */
    public static void setChannelInfo(String channelId, String channelNum, String channelArea, String categoryType, int reason) {
        if (channelTracker != null) {
            channelTracker.setChannelInfo(channelId, channelNum, channelArea, categoryType, reason);
        }
        if (streamTracker != null) {
            streamTracker.setChannelInfo(channelId, channelNum, channelArea, categoryType, reason);
        }
    }

    public static void resetCounter() {
        retryCount = 0;
    }

    public static void setNetworkType(int type) {
        networkType = type;
    }

    public static void onDecoderSelected(String decoder) {
        if (channelTracker != null) {
            channelTracker.onDecoderSelected(decoder);
        }
        if (streamTracker != null) {
            streamTracker.onDecoderSelected(decoder);
        }
    }

    public static int getPlayMode() {
        return playMode;
    }

    /**
     * The decoder argument is not passed on; each tracker only gets onStart.
     */
    public static void onPlayStart(String decoder) {
        if (channelTracker != null) {
            channelTracker.onStart();
        }
        if (streamTracker != null) {
            streamTracker.onStart();
        }
    }

    public static void setPlayMode(int mode) {
        playMode = mode;
    }

    /**
     * 从服务端拉取频道、线路、运营商和地区列表，注入两个子 tracker 和 StatsUtils。
     */
    public static void startUmengReport() {
        // Network and parsing run on the background task so the caller's thread is not blocked.
        // Results are written straight into the trackers and StatsUtils rather than returned.
        new BackgroundTask() {
            @Override
            protected Object doInBackground() {
                return loadSources();
            }

            private SourceItem loadSources() {
                try {
                    // A failure in the HTTP call or in parsing the body falls into the catch and
                    // leaves all four lists as they were.
                    String body = HttpUtil.fetchString("http://api.stats.example/api/report/umeng", null);
                    JSONObject root = new JSONObject(body);
                    if (root == null || root.getJSONObject("data") == null) {
                        return null;
                    }
                    JSONObject data = root.getJSONObject("data");
                    // The assignments run in order, and getJSONArray throws on a missing key, so
                    // one bad array stops the rest. For example, a missing stream array leaves
                    // region and ISP unset while the channel sources are already applied.
                    channelTracker.setSources(parseItems(data.getJSONArray("channel")));
                    streamTracker.setSources(parseItems(data.getJSONArray("stream")));
                    StatsUtils.setRegionEntries(parseItems(data.getJSONArray("region")));
                    StatsUtils.setIspEntries(parseItems(data.getJSONArray("isp")));
                } catch (Exception ignored) {
                }
                return (SourceItem) super.doInBackground();
            }

            // Returns null instead of an empty list when the array is null or empty, or when no
            // entry has a non-empty id. For example, [{id:"",name:"a"},{id:"7",name:"b"}] yields
            // one item with id 7. getString throws when id or name is missing, which aborts the
            // whole load.
            private List<SourceItem> parseItems(JSONArray arr) throws JSONException {
                if (arr != null && arr.length() > 0) {
                    List<SourceItem> list = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        if (obj != null) {
                            String id = obj.getString("id");
                            String name = obj.getString("name");
                            if (!TextUtils.isEmpty(id)) {
                                SourceItem item = new SourceItem();
                                item.setId(id);
                                item.setName(name);
                                list.add(item);
                            }
                        }
                    }
                    return (list == null || list.isEmpty()) ? null : list;
                }
                return null;
            }
        }.start();
    }

    public static void setReason(int reason) {
        if (channelTracker != null) {
            channelTracker.setReason(reason);
        }
        if (streamTracker != null) {
            streamTracker.setReason(reason);
        }
    }

    /**
     * Buffer event types go through onErrorCode. In PlayChannelTracker that overwrites the reason
     * code that onStop later tests.
     */
    public static void onBufferEvent(int bufferType) {
        if (channelTracker != null) {
            channelTracker.onErrorCode(bufferType);
        }
        if (streamTracker != null) {
            streamTracker.onErrorCode(bufferType);
        }
    }

    public static void onPlayStop() {
        if (channelTracker != null) {
            channelTracker.onStop();
        }
        if (streamTracker != null) {
            streamTracker.onStop();
        }
    }

    /**
     * Both trackers get the same start/end pair. PlayChannelTracker counts a buffer event at the
     * start and accumulates its duration at the end.
     */
    public static void onBufferingStart() {
        if (channelTracker != null) {
            channelTracker.onBufferingStart();
        }
        if (streamTracker != null) {
            streamTracker.onBufferingStart();
        }
    }

    public static void onBufferingEnd() {
        if (channelTracker != null) {
            channelTracker.onBufferingEnd();
        }
        if (streamTracker != null) {
            streamTracker.onBufferingEnd();
        }
    }
}
