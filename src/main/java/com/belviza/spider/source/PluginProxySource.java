package com.belviza.spider.source;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.belviza.util.StringUtils;

/**
 * plugin:// sources, played through the plug-in proxy: crawl answers the proxy's stream address,
 * and the proxy is told to stop the stream it was last asked for.
 */
public class PluginProxySource extends BaseLiveSpider {

    private static final String TAG = "PluginProxySource";
    private static final String SCHEME = "plugin://";
    private static final String STREAM_URL_PREFIX = "http://plugin.tvapp.example/stream/";
    private static final String STOP_URL_FORMAT = "http://plugin.tvapp.example/stop?stream_id=%s";

    /**
     * Id last handed out by crawl; sendStopRequest clears it, so each id is stopped at most once.
     */
    private static String playingId;

    /**
     * No address pattern is passed: crawl builds the proxy address itself.
     */
    public PluginProxySource() {
    }

    public static boolean isSupported(String url) {
        return url.startsWith(SCHEME);
    }

    public static boolean isStreamUrl(String url) {
        return url.startsWith(STREAM_URL_PREFIX);
    }

    public static void sendStopRequest() {
        // Copied to a local so the background thread still has the id after the field is cleared.
        final String id = playingId;
        if (id == null) {
            return;
        }
        // Cleared before sending, so a second call does nothing until crawl sets a new id.
        playingId = null;
        // The request runs on its own thread; any failure is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int code = HttpRequest.get(String.format(STOP_URL_FORMAT, Uri.encode(id))).code();
                    Log.i(TAG, "stop " + id + " : " + code);
                } catch (Throwable e) {
                    Log.e(TAG, "stop " + id, e);
                }
            }
        }).start();
    }

    @Override
    public String crawl(Context context, String link) {
        // plugin://<id>, or a proxy address that carries its stream_id
        String id = isSupported(link) ? getChannelId(link) : Uri.parse(link).getQueryParameter("stream_id");
        // A blank or missing id gives an empty address and leaves playingId as it was.
        if (StringUtils.isBlank(id)) {
            return "";
        }
        // Remembered so the next sendStopRequest stops this stream.
        playingId = id;
        // The id is encoded into the path, e.g. "a b" gives .../stream/a%20b.m3u8.
        return STREAM_URL_PREFIX + Uri.encode(id) + ".m3u8";
    }

}
