/*
 * Forwards live-TV lifecycle events to a tracker class that is looked up by name at runtime and
 * called only through reflection, so the host app runs with or without that class. initialize must
 * run first: it checks the host package and version code, stores the context, loads the class and
 * calls the tracker's own init. Until that succeeds trackerClass stays null and every forwarding
 * method does nothing. Each forwarding method calls a static method of the same name and logs,
 * rather than throws, any reflection failure.
 */
package com.ralredor.plugin.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralredor.plugin.ReflectUtils;

public class KuyunTrackerBridge {

    private static final String LOG_TAG = "KyTracker";

    /**
     * Resolved through the caller's class loader in initialize.
     */
    private static String trackerClassName = "com.ralredor.tvcore.kuyun.KuyunTracker";

    /**
     * Null until initialize loads the class, so calls made before initialize, or on unsupported
     * builds, are skipped without error.
     */
    private static Class trackerClass;

    private static Context appContext;

    public static void leaveLiveTV() {
        if (null != trackerClass) {
            try {
                ReflectUtils.invoke(null, trackerClass, "leaveLiveTV", new Object[0]);
            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    public static void initialize(Context context) {
        if (!isSupportedVersion(context)) {
            return;
        }
        // Stored before loading so that init can hand it to the tracker's own init method.
        appContext = context;
        try {
            // A missing class leaves trackerClass null and turns every later call into a no-op.
            trackerClass = context.getClassLoader().loadClass(trackerClassName);
            init();
        } catch (ClassNotFoundException e) {
            // ignore
        }
    }

    public static void enterLiveTV(String vodId) {
        // Null or empty ids are dropped before any reflection is attempted.
        if (TextUtils.isEmpty(vodId)) {
            return;
        }
        if (null != trackerClass) {
            try {
                ReflectUtils.invoke(null, trackerClass, "enterLiveTV", new Object[]{vodId});
            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    public static void shutDown() {
        if (null != trackerClass) {
            try {
                ReflectUtils.invoke(null, trackerClass, "shutDown", new Object[0]);
            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    public static void changeTv(String vodId) {
        if (TextUtils.isEmpty(vodId)) {
            return;
        }
        if (null != trackerClass) {
            try {
                ReflectUtils.invoke(null, trackerClass, "changeTv", new Object[]{vodId});
            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    private static boolean isSupportedVersion(Context context) {
        String packageName = "";
        int versionCode = -1;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = null;
            if (packageManager != null) {
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            }
            packageName = packageInfo.packageName;
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the lookup throws, packageName stays "" and versionCode stays -1, so no branch
        // matches. Each package must be strictly above its own threshold; for example, version 343
        // of the first package passes and 342 does not.
        return "com.ralredor.newlive".equals(packageName) && versionCode > 342
                || "com.belviza.tvlive2".equals(packageName) && versionCode > 243
                || "com.belviza.tvlive2.beta".equals(packageName) && versionCode > 158;
    }

    private static void init() {
        if (null != trackerClass && null != appContext) {
            try {
                // Failures here are swallowed without logging, unlike in the forwarding methods.
                ReflectUtils.invoke(null, trackerClass, "init", new Object[]{appContext});
            } catch (Exception e) {
            }
        }

    }

}
