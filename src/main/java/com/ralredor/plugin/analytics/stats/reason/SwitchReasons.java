/*
 * Defines the integer reason codes recorded when playback starts or switches, in ranges: 0 to 6
 * for starts and retries, 10 to 16 and 40 for channel changes, 41 to 46 and 60 for source changes,
 * 61 to 66 for decoder changes, and 200 for the end of a quality period. Channel classification
 * counts 0, 1, 2, 5 and 10 to 40, but not 3, 4 or 6. The retry and decoder controllers pass codes
 * from the decoder range to the tracker when they toggle. describeReason maps each code it knows
 * to display text.
 */
package com.ralredor.plugin.analytics.stats.reason;

/**
 * 切换原因
 *
 */
public class SwitchReasons {
    // 未知
    public static final int UNKNOWN = 0;
    // 应用进入播放
    public static final int APP_ENTER_PLAY = 1;
    // 自定义频道操作导致重新播放
    public static final int CUSTOM_CHANNEL_RESTART = 2;
    // 源加载超时重试
    public static final int SOURCE_LOAD_TIMEOUT_RETRY = 3;
    // 播放完成重试
    public static final int PLAY_COMPLETE_RETRY = 4;
    // 回看播放
    public static final int REPLAY = 5;
    // 下线节目定时重新播放
    public static final int OFFLINE_SCHEDULED_REPLAY = 6;


    // 上下键
    public static final int CHANNEL_UP_DOWN = 10;
    // 菜单
    public static final int CHANNEL_MENU = 11;
    //数字键切换
    public static final int CHANNEL_NUMBER = 12;
    // 频道下线自动重播
    public static final int CHANNEL_OFFLINE_REPLAY = 13;
    // 源失效自动换台
    public static final int SOURCE_FAIL_SWITCH = 14;
    // 三方调起
    public static final int THIRD_PARTY_SWITCH = 15;
    // 换台类，无描述文本
    public static final int CHANNEL_RESERVED = 16;

    //推出推荐换台
    public static final int RECOMMEND_SWITCH = 40;

    // 用户手动切换源
    public static final int USER_MANUAL_SOURCE = 41;
    // 源加载超时自动切换源
    public static final int LOAD_TIMEOUT_SOURCE = 42;
    // 频繁卡顿切换源
    public static final int FREQUENT_STUTTER_SOURCE = 43;
    // 卡顿超时切换源
    public static final int STUTTER_TIMEOUT_SOURCE = 44;
    // 播放完成切换源
    public static final int PLAY_COMPLETE_SOURCE = 45;
    // 播放错误切换源
    public static final int PLAY_ERROR_SOURCE = 46;
    //计算播放地址切换源
    public static final int COMPUTE_URL_SOURCE = 60;

    // 用户手动切换解码器
    public static final int USER_MANUAL_DECODER = 61;
    // 源加载超时自动切换解码器
    public static final int LOAD_TIMEOUT_DECODER = 62;
    // 频繁卡顿切换解码器
    public static final int FREQUENT_STUTTER_DECODER = 63;
    // 卡顿超时切换解码器
    public static final int STUTTER_TIMEOUT_DECODER = 64;
    // 播放完成切换解码器
    public static final int PLAY_COMPLETE_DECODER = 65;
    // 播放错误切换解码器
    public static final int PLAY_ERROR_DECODER = 66;

    // 三分钟播放质量统计结束
    public static final int SWITCH_SOURCE_MANUAL_STATS_END = 200;

    /**
     * 判断给定原因是否属于频道切换类型
     */
    public static boolean isChannelSwitchReason(int reason) {
        // reason 为 0、1、2、5 或者范围 10-40
        return reason == UNKNOWN || (reason >= 1 && reason <= 2) || reason == REPLAY ||
                (reason >= 10 && reason <= 40);
    }

