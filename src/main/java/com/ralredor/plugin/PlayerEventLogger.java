package com.ralredor.plugin;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Bridge to the host app's player class named at startUp: each call is handed on to the
 * same-named static method of that class, where the host has one.
 */
public class PlayerEventLogger {
    private static final String TAG = "PlayerEventLogger";

    /**
     * null until init succeeds; until then every call below does nothing.
     */
    private static Class playerClass;

    public static void init(Context context, String className) throws ClassNotFoundException {
        // Loaded with the host's class loader so the host's class is found. On
        // ClassNotFoundException the earlier class stays.
        playerClass = context.getClassLoader().loadClass(className);
    }

    public static void initExtras(Context context) {
        invoke("initExtras", context);
    }

    public static void onHardDecoder() {
        invoke("onHardDecoder");
    }

    public static void onSoftDecoder() {
        invoke("onSoftDecoder");
    }

    public static void onBufferingStart() {
        invoke("onBufferingStart");
    }

    public static void onBufferingEnd() {
        invoke("onBufferingEnd");
    }

    public static void onPlayStart() {
        invoke("onPlayStart");
    }

    public static void setStartOffset(int offset) {
        // offset is boxed to Integer; ReflectUtils still matches an int parameter.
        invoke("setStartOffset", offset);
    }

    public static void onStop() {
        invoke("onStop");
    }

    public static void onLoadStart() {
        invoke("onLoadStart");
    }

    public static void onSourceChanged() {
        invoke("onSourceChanged");
    }

    public static void onLiveUrlChanged() {
        invoke("onLiveUrlChanged");
    }

    public static void onNameChanged() {
        invoke("onNameChanged");
    }

    public static void setMediaCodec(int mediaCodec) {
        invoke("setMediaCodec", mediaCodec);
    }

    /**
     * Plays the stream: hands its url and headers to the host player.
     */
    public static void setStream(String url, Map<String, String> extras) {
        // A null url or extras matches any reference parameter of the host method.
        invoke("setStream", url, extras);
    }

    public static void setVideoParams(Map<String, String> videoParams) {
        invoke("setVideoParams", videoParams);
    }

    /**
     * Failures are logged and never thrown, so a host without a method does not stop the caller.
     */
    private static void invoke(String name, Object... args) {
        if (playerClass == null) {
            return;
        }
        try {
            // A null target, since only static methods of the host class are called.
            ReflectUtils.invoke(null, playerClass, name, args);
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "host has no " + name);
        } catch (Exception e) {
            Log.e(TAG, name, e);
        }
    }
}
