/*
 * Decides at app start whether the current splash ad should be reported to the tracker.
 * checkAndShowSplashAd exits on host builds above set version codes; otherwise it works on a
 * background thread. There it checks that the first configured boot-ad source is "tvlive", then
 * findActiveAd loads the ads from the saved file. findActiveAd keeps ads whose hashCode appears in
 * the downloaded-ads preference set and returns the first whose time window contains the
 * offset-adjusted current time. If that ad's name begins with the expected prefix, the event goes
 * to both AnalyticsReporter and MiaozhenTracker.
 */
package com.ralredor.plugin.analytics.miaozhen.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.ralredor.plugin.analytics.AnalyticsReporter;
import com.ralredor.plugin.analytics.miaozhen.MiaozhenTracker;
import com.belviza.util.AppUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashAdManager {
	public static final String LOG_TAG = "SplashAdInfo";
	public static final String DOWNLOAD_AD_PREF = "DOWNLOAD_START_AD";
	public static final String LIVE_CONFIG_PREF = "LIVE_CONFIG";

	private static final String START_AD_KEY_PREF = "START_AD_KEY";
	private static final String AD_DATA_FILE_NAME = "launcher_ad.data";

	private static final String TIME_DIFF_KEY = "time_diff";

	/**
	 * 检查当前开机广告，若为秒针广告则上报监测
	 */
	public static void checkAndShowSplashAd(final Context context) {
		// A null context ends the call before any thread starts.
		if (context == null) {
			return;
		}
		String packageName = AppUtil.getPackageName(context);
		int versionCode = AppUtil.getVersionCode(context);
		// Builds above these version codes return here. Each threshold is one higher than its
		// counterpart in KuyunTrackerBridge.isSupportedVersion.
		if ("com.belviza.tvlive2".equals(packageName) && versionCode > 244 ||
				"com.ralredor.newlive".equals(packageName) && versionCode > 343 ||
				"com.belviza.tvlive2.beta".equals(packageName) && versionCode > 159) {
			return;
		}

		// File and preference reads happen off the calling thread, and any exception inside the
		// thread is dropped.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The source check runs twice, once for this log and once for the branch
					// below.
					Log.i(LOG_TAG, "isTvlive:" + isBootAdFromTvlive(context));
					if (isBootAdFromTvlive(context)) {
						SplashAdInfo adInfo = findActiveAd(context);
						Log.i(LOG_TAG, "adInfo name:" + ( (adInfo == null) ? "" : adInfo.getAdName()));
						if (adInfo !=  null && !TextUtils.isEmpty(adInfo.getAdName()) && adInfo.getAdName().startsWith("秒针")) {
							AnalyticsReporter.reportEvent("miaozhen");
							// These two ids fill the k and p slots of the tracking URL.
							MiaozhenTracker.reportEvent(context, "6010198", "BcQ");
						}
					}
				} catch (Exception e) {
				}
			}
		});

		thread.start();
	}

	/**
	 * Returns null when the file does not exist. Lines are joined without line breaks. An
	 * IOException reaches the caller after both readers are closed.
	 */
	protected static String readAdDataFile(Context context) throws IOException {
		String data = null;
		File file = new File(getAdDataFilePath(context));
		if (file.exists()) {
			FileReader fileReader = null;
			BufferedReader reader = null;
			try {
				fileReader = new FileReader(file);
				reader = new BufferedReader(fileReader);
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				data = builder.toString();
			} finally {
				if (reader != null) {
					reader.close();
				}
				if (fileReader != null) {
					fileReader.close();
				}
			}
		}

		return data;
	}

	private static boolean isBootAdFromTvlive(Context context) {
		boolean result = false;
		String BOOT_AD_PREF = "BOOT_AD_CONFIG";
		String BOOT_AD_LIST_FROM_SOURCE = "boot_ad_list_from";
		// The preference holds a comma-separated source list, and only its first entry counts:
		// "tvlive,other" gives true, while "other,tvlive" or an empty value gives false.
		String adList = context.getSharedPreferences(BOOT_AD_PREF, Context.MODE_PRIVATE).getString(BOOT_AD_LIST_FROM_SOURCE, "");
		if (!TextUtils.isEmpty(adList)) {
			String[] pictureAdSources = adList.split(",");
			ArrayList<String> sourceList = new ArrayList<String>(Arrays.asList(pictureAdSources));
			if (sourceList.size() >= 1 && "tvlive".equals(sourceList.get(0))) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Returns null when the file is missing or empty, when the startup array is empty, or when
	 * reading or parsing fails before the list is created, including a missing "startup" key.
	 * Absent fields default to 0 or "" through the opt getters.
	 */
	private static List<SplashAdInfo> parseStartupAds(Context context) {
		List<SplashAdInfo> resultSplashAds = null;
		try {
			String data = readAdDataFile(context);
			if (!TextUtils.isEmpty(data)) {
				JSONObject rootObject = new JSONObject(data);
				if (rootObject != null) {
					JSONArray jsonArray = rootObject.getJSONArray("startup");
					if (jsonArray.length() > 0) {
						resultSplashAds = new ArrayList<SplashAdInfo>();
						for (int i = 0; i < jsonArray.length(); i++) {
							if (jsonArray.get(i) == null) {
								continue;
							}
							// A non-object entry throws ClassCastException; that is caught below,
							// and the ads gathered so far are returned.
							JSONObject object = (JSONObject) jsonArray.get(i);
							SplashAdInfo ai = new SplashAdInfo();
							ai.setStartTime(object.optLong("startTime"));
							ai.setEndTime(object.optLong("endTime"));
							ai.setPicUrl(object.optString("picUrl"));
							ai.setViewTime(object.optInt("viewTime"));
							ai.setViewType(object.optInt("viewType"));
							ai.setArea(object.optString("area"));
							ai.setDuration(object.optInt("duration"));
							ai.setVid(object.optInt("vid"));
							ai.setAdName(object.optString("name"));
							resultSplashAds.add(ai);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultSplashAds;
	}

	private static String getAdDataFilePath(Context context) {
		// The file lives in the app's private files directory.
		return context.getFilesDir().toString() + File.separator + AD_DATA_FILE_NAME;
	}
	  //找出当前有效的广告
    private static SplashAdInfo findActiveAd(Context context) {
        List<SplashAdInfo> adList = parseStartupAds(context);
        Log.i(LOG_TAG, "pre Ad:" + adList);
        if (adList != null && adList.size() > 0) {//取出已下载的广告列表
        	SharedPreferences downloadAdPref =context.getApplicationContext().
        			getSharedPreferences(DOWNLOAD_AD_PREF, Context.MODE_PRIVATE);
        	  boolean contain = downloadAdPref.contains(START_AD_KEY_PREF);
        	  Log.i(LOG_TAG, "contain:" + contain+context.getPackageName());
              // Holds decimal SplashAdInfo hashCodes of the downloaded ads; a null or empty set
              // means no ad can be chosen.
              Set<String> downloadAds = downloadAdPref.getStringSet(START_AD_KEY_PREF, null);
              Log.i(LOG_TAG, "downloadAds:" + downloadAds);
              if (downloadAds == null || downloadAds.size() <= 0) {
                  Log.i(LOG_TAG, "downloadAds == null");
                  return null;
              } else {
                  Log.i(LOG_TAG, "find splash ad");
                  Iterator<SplashAdInfo> it = adList.iterator();
                  SplashAdInfo splashAdInfo = null;
                  while (it.hasNext()) {
                      splashAdInfo = it.next();
                      Log.i(LOG_TAG, "splashAdInfo.hashCode()" + splashAdInfo.hashCode());
                      // Matching on hashCode text ties this to SplashAdInfo.hashCode; for example,
                      // an ad hashing to -123 matches the entry "-123".
                      if (downloadAds != null && downloadAds.contains(String.valueOf(splashAdInfo.hashCode()))) {
                          // time_diff is a millisecond offset added to the device clock. A missing
                          // value reads as "0", and text that does not parse leaves the offset at
                          // 0.
                          String timeDiffText = context.getSharedPreferences(LIVE_CONFIG_PREF, Context.MODE_PRIVATE).getString(TIME_DIFF_KEY, "0");
                          long timeDiff = 0;
                          if (!TextUtils.isEmpty(timeDiffText)) {
                              try {
                                  timeDiff = Long.parseLong(timeDiffText);
                                  Log.i(LOG_TAG, "timeDiff" + timeDiff);
								} catch (NumberFormatException e) {
									Log.i(LOG_TAG, "NumberFormatException");
								}
                          }

                          long currentTime = System.currentTimeMillis() + timeDiff;
                          Log.i(LOG_TAG, "splashAdInfo.getEndTime()" + splashAdInfo.getEndTime());
                          Log.i(LOG_TAG, "currentTime" + currentTime);
                          Log.i(LOG_TAG, "splashAdInfo.getStartTime()" + splashAdInfo.getStartTime());
                          // The window must be non-empty and is start-inclusive, end-exclusive.
                          // With start 1000 and end 2000, the ad is chosen at 1000 and at 1999 but
                          // not at 2000. The first match in file order wins.
                          if (splashAdInfo.getEndTime() > splashAdInfo.getStartTime()
                              && currentTime >= splashAdInfo.getStartTime()
                              && currentTime < splashAdInfo.getEndTime()) {
                              Log.i(LOG_TAG, "show splash ad:" + splashAdInfo.toString());
                              return splashAdInfo;
                          }
                      }
                  }
                  
                  return null;
              }
          
          } else {
              Log.i(LOG_TAG, "No ad picture list");
              return null;
          }
      }
}
