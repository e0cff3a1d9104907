package com.ralredor.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.wireless.security.UUIDFactory;
import com.ralredor.plugin.analytics.AnalyticsReporter;
import com.ralredor.plugin.analytics.KuyunTrackerBridge;
import com.ralredor.plugin.analytics.miaozhen.MiaozhenTracker;
import com.ralredor.plugin.analytics.miaozhen.splash.SplashAdManager;
import com.ralredor.plugin.analytics.channel.ChannelStatsReporter;
import com.ralredor.plugin.analytics.stats.reason.SwitchReasons;
import com.ralredor.plugin.stream.DecoderConfig;
import com.ralredor.plugin.stream.DecoderController;
import com.ralredor.plugin.stream.DecoderControllerImpl;
import com.ralredor.plugin.stream.PlaybackCallback;
import com.ralredor.plugin.stream.PlaybackController;
import com.ralredor.plugin.stream.PlaybackControllerImpl;
import com.ralredor.plugin.stream.StreamController;
import com.ralredor.plugin.stream.StreamUtils;
import com.ralredor.plugin.model.stream.StreamOuterClass;
import com.belviza.tracker.TrackerAgent;
import com.belviza.util.AppUtil;
import com.belviza.util.FileUtils;
import com.belviza.play.PlaybackStrategy;
import com.belviza.spider.RegionInfo;
import com.belviza.spider.SpiderAgent;
import com.belviza.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Static entry point for the host app's player. Two playback paths share this state. A direct
 * channel URL (currentChannelUrl set) is resolved through the spider and played by reflection on
 * the host player class. A keyed channel (currentChannelUrl null) is driven by the stream
 * controller.
 */
public class LivePlugin {

	static void retryNextStream(int code, int extra) {
		nextStream();
	}
	
	/**
	 * Resolves a URL off the main thread and hands the result to the player on the main thread.
	 * cancelled is checked twice because a newer play request can arrive both during resolving and
	 * before the posted runnable runs.
	 */
	private static class PlayTask implements Runnable {
		private volatile boolean cancelled = false;
		private String url;
		