    /**
     * 判断给定原因是否属于源切换类型
     */
    public static boolean isSourceSwitchReason(int reason) {
        // A pure range check: 41 to 60 also covers the undefined values 47 to 59, which count as
        // source switches too. Example: 45 gives true, 61 gives false, and 40 falls to the channel
        // range instead.
        return reason >= 41 && reason <= 60;
    }

    /**
     * 判断给定原因是否属于解码器切换类型
     */
    public static boolean isDecoderSwitchReason(int reason) {
        // Covers exactly the six decoder codes; 60 belongs to the source range and 200 to none.
        return reason >= 61 && reason <= 66;
    }

    /**
     * Returns the display label for a code, or an empty string for any code without a case. That
     * includes 16, whose constant has no text, and every undefined value between ranges.
     */
    public static String describeReason(int reason) {
        // Stays empty unless a case assigns it; the default branch leaves it unchanged.
        String error = "";
        switch (reason) {
            case UNKNOWN:
                error = "未知";
                break;
            case APP_ENTER_PLAY:
                error = "应用进入播放";
                break;
            case CUSTOM_CHANNEL_RESTART:
                error = "自定义频道操作导致重新播放";
                break;
            case SOURCE_LOAD_TIMEOUT_RETRY:
                error = "源加载超时重试";
                break;
            case PLAY_COMPLETE_RETRY:
                error = "播放完成重试";
                break;
            case REPLAY:
                error = "回看播放";
                break;
            case OFFLINE_SCHEDULED_REPLAY:
                error = "下线节目定时重新播放";
                break;
            case CHANNEL_UP_DOWN:
                error = "换台_上下键换台";
                break;
            case CHANNEL_MENU:
                error = "换台_菜单换台";
                break;
            case CHANNEL_NUMBER:
                error = "换台_数字键换台";
                break;
            case CHANNEL_OFFLINE_REPLAY:
                error = "换台_频道下线自动重播";
                break;
            case SOURCE_FAIL_SWITCH:
                error = "换台_源失效自动换台";
                break;
            case THIRD_PARTY_SWITCH:
                error = "换台_三方调起";
                break;
            // 40 carries the same channel-change prefix as 10 to 15, because isChannelSwitchReason
            // counts it as a channel change.
            case RECOMMEND_SWITCH:
                error = "换台_推出推荐换台";
                break;
            case USER_MANUAL_SOURCE:
                error = "用户手动换源";
                break;
            case LOAD_TIMEOUT_SOURCE:
                error = "加载超时换源";
                break;
            case FREQUENT_STUTTER_SOURCE:
                error = "频繁卡顿换源";
                break;
            case STUTTER_TIMEOUT_SOURCE:
                error = "卡顿超时换源";
                break;
            case PLAY_COMPLETE_SOURCE:
                error = "播放完成换源";
                break;
            case PLAY_ERROR_SOURCE:
                error = "播放错误换源";
                break;
            // 60 closes the source range checked by isSourceSwitchReason, although no codes sit
            // between 46 and 60.
            case COMPUTE_URL_SOURCE:
                error = "计算播放地址换源";
                break;
            case USER_MANUAL_DECODER:
                error = "用户手动切换解码方式";
                break;
            case LOAD_TIMEOUT_DECODER:
                error = "加载超时自动换解码方式";
                break;
            case FREQUENT_STUTTER_DECODER:
                error = "频繁卡顿自动换解码方式";

                break;
            case STUTTER_TIMEOUT_DECODER:
                error = "卡顿超时自动换解码方式";

                break;
            case PLAY_COMPLETE_DECODER:
                error = "播放完成自动换解码方式";

                break;
            case PLAY_ERROR_DECODER:
                error = "播放错误自动换解码方式";

                break;
            // 200 lies outside every classification range, so all three is...Reason methods return
            // false for it.
            case SWITCH_SOURCE_MANUAL_STATS_END:
                error = "三分钟播放质量统计结束";

                break;
            default:
                break;
        }
        // Callers get text and never null, so an unknown code prints as nothing rather than
        // failing.
        return error;
    }
}
