package com.belviza.spider;

import android.content.Context;

/**
 * 直播源抓取接口：把源地址解析为可播放地址
 */
public interface Spider {

    /**
     * The spiders shown return "", never null, when the link yields no address.
     */
    String crawl(Context context, String link);

}
