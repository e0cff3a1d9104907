/*
 * Defines the numeric reason codes attached to play events and maps each code to a readable label
 * for reports. The codes fall into bands: 0–6 are start or retry causes, 10–40 are channel
 * changes, 41–60 are source switches, and 61–66 are decoder switches. Code 200 marks the end of a
 * three-minute quality window. The three is-methods test membership by range, and PlayUrlTracker's
 * reporters use describeReason to fill their start-mode and end-state fields.
 */
package com.ralredor.plugin.analytics.stats.reason;

public class PlayEventCodes {
    /**
     * This is the value TimeoutHandler passes to finishPlayRecord when a quality window expires.
     */
    public static final int QUALITY_STAT_END = 200;
    public static final int UNKNOWN = 0;
    public static final int APP_ENTER = 1;
    public static final int CUSTOM_CHANNEL_REPLAY = 2;
    public static final int SOURCE_LOAD_TIMEOUT_RETRY = 3;
    public static final int PLAY_COMPLETE_RETRY = 4;
    public static final int PLAYBACK = 5;
    public static final int OFFLINE_SCHEDULE_REPLAY = 6;
    public static final int CHANNEL_UP_DOWN = 10;
    public static final int CHANNEL_MENU = 11;
    public static final int CHANNEL_NUMBER = 12;
    public static final int CHANNEL_OFFLINE_REPLAY = 13;
    public static final int CHANNEL_SOURCE_INVALID = 14;
    public static final int CHANNEL_THIRD_PARTY = 15;
    public static final int CHANNEL_OTHER = 16;
    public static final int CHANNEL_RECOMMEND = 40;
    public static final int USER_SWITCH_SOURCE = 41;
    public static final int SWITCH_LOAD_TIMEOUT = 42;
    public static final int SWITCH_FREQUENT_STALL = 43;
    public static final int SWITCH_STALL_TIMEOUT = 44;
    public static final int SWITCH_PLAY_COMPLETE = 45;
    public static final int SWITCH_PLAY_ERROR = 46;
    public static final int SWITCH_COMPUTED_URL = 60;
    public static final int DECODE_SWITCH_MANUAL = 61;
    public static final int DECODE_SWITCH_LOAD_TIMEOUT = 62;
    public static final int DECODE_SWITCH_FREQUENT_STALL = 63;
    public static final int DECODE_SWITCH_STALL_TIMEOUT = 64;
    public static final int DECODE_SWITCH_PLAY_COMPLETE = 65;
    public static final int DECODE_SWITCH_PLAY_ERROR = 66;

    public static boolean isChannelChange(int eventCode) {
        // The range 10 to 40 also covers 16 and every unnamed value from 17 to 39. Codes 3, 4 and
        // 6 are not counted as channel changes.
        return eventCode == UNKNOWN || eventCode == APP_ENTER || eventCode == CUSTOM_CHANNEL_REPLAY || eventCode == PLAYBACK || (eventCode >= CHANNEL_UP_DOWN && eventCode <= CHANNEL_RECOMMEND);
    }

    public static boolean isSourceSwitch(int eventCode) {
        // Also covers the unnamed values 47 to 59, and 60 counts as a source switch.
        return eventCode >= USER_SWITCH_SOURCE && eventCode <= SWITCH_COMPUTED_URL;
    }

    public static boolean isDecodeSwitch(int eventCode) {
        // Matches exactly the six decoder-switch constants, 61 to 66.
        return eventCode >= DECODE_SWITCH_MANUAL && eventCode <= DECODE_SWITCH_PLAY_ERROR;
    }

    /**
     * Any code without a case returns the empty string, including CHANNEL_OTHER (16).
     */
    public static String describeReason(int eventCode) {
        String name = "";
        switch (eventCode) {
            case UNKNOWN /*0*/:
                name = "未知";
                break;
            case APP_ENTER /*1*/:
                name = "应用进入播放";
                break;
            case CUSTOM_CHANNEL_REPLAY /*2*/:
                name = "自定义频道操作导致重新播放";
                break;
            case SOURCE_LOAD_TIMEOUT_RETRY /*3*/:
                name = "源加载超时重试";
                break;
            case PLAY_COMPLETE_RETRY /*4*/:
                name = "播放完成重试";
                break;
            case PLAYBACK /*5*/:
                name = "回看播放";
                break;
            case OFFLINE_SCHEDULE_REPLAY /*6*/:
                name = "下线节目定时重新播放";
                break;
            case CHANNEL_UP_DOWN /*10*/:
                name = "换台_上下键换台";
                break;
            case CHANNEL_MENU /*11*/:
                name = "换台_菜单换台";
                break;
            case CHANNEL_NUMBER /*12*/:
                name = "换台_数字键换台";
                break;
            case CHANNEL_OFFLINE_REPLAY /*13*/:
                name = "换台_频道下线自动重播";
                break;
            case CHANNEL_SOURCE_INVALID /*14*/:
                name = "换台_源失效自动换台";
                break;
            case CHANNEL_THIRD_PARTY /*15*/:
                name = "换台_三方调起";
                break;
            case CHANNEL_RECOMMEND /*40*/:
                name = "换台_推出推荐换台";
                break;
            case USER_SWITCH_SOURCE /*41*/:
                name = "用户手动换源";
                break;
            case SWITCH_LOAD_TIMEOUT /*42*/:
                name = "加载超时换源";
                break;
            case SWITCH_FREQUENT_STALL /*43*/:
                name = "频繁卡顿换源";
                break;
            case SWITCH_STALL_TIMEOUT /*44*/:
                name = "卡顿超时换源";
                break;
            case SWITCH_PLAY_COMPLETE /*45*/:
                name = "播放完成换源";
                break;
            case SWITCH_PLAY_ERROR /*46*/:
                name = "播放错误换源";
                break;
            case SWITCH_COMPUTED_URL /*60*/:
                name = "计算播放地址换源";
                break;
            case DECODE_SWITCH_MANUAL /*61*/:
                name = "用户手动切换解码方式";
                break;
            case DECODE_SWITCH_LOAD_TIMEOUT /*62*/:
                name = "加载超时自动换解码方式";
                break;
            case DECODE_SWITCH_FREQUENT_STALL /*63*/:
                name = "频繁卡顿自动换解码方式";
                break;
            case DECODE_SWITCH_STALL_TIMEOUT /*64*/:
                name = "卡顿超时自动换解码方式";
                break;
            case DECODE_SWITCH_PLAY_COMPLETE /*65*/:
                name = "播放完成自动换解码方式";
                break;
            case DECODE_SWITCH_PLAY_ERROR /*66*/:
                name = "播放错误自动换解码方式";
                break;
            case QUALITY_STAT_END /*200*/:
                name = "三分钟播放质量统计结束";
                break;
        }
        return name;
    }
}
