package com.belviza.spider;

/**
 * 源信息：源的标识及其直播地址格式
 */
public class SourceInfo {

    private final String key;
    private final String liveUrlFormat;

    /**
     * Both values are stored as given, and null is not checked here.
     */
    public SourceInfo(String key, String liveUrlFormat) {
        this.key = key;
        this.liveUrlFormat = liveUrlFormat;
    }

    public String getKey() {
        return key;
    }

    public String getLiveUrlFormat() {
        return liveUrlFormat;
    }

}
