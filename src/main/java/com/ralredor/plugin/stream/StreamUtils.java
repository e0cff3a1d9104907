/*
 * Static helpers that classify stream URLs and download one channel's stream response.
 * fetchStreamBytes sends the channel id as a signed request parameter, together with
 * client-identity headers read from LivePlugin parameters and the app's version info.
 * StreamDataSource.fetchStreams parses the returned bytes into a Response.
 */
package com.ralredor.plugin.stream;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.ralredor.plugin.LivePlugin;
import com.belviza.spider.SpiderAgent;
import com.belviza.spider.source.PluginProxySource;
import com.belviza.util.AppUtil;
import com.belviza.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class StreamUtils {
    /**
     * True for a non-empty url that PluginProxySource reports as a stream url, or that contains
     * the text decoded from the Base64 constant.
     */
    public static boolean isFilteredUrl(String url) {
        return (!TextUtils.isEmpty(url)) &&
                (PluginProxySource.isStreamUrl(url) ||
                        url.contains(new String(Base64.decode("dGVzdDEuZGlhbnNoaWhvbWUuY29tL3Rlc3QxP3N0cmVhbV9pZA==", Base64.NO_WRAP)))
                );
    }

    public static boolean isTvBusUrl(String url) {
        return (!TextUtils.isEmpty(url)) &&
                (url.startsWith("p2p://tb_"));
    }

    /**
     * An empty id returns null without any request. Otherwise it returns whatever
     * HttpUtil.fetchBytes yields.
     */
    public static byte[] fetchStreamBytes(Context context, String id) {
        byte[] bytes = null;
        if (TextUtils.isEmpty(id)) {
            return bytes;
        }
        Map<String, String> params = new HashMap<String, String>();
        // The id travels as a parameter signed by SpiderAgent.signUrl, not as a header.
        params.put("channel_id", id);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", "Dsj/Client_1.1_0ce08f(Android)");
        // The header values are read from LivePlugin on every call, so they follow its current
        // parameters.
        headers.put("uuid", LivePlugin.getParam("uuid"));
        headers.put("routerMac", LivePlugin.getParam("routerMac"));
        headers.put("appid", LivePlugin.getParam("appid"));
        headers.put("userid", LivePlugin.getParam("userid"));
        headers.put("authorization", LivePlugin.getParam("authorization"));

        headers.put("marketChannelName", LivePlugin.getParam("marketChannelName"));
        headers.put("appVerCode", String.valueOf(AppUtil.getVersionCode(context)));
        // Concatenating with "" turns a null version name into the text "null" instead of a null
        // header value.
        headers.put("appVerName", AppUtil.getVersionName(context) + "");

        bytes = HttpUtil.fetchBytes(SpiderAgent.signUrl(context, "", params),
                headers,
                3000,
                5000);

        return bytes;
    }
}
