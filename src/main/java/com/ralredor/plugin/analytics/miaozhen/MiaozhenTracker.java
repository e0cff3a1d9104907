/*
 * Builds a tracking URL from two ad ids and several device identifiers, then sends one HTTP GET to
 * it. reportEvent collects the IP address from RegionInfo, the Android ID, the IMEI and the MAC
 * address. It hashes the MAC, the IMEI and a second copy of the Android ID with Md5Util and fills
 * the values into TRACKING_URL_FORMAT in order. Each lookup falls back to an empty string on
 * failure, and any error in the report itself is only logged.
 */
package com.ralredor.plugin.analytics.miaozhen;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.belviza.spider.RegionInfo;
import com.belviza.util.Md5Util;
import com.belviza.util.StringUtils;

import java.io.BufferedReader;
import java.io.FileReader;

public class MiaozhenTracker {

    private static final String LOG_TAG = "miaozhen";
    /**
     * Nine %s slots, filled in order: moid, postid, mon, IP, raw Android ID, its MD5, IMEI MD5,
     * MD5 of the upper-case MAC with colons, and MD5 of the same MAC without colons. The __NAME__
     * tokens stay as literal text.
     */
    public static final String TRACKING_URL_FORMAT =
            "http://g.cn.miaozhen.com/x/k=%s&p=%s&met=0&rt=2&mo=%s&ns=%s&m0=__OPENUDID__&m0a=__DUID__&m1=%s&m1a=%s&m2=%s&m4=__AAID__&m5=__IDFA__&m6=%s&m6a=%s&v=__LOC__&vv=1&o=";

    private static String getIpAddress() {
        // Prefers RegionInfo.getIp and falls back to getRemote when that is blank; the result can
        // still be blank.
        String ip = RegionInfo.getIp();
        if (StringUtils.isBlank(ip)) {
            ip = RegionInfo.getRemote();
        }
        return ip;
    }

    public static String getAndroidId(Context context) {

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns "" when there is no telephony service or when the lookup throws.
        if (tm != null) {
            try {
                return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                Log.d(LOG_TAG, "get android id err");
            }
        }
        return "";
    }

    /**
     * Reads the whole file and keeps only its last line. It returns "" for a missing or empty
     * file, and the last line read so far if reading fails midway.
     */
    private static String readLastLine(String fileName) {
        String record = "";
        FileReader reader = null;
        BufferedReader br = null;

        try {
            reader = new FileReader(fileName);
            br = new BufferedReader(reader, 8192);
            String line;
            while ((line = br.readLine()) != null) {
                record = line;
            }
        } catch (Exception e) {
            return record;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }

                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
        return record;
    }

    /**
     * 秒针监测上报
     */
    public static void reportEvent(Context context, String moid, String postid) {
        try {
            // Sent as the mo= value.
            int mon = 0;
            String macAddress = "";
            String deviceMac = getMacAddress(context);
            if (!TextUtils.isEmpty(deviceMac))
                macAddress = deviceMac;

            // macAddress starts as "" and is replaced only by a non-empty value, so the string
            // calls see no null. For example, aa:bb:cc:dd:ee:ff is hashed as AA:BB:CC:DD:EE:FF and
            // as AABBCCDDEEFF.
            String url = String.format(TRACKING_URL_FORMAT, moid, postid, mon, getIpAddress(), getAndroidId(context), Md5Util.md5(getAndroidId(context)), Md5Util.md5(getImei(context)), Md5Util.md5(macAddress.toUpperCase()), Md5Util.md5(macAddress.replace(":", "").toUpperCase()));
            // Each timeout is 2000 ms. body reads the response so the request is carried out, and
            // the returned text is discarded.
            HttpRequest.get(url).connectTimeout(2000).readTimeout(2000).acceptCharset("UTF-8").body("UTF-8");
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    private static String getMacAddress(Context context) {
        // Reads the wlan0 address file first and asks WifiManager only when that yields "".
        // WifiManager may return null, which reportEvent treats as empty; any exception keeps "".
        String macAddress = readLastLine("/sys/class/net/wlan0/address");
        if (macAddress.isEmpty()) {
            try {
                macAddress = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
            } catch (Exception e) {
            }
        }

        return macAddress;
    }

    private static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Returns "" when there is no telephony service or when getDeviceId throws.
        if (telephonyManager != null) {
            try {
                return telephonyManager.getDeviceId();
            } catch (Exception e) {
                Log.d(LOG_TAG, "get imei err");
            }
        }
        return "";
    }
}
