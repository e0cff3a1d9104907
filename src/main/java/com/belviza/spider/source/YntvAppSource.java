package com.belviza.spider.source;

import android.content.Context;
import android.net.Uri;

import com.belviza.httpd.HttpdServer;

import java.io.InputStream;
import java.net.URL;

/**
 * yntv live spider: its playlist comes through the local /yntv route, each segment through
 * the local path /yntv/<station path>, fetched again from the station its playlist named
 */
public class YntvAppSource extends BaseLiveSpider {

    private static final String LIVE_URL_FORMAT = "http://live.yntv.example/live/%s/index.m3u8";
    private static final String REFERER = "http://www.yntv.example/";
    private static final String ROUTE = "/yntv";

    /**
     * Scheme and authority of the last segment seen in a playlist; openStream needs a playlist
     * fetched first.
     */
    private static String liveHost;

    public YntvAppSource() {
        super(LIVE_URL_FORMAT);
    }

    public static InputStream openStream(String uri) {
        // Drops the /yntv prefix, e.g. /yntv/x/1.ts becomes liveHost + /x/1.ts.
        return HttpSpider.openStream(liveHost + uri.substring(ROUTE.length()), REFERER);
    }

    public static String fetchPlaylist(String link) {
        try {
            StringBuilder sb = new StringBuilder();
            for (String line : HttpSpider.rewritePlaylist(link, null, REFERER).split("\n")) {
                // Tag lines pass through as they are; any other line, even a blank one, must be an
                // absolute URL, or the whole playlist comes back empty.
                if (!line.startsWith("#")) {
                    URL media = new URL(line);
                    // Nested playlists go back through the local yntv.m3u8 route to be rewritten
                    // in turn.
                    if (line.contains(".m3u8")) {
                        line = HttpSpider.localUrl("yntv.m3u8", line);
                    } else {
                        // Each segment overwrites liveHost, so the last one wins; e.g. /x/1.ts?k=v
                        // becomes /yntv/x/1.ts%3Fk%3Dv.
                        liveHost = media.getProtocol() + "://" + media.getAuthority();
                        // the query rides in the path, encoded, since the local route reads the path alone
                        line = "http://127.0.0.1:" + HttpdServer.getPort() + ROUTE + media.getPath()
                                + (media.getQuery() == null ? "" : Uri.encode("?" + media.getQuery()));
                    }
                }
                sb.append(line).append("\n");
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty on any failure.
        return "";
    }

    @Override
    public String crawl(Context context, String link) {
        return HttpSpider.localUrl("yntv.m3u8", super.crawl(context, link));
    }

}
