/*
 * Forwards analytics events through reflection to a class loaded by name, so the app runs whether
 * or not that class is present. init must run first: it stores the context and loads the class
 * through the context's class loader. Until both are set, or if loading failed, every report
 * method returns without doing anything. Each method passes the context plus its own arguments to
 * a named method with a null receiver, and discards any exception.
 */
package com.ralredor.plugin.analytics;

import android.content.Context;

import com.ralredor.plugin.ReflectUtils;

import java.util.Map;

/**
 * 统计数据上报器 - 通过反射调用友盟API
 */

public class AnalyticsReporter {
    private static Context appContext;
    /**
     * Null until init loads the class; every report method checks it before invoking.
     */
    private static Class analyticsClass;
    /**
     * Built by concatenation; loadClass needs this exact fully qualified name.
     */
    private static String ANALYTICS_CLASS_NAME = "com.umeng." + "analytics" + ".MobclickAgent";;
    public static final String RESULT_KEY = "tvbus_load_result";
    public static final String FAILURE_REASON_KEY = "tvbus_failure_reason";
    public static final String ACCOUNT_KEY = "tvbus_account";
    public static final String LOAD_TIME_KEY = "tvbus_load_time";

    /**
     * 初始化统计
     * @param context 上下文
     */
    public static void init(final Context context) {
        appContext = context;
        try {
            // A missing class is swallowed and leaves analyticsClass null, which turns every
            // report into a no-op.
            analyticsClass = appContext.getClassLoader().loadClass(ANALYTICS_CLASS_NAME);
        } catch (ClassNotFoundException e) {
        }
    }
    /**
     * 上报事件
     * @param key 事件key
     */
    public static void reportEvent(String key) {
        // Both checks are needed: a context set without a loaded class, or the reverse, still
        // skips the call.
        if (analyticsClass == null || appContext == null) {
            return;
        }
        try {
            // A failure in the reflective call, such as no matching method, is dropped here and
            // does not reach the caller.
            ReflectUtils.invoke(null, analyticsClass, "onEvent", new Object[]{appContext, key});
        } catch (Exception t) {
            return;
        }
    }
    /**
     * 上报事件
     * @param key 事件key
     * @param value 事件value
     */
    public static void reportEventValue(String key, int value) {
        if (analyticsClass == null || appContext == null) {
            return;
        }
        try {
            // Same method name as reportEventMapValue; the two differ only in the arguments
            // passed.
            ReflectUtils.invoke(null, analyticsClass, "onEventValue", new Object[]{appContext, key, value});
        } catch (Exception t) {
            return;
        }
    }
    /**
     * 上报事件
     * @param key 事件key
     * @param label label
     */
    public static void reportEventLabel(String key, String label) {
        if (analyticsClass == null || appContext == null) {
            return;
        }
        try {
            // Same method name as reportEvent, with the label added as a third argument.
            ReflectUtils.invoke(null, analyticsClass, "onEvent", new Object[]{appContext, key, label});
        } catch (Exception t) {
            return;
        }
    }
    /**
     * 上报事件
     * @param key 事件key
     * @param params Map
     */
    public static void reportEventMap(String key, Map<String,String> params) {
        if (analyticsClass == null || appContext == null) {
            return;
        }
        try {
            ReflectUtils.invoke(null, analyticsClass, "onEvent", new Object[]{appContext, key, params});
        } catch (Exception t) {
            return;
        }
    }
    /**
     * 上报事件
     * @param key 事件key
     * @param params Map
     * @param duration 该事件的总时长
     */
    public static void reportEventMapValue(String key, Map<String,String> params, int duration) {
        if (analyticsClass == null || appContext == null) {
            return;
        }
        try {
            // The duration is passed last, after the parameter map.
            ReflectUtils.invoke(null, analyticsClass, "onEventValue", new Object[]{appContext, key, params, duration});
        } catch (Exception t) {
            return;
        }
    }
}
