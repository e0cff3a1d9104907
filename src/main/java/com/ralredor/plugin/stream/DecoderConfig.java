/*
 * Stores decoder choices in two preference stores: one holds a single default value under the
 * "decoder" key, the other holds per-channel overrides keyed by channel id. A channel read falls
 * back to the default when the id is empty or no override exists. setDecoder drops an override
 * that equals the default at write time, so stored overrides differ from the default as it stood
 * then. Changing the default later leaves existing overrides untouched.
 */
package com.ralredor.plugin.stream;

import android.content.Context;
import android.text.TextUtils;

import com.belviza.util.PrefsHelper;

public class DecoderConfig {
    private static final String DECODE_PREFS_NAME = "DECODE_CONFIG";
    private static final String LIVE_PREFS_NAME = "LIVE_CONFIG";

    public static final int DECODER_HARD = 0;
    public static final int DECODER_SOFT = 1;
    /**
     * Value returned by getLiveDecoder while no default has been stored.
     */
    public static final int DECODER_DEFAULT = 2;

    private static final String DECODER_KEY = "decoder";

    private PrefsHelper decodePrefs;
    private PrefsHelper livePrefs;

    public DecoderConfig(Context context) {
        initPrefs(context);
    }

    private void initPrefs(Context context) {
        decodePrefs = new PrefsHelper(context, DECODE_PREFS_NAME);
        livePrefs = new PrefsHelper(context, LIVE_PREFS_NAME);
    }

    /**
     * 获取默认播放配置
     */
    public int getLiveDecoder() {
        return livePrefs.getInt(DECODER_KEY, DECODER_DEFAULT);
    }

    /**
     * 获取给定频道的解码器配置
     */
    public int getDecoder(String channelId) {
        return readDecoder(channelId);
    }

    /**
     * 设置默认直播的解码器
     */
    public void setLiveDecoder(int decoder) {
        livePrefs.putInt(DECODER_KEY, decoder);
    }

    /**
     * 设置给定频道的解码器
     */
    public void setDecoder(String channelId, int decoder) {
        // Empty ids and negative values are ignored silently; values above 2 are stored as given.
        if (TextUtils.isEmpty(channelId) || decoder < 0) {
            return;
        }
        // Example: with default 2, setDecoder("c", 2) removes c's entry rather than storing 2, so
        // readDecoder("c") follows any later change to the default.
        if (decoder == getLiveDecoder()) {
            clearDecoder(channelId);
        } else {
            decodePrefs.putInt(channelId, decoder);
        }
    }

    public int readDecoder(String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            return getLiveDecoder();
        }
        return decodePrefs.getInt(channelId, getLiveDecoder());
    }

    /**
     * 清除频道解码器配置
     */
    public void clearAllDecoders() {
        decodePrefs.clear();
    }

    /**
     * 清除默认直播的解码器
     */
    public void clearLiveDecoder() {
        livePrefs.remove(DECODER_KEY);
    }

    /**
     * 清除频道解码器配置
     */
    public void clearDecoder(String channelId) {
        if (!TextUtils.isEmpty(channelId)) {
            decodePrefs.remove(channelId);
        }
    }

    /**
     * 是否存在频道解码器配置
     */
    public boolean hasDecoders() {
        return decodePrefs.hasData();
    }
}
