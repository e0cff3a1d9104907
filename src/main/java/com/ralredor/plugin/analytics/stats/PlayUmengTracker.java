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

    private static PlayChannelTracker channelTracker;
    private static PlayUrlTracker streamTracker;

    private static int networkType;
    private static int playMode = 0;
    private static int streamType;
    private static String source;
    private static String station;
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

    public static void placeholderIntPair(int first, int second) {}

    public static void setStartTime(long time) {
        startTime = time;
    }

    /**
     * 初始化：
     * 版本达标时创建 PlayChannelTracker + PlayUrlTracker 并拉取上报配置。
     */
    public static void init(Context context) {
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

            if (allowed) {
                if (channelTracker == null) {
                    channelTracker = new PlayChannelTracker(context);
                    channelTracker.initTrackers();
                }
                if (streamTracker == null) {
                    streamTracker = new PlayUrlTracker(context);
                    streamTracker.initTracker();
                }
                startUmengReport();
            }
        } catch (Exception ignored) {
        }
    }

    public static void setSessionTag(String tag) {
        sessionTag = tag;
    }

    public static void onChannelPlay(String url, int retCode, int retValue, int score) {
        if (channelTracker != null) {
            channelTracker.onPlayReport(url, retCode, retValue, score);
        }
        if (streamTracker != null) {
            streamTracker.onPlayReport(url, retCode, retValue, score);
        }
    }

    /** 设置频道信息 */
    public static void setChannelInfo(String name, String logoUrl, String category, String providerName, int score) {
        if (channelTracker != null) {
            channelTracker.onSwitchReport(name, logoUrl, category, providerName, score);
        }
        if (streamTracker != null) {
            streamTracker.onSwitchReport(name, logoUrl, category, providerName, score);
        }
    }

    public static void resetCounter() {
        retryCount = 0;
    }

    public static void setNetworkType(int type) {
        networkType = type;
    }

    public static void placeholderIntPairB(int x, int y) {}

    public static void onStreamChange(String url) {
        if (channelTracker != null) {
            channelTracker.onSourceChanged(url);
        }
        if (streamTracker != null) {
            streamTracker.onSourceChanged(url);
        }
    }

    public static int getPlayMode() {
        return playMode;
    }

    public static void onPlaybackStop(String name) {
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
        new BackgroundTask() {
            @Override
            protected Object doInBackground() {
                return loadSources();
            }

            private SourceItem loadSources() {
                try {
                    String body = HttpUtil.fetchString("http://api.stats.example/api/report/umeng", null);
                    JSONObject root = new JSONObject(body);
                    if (root == null || root.getJSONObject("data") == null) {
                        return null;
                    }
                    JSONObject data = root.getJSONObject("data");
                    channelTracker.setSources(parseItems(data.getJSONArray("channel")));
                    streamTracker.setSources(parseItems(data.getJSONArray("stream")));
                    StatsUtils.setRegionEntries(parseItems(data.getJSONArray("region")));
                    StatsUtils.setIspEntries(parseItems(data.getJSONArray("isp")));
                } catch (Exception ignored) {
                }
                return (SourceItem) super.doInBackground();
            }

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
                                item.setName(id);
                                item.setUrl(name);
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

    public static void setPlayType(int playType) {
        if (channelTracker != null) {
            channelTracker.onStateChanged(playType);
        }
        if (streamTracker != null) {
            streamTracker.onStateChanged(playType);
        }
    }

    public static void placeholderE() {}

    public static void onBufferEvent(int bufferType) {
        if (channelTracker != null) {
            channelTracker.onErrorCode(bufferType);
        }
        if (streamTracker != null) {
            streamTracker.onErrorCode(bufferType);
        }
    }

    public static void placeholderF() {}

    public static void onPlayPause() {
        if (channelTracker != null) {
            channelTracker.onStop();
        }
        if (streamTracker != null) {
            streamTracker.onStop();
        }
    }

    public static void placeholderH() {}

    public static void placeholderI() {}

    public static void onLoadStart() {
        if (channelTracker != null) {
            channelTracker.onPause();
        }
        if (streamTracker != null) {
            streamTracker.onPause();
        }
    }

    public static void onPlayFinish() {
        if (channelTracker != null) {
            channelTracker.onResume();
        }
        if (streamTracker != null) {
            streamTracker.onResume();
        }
    }

    public static void placeholderL() {}

    public static void placeholderM() {}

    public static void placeholderN() {}
}
