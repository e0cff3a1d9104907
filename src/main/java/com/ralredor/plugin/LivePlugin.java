package com.ralredor.plugin;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralredor.plugin.analytics.AnalyticsReporter;
import com.belviza.spider.SpiderAgent;
import com.belviza.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class LivePlugin {

	static void retryNextStream(int code, int extra) {
		nextStream();
	}
	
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
					if (isP2pUrl(url)) {
						SpiderAgent.stopPlay("tvbus-100");
						AnalyticsReporter.reportEventLabel("tvbus_load_result", "failure");
					}
					LivePlugin.nextStream();
				} else {
					currentSource = item;
					playerType = (int)item.getPlayerType();
					seekPosition = (int)item.getSeekTo();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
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
	
	private static String playerClassName;
	private static Class playerClass;
	private static final String TAG = LivePlugin.class.getSimpleName();
	private static Context appContext;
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

	private static StatsReporter statsReporter;
	private static PlayerController playerController;
	private static BufferMonitor bufferMonitor;
	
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
			ReflectUtils.invoke(null, playerClass, "seekTo", new Object[] {int.class});
		} catch (Throwable e) {
			Log.e(TAG, "", e);
		}
	}
	
	private static boolean isP2pUrl(String url) {
		return !StringUtils.isBlank(url) && ( url.startsWith("p2p://tb_") || url.startsWith("tvbus://"));
	}
	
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
					if ("second".equals(timeUint)) {
						if (startTime > 0) {
							startTime = startTime * 1000;
						}
						if (duration > 0) {
							duration = duration * 1000;
						}
					}
					Map<String, String> headers = new HashMap<String, String>();
					JSONObject jsonHeaders = json.getJSONObject("headers");
					for (Iterator<String> it = jsonHeaders.keys(); it.hasNext();) {
						String key = it.next();
						String value = jsonHeaders.getString(key);
						headers.put(key, value);
					}
					item.setSeekTo((long) startTime);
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
	
	private static void nextStream() {
		try {
			if (playerClass == null) {
				playerClass = appContext.getClassLoader().loadClass(playerClassName);
			}
			ReflectUtils.invoke(null, playerClass, "nextStream", new Object[] {});
		} catch (Throwable e) {
			Log.e(TAG, "", e);
		}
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
	
	public static void onBufferingUpdate(int percent) {
	}

	public static void onCompletion() {
		playerController.reset();
		statsReporter.onCompletion();
	}

	public static boolean onError(int code, int extra) {
		playerController.reset();
		if (isP2pUrl(currentChannelUrl)) {
			int csu = (int)((System.currentTimeMillis() - channelStartTime) / 1000);
			if (csu < 30) {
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
		nextStream();
		return true;
	}

	public static boolean onInfo(int code, int extra) {
		switch (code) {
		case 701: // buffering started
			bufferMonitor.onBufferingStart();
			break;
		case 702: // buffering ended
			bufferMonitor.onBufferingEnd();
			break;
		}
		return true;
	}

	public static void onPrepared() {
		playerController.reset();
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

	public static void playChannel(String channelName, String tvbusUrl, String playUrl) {
		if (isP2pUrl(playUrl)) {
			channelStartTime = System.currentTimeMillis();
			AnalyticsReporter.reportEvent("tvbus_account");
		}
		if (isP2pUrl(currentChannelUrl)) {
			SpiderAgent.stopPlay(currentChannelUrl);
		}
		currentChannelUrl = playUrl;
		playSource(playUrl);
	}

	public static void resume() {
		playSource(currentChannelUrl);
	}

	public static void shutDown() {
		SpiderAgent.stopService();
	}

	public static String signUrl(Context context, String channelName, Map headers) {
		return SpiderAgent.signUrl(context, channelName, headers);
	}

	public static void startUp(Context context, String playerClassName) {
		appContext = context;
		LivePlugin.playerClassName = playerClassName;
		
		statsReporter = new StatsReporter();
		playerController = new PlayerController();
		bufferMonitor = new BufferMonitor();
		
		mainHandler = new Handler(Looper.getMainLooper());
		SpiderAgent.startService(context, null);
	}

	public static void stopChannel() {
		SpiderAgent.stopPlay(currentChannelUrl);
	}

	public static void toggleHardPlayer() {
		try {
			if (playerClass == null) {
				playerClass = appContext.getClassLoader().loadClass(playerClassName);
			}
			ReflectUtils.invoke(null, playerClass, "useHardPlayer", new Object[] {});
		} catch (Throwable e) {
			Log.e(TAG, "", e);
		}
		if (currentSource != null) {
			playVideo(currentSource.getUrl(), currentSource.getHeaders());
		} else {
			playSource(currentChannelUrl);
		}
	}
	
	public static void toggleSoftPlayer() {
		try {
			if (playerClass == null) {
				playerClass = appContext.getClassLoader().loadClass(playerClassName);
			}
			ReflectUtils.invoke(null, playerClass, "useSoftPlayer", new Object[] {});
		} catch (Throwable e) {
			Log.e(TAG, "", e);
		}
		if (currentSource != null) {
			playVideo(currentSource.getUrl(), currentSource.getHeaders());
		} else {
			playSource(currentChannelUrl);
		}
	}

}
