package com.belviza.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belviza.spider.RegionInfo;

public class AppUtil {

    private static final String TAG = "AppUtil";

    // the host's area choice: the region / isp the user switched to
    private static final String AREA_SWITCH_PREFS = "area_switch";

    /**
     * Static helpers only; never instantiated.
     */
    private AppUtil() {
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Empty name when package info cannot be read.
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 ask only for basic package info.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is logged and turned into null; callers fall back to defaults.
            Log.e(TAG, "package info", e);
        }
        return null;
    }

    /**
     * a SIM card is in and ready
     */
    public static boolean isSimMobile(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service counts as no SIM.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * the device has motion sensors (accelerometer and gyroscope), as hand-held devices do
     */
    public static boolean isSensorsMobile(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Both sensors are needed; either one missing gives false.
        return sm != null && sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
                && sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
    }

    /**
     * the device runs on a battery
     */
    public static boolean isBatteryMobile(Context context) {
        // A null receiver only reads the last sticky battery broadcast; nothing stays registered.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // A missing EXTRA_PRESENT counts as no battery.
        return battery != null && battery.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
    }

    /**
     * the system does not run in television mode
     */
    public static boolean isUiModeMobile(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // Any mode but television counts as mobile, but a missing service gives false.
        return uiModeManager != null && uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * the device has no ethernet port (TVs and boxes have one)
     */
    public static boolean isEthMacMobile() {
        // A blank ethernet MAC counts as no port.
        return StringUtils.isBlank(NetworkUtils.getEthernetMac());
    }

    /**
     * applies the area the user switched to in the host (region / isp ids) to the region the
     * gslb requests are signed with
     */
    public static void applyAreaSwitchConfig(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(AREA_SWITCH_PREFS, Context.MODE_PRIVATE);
        // An empty default makes a missing key act like a blank one.
        String regionId = prefs.getString("region_id", "");
        String ispId = prefs.getString("isp_id", "");
        String isp = prefs.getString("isp", "");
        // Each value applies only when not blank; blank ones leave RegionInfo as it was.
        if (!StringUtils.isBlank(regionId)) {
            RegionInfo.setRegionId(regionId);
        }
        if (!StringUtils.isBlank(ispId)) {
            RegionInfo.setIspId(ispId);
        }
        if (!StringUtils.isBlank(isp)) {
            RegionInfo.setIsp(isp);
        }
        // Logs the raw values, including blank ones that were not applied.
        Log.i(TAG, "area switch: region=" + regionId + " isp=" + isp + "(" + ispId + ")");
    }
}
