package com.belviza.spider.source;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.belviza.httpd.HttpdServer;
import com.belviza.util.RandomUtil;
import com.belviza.util.StringUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * http live spider: a plain http source is its own live address.
 * Also holds what the proxied sources share: their requests to the station and
 * their playlists routed back through the local server.
 */
public class HttpSpider extends BaseLiveSpider {

    private static final String TAG = "HttpSpider";
    /**
     * The non-greedy group takes the first quoted URI on a tag line.
     */
    private static final Pattern URI_PATTERN = Pattern.compile("URI=\"(.*?)\"");

    /**
     * The url format stays null; crawl is overridden, so the format is never used.
     */
    public HttpSpider() {
    }

    /**
     * local server address of a route that fetches the given url ("" for no url)
     */
    static String localUrl(String route, String url) {
        // A blank url maps to "", so a spider that found nothing still answers "".
        if (StringUtils.isBlank(url)) {
            return "";
        }
        return "http://127.0.0.1:" + HttpdServer.getPort() + "/" + route + "?url=" + Uri.encode(url);
    }

    static HttpRequest request(String url, String referer) {
        // Each request carries a newly chosen Mac user agent and the source's referer.
        return HttpRequest.get(url)
                .header("User-Agent", RandomUtil.randomMacUserAgent())
                .header("Referer", referer);
    }

    static InputStream openStream(String url, String referer) {
        InputStream is = null;
        try {
            is = request(url, referer).stream();
        } catch (Throwable throwable) {
            Log.e(TAG, "openStream " + url, throwable);
        }
        return is;
    }

    /**
     * Fetches a playlist and makes its media lines and tag URIs (keys) absolute. With a route, each
     * media line is routed back through the local server: playlists to route.m3u8, segments to route.ts.
     */
    static String rewritePlaylist(String url, String route, String referer) {
        try {
            HttpRequest request = request(url, referer);
            String playList = request.body();
            // This is the connection's final url, so relative lines resolve against the place any
            // redirect ended.
            URL base = request.getConnection().getURL();
            StringBuilder sb = new StringBuilder();
            // Both \n and \r\n line ends are split on, and the output always uses \n.
            for (String line : playList.split("\\r?\\n")) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                if (!line.startsWith("#")) {
                    line = new URL(base, line).toString();
                    if (route != null) {
                        // The choice looks for ".m3u8" anywhere in the absolute url, query
                        // included. With route "ahtv", "seg1.ts" goes to ahtv.ts.
                        line = localUrl(route + (line.contains(".m3u8") ? ".m3u8" : ".ts"), line);
                    }
                } else {
                    Matcher matcher = URI_PATTERN.matcher(line);
                    if (matcher.find()) {
                        // Only the first URI="..." on a tag line is made absolute, and the rest of
                        // the line is kept as is.
                        line = line.substring(0, matcher.start(1)) + new URL(base, matcher.group(1))
                                + line.substring(matcher.end(1));
                    }
                }
                sb.append(line).append("\n");
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "rewritePlaylist " + url, e);
        }
        // Any exception, including a malformed line url, empties the whole playlist.
        return "";
    }

    @Override
    public String crawl(Context context, String link) {
        // The link is returned trimmed, with no check that it is a url.
        return link.trim();
    }

}
