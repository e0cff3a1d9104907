package com.belviza.spider.source;

import android.content.Context;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * cbgtv live spider, played through the local /cbgtv route; its key comes through /cbgtv.php
 */
public class CbgLiveProvider extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://live.cbgtv.example/live/%s/index.m3u8";
    private static final String REFERER = "http://www.cbgtv.example/";
    /**
     * Group 2 is the key URI in quotes; because ".*" is greedy, the last URI=" on the tag line is
     * the one taken.
     */
    private static final Pattern KEY_URI_PATTERN = Pattern.compile("(#EXT-X-KEY:.*URI=\")(.*?)(\")");

    public CbgLiveProvider() {
        super(LIVE_URL_FORMAT);
    }

    public static InputStream openStream(String link) {
        return HttpSpider.openStream(link, REFERER);
    }

    public static String rewritePlaylist(String link) {
        // Key URIs have already been made absolute, so /cbgtv.php receives a full station url.
        String playList = HttpSpider.rewritePlaylist(link, "cbgtv", REFERER);
        // A StringBuffer is used because Matcher.appendReplacement takes one.
        StringBuffer sb = new StringBuffer();
        Matcher matcher = KEY_URI_PATTERN.matcher(playList);
        while (matcher.find()) {
            // quoteReplacement keeps any '$' or '\' in the urls literal.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(
                    matcher.group(1) + HttpSpider.localUrl("cbgtv.php", matcher.group(2)) + matcher.group(3)));
        }
        matcher.appendTail(sb);
        // A failed fetch gives "", which passes through here unchanged.
        return sb.toString();
    }

    @Override
    public String crawl(Context context, String link) {
        // A blank channel id gives "" instead of a local url.
        return HttpSpider.localUrl("cbgtv.m3u8", super.crawl(context, link));
    }

}