		@Override
		public void run() {
			final PlayItem item = resolveSource(url);
			if (this.cancelled) {
				Log.i(TAG, "Cancel play");
			} else {
				if (item == null) {
					// A failed P2P source is stopped under the "tvbus-100" id before moving to the
					// next stream.
					if (isP2pUrl(url)) {
						SpiderAgent.stopPlay("tvbus-100");
						AnalyticsReporter.reportEventLabel("tvbus_load_result", "failure");
					}
					LivePlugin.nextStream();
				} else {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (cancelled) {
								return;
							}
							currentSource = item;
							playerType = item.getPlayerType();
							seekPosition = (int)item.getSeekTo();
							playVideo(item.getUrl(), item.getHeaders());
						}
					});
				}
			}
		}
		
		public void cancel() {
			this.cancelled = true;
		}
		
		public void setUrl(String url) {
			this.url = url;
		}
	}
	
	/**
	 * startUp must run before any player call, because appContext, playerClassName and mainHandler
	 * are set only there.
	 */
	private static String playerClassName;
	private static Context appContext;
	private static Class playerClass;
	private static final String TAG = LivePlugin.class.getSimpleName();
	private static Handler mainHandler;
	private static int seekPosition;
	private static int playerType;
	private static String pendingUrl;
	private static String fallbackUrl;
	private static String currentChannelUrl;
	private static volatile long channelStartTime;
	private static volatile PlayItem currentSource;
	private static PlayTask currentTask;
	private static ExecutorService executor = Executors.newCachedThreadPool();	

	/**
	 * Null url and headers are replaced with empty values so the reflected setVideoPath always
	 * gets non-null arguments. The host class is loaded on first use and kept for later calls.
	 */
	private static void playVideo(String url, Map<String, String> headers) {
		try {
			if (url == null) {
				url = "";
			}
			if (headers == null) {
				headers = new HashMap<String, String>();
			}
			if (playerClass == null) {
				playerClass = appContext.getClassLoader().loadClass(playerClassName);
			}
			ReflectUtils.invoke(null, playerClass, "setVideoPath", new Object[] {url, headers});
		} catch (Throwable e) {
			Log.e(TAG, "", e);
		}
	}
	
	private static void seekPlayerTo(int time) {
		try {
			if (playerClass == null) {
				playerClass = appContext.getClassLoader().loadClass(playerClassName);
			}
			ReflectUtils.invoke(null, playerClass, "seekTo", new Object[] {time});
		} catch (Throwable e) {
			Log.e(TAG, "", e);
		}
	}
	
	private static boolean isP2pUrl(String url) {
		return !StringUtils.isBlank(url) && ( url.startsWith("p2p://tb_") || url.startsWith("tvbus://"));
	}
	
	/**
	 * Returns null when the spider gives nothing usable. A JSON reply supplies the URL plus seek,
	 * duration, player type and headers. Any other reply must itself be a URL with a scheme and an
	 * authority.
	 */
	private static PlayItem resolveSource(String url) {
		String result = SpiderAgent.crawl(appContext, url);
		if (!StringUtils.isBlank(result)) {
			if (result.startsWith("{")) {
				try {
					JSONObject json = new JSONObject(result);
					String u = json.optString("url");
					if (!isValidUrl(u)) {
						return null;
					}
					PlayItem item = new PlayItem(u);
					String timeUint = json.optString("timeUint");
					int startTime = json.optInt("seekTo");
					int duration = json.optInt("duration");
					int playerType = json.optInt("playerType");
					// With timeUint "second", positive values become milliseconds, e.g. seekTo 90
					// becomes 90000. Otherwise values are taken as given.
					if ("second".equals(timeUint)) {
						if (startTime > 0) {
							startTime = startTime * 1000;
						}
						if (duration > 0) {
							duration = duration * 1000;
						}
					}
					Map<String, String> headers = new HashMap<String, String>();
					JSONObject jsonHeaders = json.optJSONObject("headers");
					if (jsonHeaders != null) {
						for (Iterator<String> it = jsonHeaders.keys(); it.hasNext();) {
							String key = it.next();
							String value = jsonHeaders.getString(key);
							headers.put(key, value);
						}
					}
					item.setSeekTo(startTime);
					item.setDuration(duration);
					item.setHeaders(headers);
					item.setPlayerType(playerType);
					return item;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (isValidUrl(result)) {
				PlayItem item = new PlayItem(result);
				return item;
			}
		}
		return null;
	}

	private static void startPlayer() {
		try {
			if (playerClass == null) {
				playerClass = appContext.getClassLoader().loadClass(playerClassName);
			}
			ReflectUtils.invoke(null, playerClass, "start", new Object[] {});
		} catch (Throwable e) {
			Log.e(TAG, "", e);
		}
	}
	
	private static void togglePlayerInternal(int playerType) {
		try {
			if (playerClass == null) {
				playerClass = appContext.getClassLoader().loadClass(playerClassName);
			}
			ReflectUtils.invoke(null, playerClass, "togglePlayer", new Object[] {});
		} catch (Throwable e) {
			Log.e(TAG, "", e);
		}
	}
	
	private static void pausePlayer() {
		try {
			if (playerClass == null) {
				playerClass = appContext.getClassLoader().loadClass(playerClassName);
			}
			ReflectUtils.invoke(null, playerClass, "pause", new Object[] {});
		} catch (Throwable e) {
			Log.e(TAG, "", e);
		}
	}

	/**
	 * Cancels any pending resolve so only the latest request can reach the player. A cancelled
	 * task still finishes resolving, but its result is dropped.
	 */
	private static void playSource(String url) {
		if (currentTask != null) {
			currentTask.cancel();
		}
		currentTask = new PlayTask();
		currentTask.setUrl(url);
		executor.submit(currentTask);
	}
	
	private static void stopPlayer() {
		try {
			if (playerClass == null) {
				playerClass = appContext.getClassLoader().loadClass(playerClassName);
			}
			ReflectUtils.invoke(null, playerClass, "stopPlayback", new Object[] {});
		} catch (Throwable e) {
			Log.e(TAG, "", e);
		}
	}
	
	private static boolean isValidUrl(String url) {
		if (!StringUtils.isBlank(url)) {
			try {
				Uri uri = Uri.parse(url);
				String scheme = uri.getScheme();
				String host = uri.getAuthority();
				return !StringUtils.isBlank(scheme) && !StringUtils.isBlank(host);
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Always reports a manual source switch, even when reached from an error path. Keyed channels
	 * switch through the stream controller, while direct URLs ask the host player to advance.
	 * Always returns 0.
	 */
	public static int nextStream() {
		TrackerAgent.getInstance().reportStreamSwitch(SwitchReasons.USER_MANUAL_SOURCE);
		if (currentChannelUrl == null) {
			streamController.nextStream();
			return 0;
		}
		try {
			if (playerClass == null) {
				playerClass = appContext.getClassLoader().loadClass(playerClassName);
			}
			ReflectUtils.invoke(null, playerClass, "nextStream", new Object[] {});
		} catch (Throwable e) {
			Log.e(TAG, "", e);
		}
		return 0;
	}

	private static void nextChannel() {
		try {
			if (playerClass == null) {
				playerClass = appContext.getClassLoader().loadClass(playerClassName);
			}
			ReflectUtils.invoke(null, playerClass, "nextChannel", new Object[] {});
		} catch (Throwable e) {
			Log.e(TAG, "", e);
		}
	}

    /**
     * channelName and tvbusUrl are not used. The start time is recorded only for P2P URLs and
     * feeds the load-time and failure reports. The previous P2P URL is stopped before
     * currentChannelUrl is replaced, so this check reads the old value.
     */
    public static void playChannel(String channelName, String tvbusUrl, String playUrl) {
        if (isP2pUrl(playUrl)) {
            channelStartTime = System.currentTimeMillis();
            AnalyticsReporter.reportEvent("tvbus_account");
        }
        if (isP2pUrl(currentChannelUrl)) {
            SpiderAgent.stopPlay(currentChannelUrl);
        }
        stopAllPlayback();
        streamInfo = null;
        currentChannelUrl = playUrl;
        playSource(playUrl);
    }

/**
     * Enables or disables debug mode of the spider agent.
     */
    public static void setDebug(boolean isDebug) {
        SpiderAgent.setDebug(isDebug);
    }

    /**
     * Obtains the logical area ID.
     * <p>
     * 获取逻辑区域的Id
     *
     * @return the ID of the logical region
     */
    public static String getRegionID() {
        return RegionInfo.getRegionId();
    }

    /**
     * Obtains the ISP ID of the client.
     * <p>
     * 获取当前客户端的运营商id
     *
     * @return the detected ISP ID
     */
    public static String getISPId() {
        return RegionInfo.getIspId();
    }

    /**
     * Obtains the ISP of the client.
     * <p>
     * 获取客户端所属运营商信息
     *
     * @return the corresponding ISP of the client
     */
    public static String getISP() {
        return RegionInfo.getIsp();
    }

    /**
     * Obtains the IP of the client.
     * <p>
     * 获取当前客户端的 IP
     *
     * @return the detected IP of the client
     * IP
     */
    public static String getIP() {
        return RegionInfo.getIp();
    }

    public static String getGeo() {
        return RegionInfo.getGeo();
    }

    public static String getRemote() {
        return RegionInfo.getRemote();
    }

    /**
     * Returns "" when no params were ever set, but null for an unknown key.
     */
    public static String getParam(String key) {
        String str = "";
        if (extraParams == null) return str;
        str = extraParams.get(key);
        return str;
    }

    public static void addParams(String key, String val) {
        if (TextUtils.isEmpty(key)) return;
        if (extraParams == null) extraParams = new HashMap<String, String>();
        extraParams.put(key, val);
    }

    /**
     * Returns -1 until the region info holds a server time offset.
     */
    public static long getServerTime() {
        if (RegionInfo.hasTimeOffset()) {
            return RegionInfo.getTimeOffset() + System.currentTimeMillis();
        } else {
            return -1;
        }
    }


    /**
     * True only when all five device checks report a mobile device.
     */
    public static boolean checkIsMobile(Context context) {
        return (AppUtil.isSimMobile(context) && AppUtil.isSensorsMobile(context) && AppUtil.isBatteryMobile(context) && AppUtil.isUiModeMobile(context) && AppUtil.isEthMacMobile());
    }


    private static String channelKey;
    private static Map<String, String> trackParams = new HashMap<String, String>();
    private static Map<String, String> extraParams;
    private static SharedPreferences playPrefs;

    private static final String PREFS_NAME = "PLAY";
    private static final String KEY_PLAY_TYPE = "play_type";
    private static final String KEY_PLAY_TYPE_TIME = "play_type_time";

    private static final String LOG_TAG = "StreamController";

    /**
     * Always false, so playback starts in onPrepared and the rendering-start branch in onInfo
     * never starts it.
     */
    private static boolean shouldDelayPlay() {
        return false;
    }

    // Tells the event logger which decoder was chosen (0 is the hard decoder)
    private static void switchDecoderMode(int decode) {
        if (decode == DecoderConfig.DECODER_HARD) {
            PlayerEventLogger.onHardDecoder();
        } else {
            PlayerEventLogger.onSoftDecoder();
        }
    }

    public static void clearPlayData() {
    }

    public static void clearDefaultDecode() {
        decoderController.clearDefaultDecoder();
    }

    public static void clearChannelDecode() {
        decoderController.clearChannelDecoder();
    }

    public static boolean haveChannelDecoder() {
        if (decoderController != null) return decoderController.hasChannelDecoder();

        return false;
    }

    private static PlayRetryController completionHandler;
    private static LoadingHandler loadingHandler;
    private static BufferHandler bufferHandler;
    private static DecoderSwitchController errorHandler;

    /**
     * The retry controller is used only for keyed channels.
     */
    public static void onCompletion() {

        Log.d(LOG_TAG, "onCompletion");
        loadingHandler.cancel();
        bufferHandler.cancel();

        if (currentChannelUrl == null) {
            completionHandler.onCompletion();
        }

        TrackerAgent.getInstance().onCompletion();
    }

    public static boolean onError(int code, int extra) {
        Log.d(LOG_TAG, "onError:" + code + ":" + extra);
        loadingHandler.cancel();
        bufferHandler.cancel();
        if (isP2pUrl(currentChannelUrl)) {
            // Under 30 seconds since the channel started counts as a load failure, otherwise as a
            // buffering failure. The P2P play id is "tvbus-" plus extra. The exception is code
            // -20000 with extra 700, which maps to "tvbus-100".
            int secondsUsed = (int)((System.currentTimeMillis() - channelStartTime) / 1000);
            if (secondsUsed < 30) {
                AnalyticsReporter.reportEventLabel("tvbus_load_result", "failure");
            } else {
                AnalyticsReporter.reportEventLabel("tvbus_load_result", "buffer");
            }
            if (code == -20000) {
                if (extra == 700) {
                    SpiderAgent.stopPlay("tvbus-100");
                } else {
                    SpiderAgent.stopPlay("tvbus-" + extra);
                }
            } else {
                SpiderAgent.stopPlay("tvbus-" + extra);
            }
            
            Map<String, String> map = new HashMap<String, String>();
            map.put("isp", SpiderAgent.getISP());
            map.put("region", SpiderAgent.getRegionID());
            map.put("reason", code + "-" + extra);
            AnalyticsReporter.reportEventMap("tvbus_failure_reason", map);
        }
        // Direct URLs move to the next stream, while keyed channels let the decoder switch
        // controller decide. Always returns true, so the error counts as handled.
        if (currentChannelUrl != null) {
            nextStream();
        } else {
            errorHandler.onError(code, extra);
        }

        TrackerAgent.getInstance().onError(code, extra);

        return true;
    }

    private static final int MODE_DEFAULT = 0;
    private static final int MODE_ALTERNATE = 1;

    private static PlaybackController streamController;
    private static DecoderController decoderController;

    /**
     * Always returns true, so every info event counts as handled.
     */
    public static boolean onInfo(int what, int extra) {
        Log.d(LOG_TAG, "onInfo:" + what + ":" + extra);

        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                bufferHandler.start();
                PlayerEventLogger.onBufferingStart();
                TrackerAgent.getInstance().onBufferingStart();
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                bufferHandler.cancel();
                PlayerEventLogger.onBufferingEnd();
                TrackerAgent.getInstance().onBufferingEnd();
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                if (shouldDelayPlay()) {
                    startPlayback();
                }
                break;
        }

        return true;
    }

    public static void onBufferingUpdate(int percent) {
    }

    private static StreamInfo streamInfo;
    // -1 until a media codec mode has been applied
    private static int mediaCodecType = -1;

    private static String currentStreamUrl;
    private static String currentSourceName;

    private static long lastPreparedTime = 0;
    private static int sameUrlCount;
    private static int preparedCount;

    /**
     * A seek happens only for a position set by a resolved direct source; playChannel(key) and
     * playTimeShiftChannel reset it to 0. Load time is reported only when under 10 seconds, e.g. a
     * start 7.4 s ago reports 7.
     */
    public static void onPrepared() {
        Log.d(LOG_TAG, "onPrepared");
        preparedCount++;

        lastPreparedTime = SystemClock.uptimeMillis();

        if (!shouldDelayPlay()) {
            Log.d(LOG_TAG, "prepared play");
            startPlayback();
        }
        if (streamInfo != null && streamInfo.getDuration() > 0 && streamInfo.getOffset() > 0) {
            PlayerEventLogger.setStartOffset((int) streamInfo.getOffset());
        }
        if (playerType != -1 && seekPosition > 0) {
            seekPlayerTo(seekPosition);
        }
        if (isP2pUrl(currentChannelUrl)) {
            AnalyticsReporter.reportEventLabel("tvbus_load_result", "success");
            if (channelStartTime > 0) {
                int secondsUsed = (int)((System.currentTimeMillis() - channelStartTime) / 1000L);
                if (secondsUsed < 10) {
                    AnalyticsReporter.reportEventValue("tvbus_load_time", secondsUsed);
                }
            }
        }
    }

    /**
     * The hard or soft tracker report is sent only for keyed channels.
     */
    private static void startPlayback() {
        PlayerEventLogger.onPlayStart();
        bufferHandler.cancel();
        loadingHandler.cancel();
        loadingHandler.resetCount();
        if (currentChannelUrl == null) {
            TrackerAgent.getInstance().onPlayStart(decoderController.getActiveDecoder() == DecoderConfig.DECODER_HARD ? "hard" : "soft");
        }
    }

    public static void resume() {
        if (currentChannelUrl != null) {
            playSource(currentChannelUrl);
        } else {
            restartPlay();
        }
    }

    public static void restartPlay() {
        streamController.restart(getDecoderType());
    }

    public static void loadChannel(String key) {
        streamController.loadChannel(key);
    }

    /**
     * Clearing the direct URL state and cancelling any pending resolve moves player callbacks onto
     * the keyed-channel path before the stream controller starts.
     */
    public static void playTimeShiftChannel(String key, long timestamp) {
        currentChannelUrl = null;
        currentSource = null;
        seekPosition = 0;
        if (currentTask != null) {
            currentTask.cancel();
        }
        reportPlayStart(key);
        decoderController.setChannel(key);
        streamController.playTimeShiftChannel(key, timestamp);
    }

    public static void playChannel(String key) {
        currentChannelUrl = null;
        currentSource = null;
        seekPosition = 0;
        if (currentTask != null) {
            currentTask.cancel();
        }
        reportPlayStart(key);
        decoderController.setChannel(key);
        streamController.playChannel(key);
    }

    /**
     * A missing or non-numeric "startModel" throws, which skips both reports. The fields keep ""
     * only when trackParams is null.
     */
    private static void reportPlayStart(String channelKey) {
        try {
            String channelNum = "";
            String categoryName = "";
            String channelName = "";
            String channelArea = "";
            String channelTag = "";
            String categoryType = "";
            int startModel = 0;
            if (trackParams != null) {
                startModel = Integer.parseInt(trackParams.get("startModel"));
                channelNum = trackParams.get("channelNum");
                categoryName = trackParams.get("categoryName");
                channelName = trackParams.get("channelName");
                channelArea = trackParams.get("channelArea");
                channelTag = trackParams.get("channelTag");
                categoryType = trackParams.get("categoryType");
            }
            ChannelStatsReporter.reportChannel(channelName, startModel, channelTag);
            TrackerAgent.getInstance().onChannelPlay(channelKey, channelNum, channelArea, categoryName, startModel, categoryType, channelTag);
        } catch (Exception ignore) {

        }
    }

    private static volatile long playStartTime;

    /**
     * Saves the specified decoder mode for the current channel.
     *
     * @param decode: Decoder mode
     */
    public static void saveChannelDecoder(int decode) {
        if (decoderController != null) decoderController.saveChannelDecoder(channelKey, decode);
    }

    /**
     * Save default decode value
     *
     * @param decode
     */
    public static void saveDefaultDecoder(int decode) {
        if (decoderController != null) decoderController.saveDefaultDecoder(decode);
    }

    public static int getDecoderType() {
        return decoderController.getDecoderType();
    }

    public static int getDefaultDecoder() {
        return decoderController.getDefaultDecoder();
    }

    public static int getCurrentDecoder() {
        return getDecoderType();
    }

    /**
     * Keyed channels restart only when the active decoder actually changed. Direct URLs always
     * tell the host player to switch, then replay the resolved source, or resolve again if none
     * has resolved yet.
     */
    public static void toggleHardPlayer() {
        int old = decoderController.getActiveDecoder();
        decoderController.toggleHard();
        if (currentChannelUrl == null && old != decoderController.getActiveDecoder()) {
            TrackerAgent.getInstance().reportDecoderSwitch("", SwitchReasons.USER_MANUAL_DECODER);
            restartWithDecoder();
        }
        try {
            if (playerClass == null) {
                playerClass = appContext.getClassLoader().loadClass(playerClassName);
            }
            ReflectUtils.invoke(null, playerClass, "useHardPlayer", new Object[] {});
        } catch (Throwable e) {
            Log.e(TAG, "", e);
        }
        if (currentChannelUrl == null) {
            return;
        }
        if (currentSource != null) {
            playVideo(currentSource.getUrl(), currentSource.getHeaders());
        } else {
            playSource(currentChannelUrl);
        }
    }


    public static void toggleSoftPlayer() {
        int old = decoderController.getActiveDecoder();
        decoderController.toggleSoft();
        if (currentChannelUrl == null && old != decoderController.getActiveDecoder()) {
            TrackerAgent.getInstance().reportDecoderSwitch("", SwitchReasons.USER_MANUAL_DECODER);
            restartWithDecoder();
        }
        try {
            if (playerClass == null) {
                playerClass = appContext.getClassLoader().loadClass(playerClassName);
            }
            ReflectUtils.invoke(null, playerClass, "useSoftPlayer", new Object[] {});
        } catch (Throwable e) {
            Log.e(TAG, "", e);
        }
        if (currentChannelUrl == null) {
            return;
        }
        if (currentSource != null) {
            playVideo(currentSource.getUrl(), currentSource.getHeaders());
        } else {
            playSource(currentChannelUrl);
        }
    }

    public static void toggleAnotherDecoder() {
        decoderController.toggleAnother();
        restartWithDecoder();
    }


    /**
     * Unlike the hard and soft toggles, this never notifies the host player. It restarts on any
     * decoder change, whichever path is playing.
     */
    public static void toggleIntelligentPlayer() {
        int old = decoderController.getActiveDecoder();
        decoderController.toggleIntelligent();
        if (old != decoderController.getActiveDecoder()) {
            TrackerAgent.getInstance().reportDecoderSwitch("", SwitchReasons.USER_MANUAL_DECODER);
            restartWithDecoder();
        }
    }

    private static void restartWithDecoder() {
        int decode = decoderController.getActiveDecoder();
        streamController.restart(decode);
    }

    /**
     * All steps share one try, so an exception silently skips the remaining steps.
     */
    private static void stopAllPlayback() {
        try {
            PlayerEventLogger.onStop();
            streamController.stop();
            loadingHandler.cancel();
            bufferHandler.cancel();
            SpiderAgent.stopPlay(currentStreamUrl);
            TrackerAgent.getInstance().onPlayStop();

        } catch (Exception ignore) {

        }

    }

    public static void stopPlay() {
        ChannelStatsReporter.leaveLiveTv();
        if (currentTask != null) {
            currentTask.cancel();
        }

        stopAllPlayback();
    }

    public static void stopChannel() {
        TrackerAgent.getInstance().onChannelStop();

        streamController.stopChannel();
        if (currentChannelUrl != null) {
            SpiderAgent.stopPlay(currentChannelUrl);
        }
    }

    public static byte[] getStreams(Context context, String channelKey) {
        return StreamUtils.fetchStreamBytes(context, channelKey);
    }

    /**
     * Replaces the current streams with the given custom urls.
     * <p>
     * 设置自定义的流链接
     */
    public static void setCustomChannelStreams(Map<String, List<String>> streamsMap) {
        // Only the "url" list is used, and empty entries are dropped. A missing or empty list
        // leaves the current streams unchanged.
        if (streamsMap == null || streamsMap.isEmpty()) {
            return;
        }

        List<String> customUrls = streamsMap.get("url");
        if (customUrls != null && !customUrls.isEmpty()) {
            List<StreamOuterClass.Stream> streamList = new ArrayList<>();

            for (String url : customUrls) {
                if (!TextUtils.isEmpty(url)) {
                    streamList.add(StreamOuterClass.Stream.newBuilder()
                            .setUrl(url)
                            .build());
                }
            }

            streamController.setCustomStreams(streamList);
        }
    }

    private static int streamSwitchCount = 0;

    /**
     * 前一线路链接
     *
     * @return
     */
    public static int preStream() {
        TrackerAgent.getInstance().reportStreamSwitch(SwitchReasons.USER_MANUAL_SOURCE);

        streamController.preStream();
        return 0;
    }

    /**
     * Selects a stream URL based on the specified index.
     * <p>
     * 根据索引选择具体的 stream url
     *
     * @param index
     * @return
     */
    public static int changeStreamByIndex(int index) {
        TrackerAgent.getInstance().reportStreamSwitch(SwitchReasons.USER_MANUAL_SOURCE);

        return streamController.changeStreamByIndex(index);
    }

    public static Map<String, List<String>> getCurrentShifts() {
        return streamController.getCurrentShifts();
    }

    /**
     * Fetches all stream URLs.
     * <p>
     * 获取所有的流链接
     *
     * @return
     */
    public static Map<String, List<String>> getCurrentStreams() {
        return streamController.getCurrentStreams();
    }

    /**
     * Obtains the index of the currently playing stream.
     * <p>
     * 获取当前播放流链接的索引
     *
     * @return
     */
    public static int getCurrentStreamIndex() {
        return streamController.getCurrentStreamIndex();
    }

    public static void shutDown() {
        ChannelStatsReporter.stop();
        TrackerAgent.getInstance().shutDown();
        SpiderAgent.stopService();
    }

    /**
     * Reports the error and switches to the next stream.
     * <p>
     *
     * @param what
     * @param extra
     */
    public static void handleError(int what, int extra) {
        // Code -20000 carries its reason in extra. 400, 500, 700 and 900 map to specific switch
        // reasons; anything else counts as a play error.
        Log.i(LOG_TAG, "handleError:" + what + ":" + extra);

        try {
            if (what == -20000) {
                if (extra == 400) {
                    negativeNextStream(SwitchReasons.FREQUENT_STUTTER_SOURCE); //stallCheck
                } else if (extra == 500) {
                    negativeNextStream(SwitchReasons.STUTTER_TIMEOUT_SOURCE); //buffTimeOut
                } else if (extra == 700) {
                    negativeNextStream(SwitchReasons.LOAD_TIMEOUT_SOURCE);//preparedTimeOut
                } else if (extra == 900) {
                    negativeNextStream(SwitchReasons.PLAY_COMPLETE_SOURCE);
                } else {
                    negativeNextStream(SwitchReasons.PLAY_ERROR_SOURCE);
                }
            } else {
                negativeNextStream(SwitchReasons.PLAY_ERROR_SOURCE);
            }
        } catch (Exception ignore) {

        }
    }

    public static int negativeNextStream(int from) {
        TrackerAgent.getInstance().reportStreamSwitch(from);

        streamController.negativeNextStream();
        return 0;
    }

    /**
     * Obtains the list of DNS servers.
     * <p>
     * 获取 dns servers 列表
     */
    public static String[] getDNSArray() {
        return new String[]{"180.76.76.76:80", "119.29.29.29:80", "182.254.116.116:80", "8.8.8.8:53"};
    }

    public static String getCacheOffline(String path) {
        try {
            File file = new File(path);
            String content = FileUtils.readText(file);
            if (!TextUtils.isEmpty(content) && content.contains("programActiveTime")) {
                return content;
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "", ex);
        }

        return "";
    }

    public static void showSplashAd(String channelName, int networkproviderId, Map<String, String> advertisementMap) {
        if (networkproviderId == 1) {
            String advId = "";
            String openId = "";
            if (advertisementMap != null && !advertisementMap.isEmpty()) {
                advId = advertisementMap.get("k");
                openId = advertisementMap.get("p");
            }
            MiaozhenTracker.reportEvent(appContext, advId, openId);
        }
    }

    public static String crawl(Context context, String url) {
        return SpiderAgent.crawl(context, url);
    }

    public static void stopCrawl(String url) {
        SpiderAgent.stopPlay(url);
    }

    public static String signUrl(Context context, String url, Map map) {
        return SpiderAgent.signUrl(context, url, map);
    }

    public static void startUp(Context context, String hostPlayerClass) {
        appContext = context;
        playerClassName = hostPlayerClass;
        mainHandler = new Handler(Looper.getMainLooper());
        playPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SpiderAgent.startService(context, null);

        // Build time plus OS release identifies the firmware. When it differs from the stored
        // value, the saved play type is cleared.
        String type = Build.TIME + "_" + Build.VERSION.RELEASE;
        String oldType = playPrefs.getString(KEY_PLAY_TYPE_TIME, "");
        if (!type.equals(oldType)) {
            playPrefs.edit().remove(KEY_PLAY_TYPE).apply();
            playPrefs.edit().remove(KEY_PLAY_TYPE_TIME).apply();
        }

        // With an empty host player class, setup stops here and the controllers stay null, so
        // later playback calls fail.
        if (TextUtils.isEmpty(hostPlayerClass)) return;

        AnalyticsReporter.init(context);
        SplashAdManager.checkAndShowSplashAd(context);

        try {
            PlayerEventLogger.init(context, hostPlayerClass);
            String packageName = context.getPackageName();
            // The three listed packages skip initExtras.
            if ("com.ralredor.tvlive".equals(packageName)) {
            } else if ("com.fengyun.live".equals(packageName)) {
            } else if ("com.xiaojie.tv".equals(packageName)) {
            } else {
                PlayerEventLogger.initExtras(context);
            }
        } catch (Exception ignore) {

        }

        initController(context, hostPlayerClass);
    }

    private static void initController(Context context, String hostPlayerClass) {
        KuyunTrackerBridge.initialize(context);

        TrackerAgent.getInstance().init(context, UUIDFactory.getUuid(context));
        AppUtil.applyAreaSwitchConfig(context);

        completionHandler = new PlayRetryController();
        loadingHandler = new LoadingHandler();
        bufferHandler = new BufferHandler();
        errorHandler = new DecoderSwitchController();

        decoderController = new DecoderControllerImpl(appContext);

        streamController = new PlaybackControllerImpl(appContext, new PlaybackCallback() {
            @Override
            public void onLoadStart() {
                PlayerEventLogger.onLoadStart();
            }

            @Override
            public void onSource(String sourceName) {
                PlayerEventLogger.onSourceChanged();
            }

            @Override
            public void onLiveUrl(String liveUrl) {
                PlayerEventLogger.onLiveUrlChanged();
            }

            @Override
            public void onName(String name) {
                PlayerEventLogger.onNameChanged();
            }

            @Override
            public void onStreamInfo(StreamInfo info) {
                streamInfo = info;
                decoderController.selectDecoder(streamInfo.getChannelId(), streamInfo.getUrl());

                int decoderType = decoderController.getActiveDecoder();

                switchDecoderMode(decoderType);

                Log.d(LOG_TAG, "player:" + decoderType);

                // mediaCodecType is updated and logged only for the soft decoder, and only when it
                // differs from the last value.
                if (decoderType == DecoderConfig.DECODER_SOFT) {
                    int newMediaCodecType = PlaybackStrategy.mediaCodecCompat(streamInfo.getUrl());
                    if (newMediaCodecType != mediaCodecType) {
                        mediaCodecType = newMediaCodecType;
                        Log.d(LOG_TAG, "mediaCodec:" + mediaCodecType);
                        PlayerEventLogger.setMediaCodec(mediaCodecType);
                    }
                }
                PlayerEventLogger.setStream(streamInfo.getUrl(), streamInfo.getExtras());
                TrackerAgent.getInstance().onDecoderSelected(decoderController.getActiveDecoder() == DecoderConfig.DECODER_HARD ? "hard" : "soft");
            }

            @Override
            public void onStreamUrl(String url, String name) {
                // sameUrlCount counts consecutive loads of the same URL. A new URL resets it and
                // the loading retry count. Every load restarts the load timeout for that URL.
                if (!TextUtils.isEmpty(currentStreamUrl) && currentStreamUrl.equals(url)) {
                    sameUrlCount += 1;
                } else {
                    sameUrlCount = 0;
                    loadingHandler.resetCount();
                }
                currentStreamUrl = url;
                currentSourceName = name;

                long timeOutMs = PlayTimeouts.getLoadTimeout(currentStreamUrl);
                loadingHandler.start(timeOutMs);
                TrackerAgent.getInstance().onStreamLoad(currentSourceName, currentStreamUrl, streamController.getCurrentStreamIndex(), StreamController.getCycleCount(), sameUrlCount);
            }

            @Override
            public void onParseFail() {
                Log.d(LOG_TAG, "onParseFail");
                negativeNextStream(SwitchReasons.COMPUTE_URL_SOURCE);

                TrackerAgent.getInstance().onParseFail();
            }

            @Override
            public void onStop() {
                stopAllPlayback();
            }

            @Override
            public void onVideoParams(Map<String, String> videoMap) {
                PlayerEventLogger.setVideoParams(videoMap);
            }

            @Override
            public void onChannelKey(String channelKey) {
                LivePlugin.channelKey = channelKey;
            }
        });
    }


    public static void setTrackParams(Map<String, String> trackParams) {
        // The contents are replaced rather than the map itself. A null argument throws from
        // putAll.
        if (LivePlugin.trackParams == null) {
            LivePlugin.trackParams = new HashMap<String, String>();
        }
        LivePlugin.trackParams.clear();
        LivePlugin.trackParams.putAll(trackParams);
    }

    public static void initParams(Map<String, String> params) {
        if (params != null) {
            // The first map passed in is kept by reference, so later params are merged into the
            // caller's map. The tracker is initialised again because the UUID may now come from
            // the "uuid" param.
            if (extraParams != null) {
                extraParams.putAll(params);
            } else {
                extraParams = params;
            }

            TrackerAgent.getInstance().init(appContext, UUIDFactory.getUuid(appContext));
        }
    }
}
