package com.belviza.util;

import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;

import java.util.Map;

public class HttpUtil {

    private static final String TAG = "HttpUtil";

    /**
     * Defaults: 3 s to connect, 5 s to read.
     */
    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final int READ_TIMEOUT_MS = 5000;

    private HttpUtil() {
    }

    public static String fetchString(String url, Map<String, String> headers) {
        return fetchString(url, headers, CONNECT_TIMEOUT_MS, READ_TIMEOUT_MS);
    }

    /**
     * GET the url; the body (UTF-8) of a 200 answer, else ""
     */
    public static String fetchString(String url, Map<String, String> headers, int connectTimeout, int readTimeout) {
        try {
            HttpRequest request = open(url, headers, connectTimeout, readTimeout);
            // ok() holds only for code 200; any other code, redirect answers included, ends as "".
            if (request.ok()) {
                return request.body(HttpRequest.CHARSET_UTF8);
            }
            Log.w(TAG, "fetch " + url + " answered " + request.code());
        } catch (Exception e) {
            Log.e(TAG, "fetch " + url, e);
        }
        // A failure and an empty 200 body both give "", so callers cannot tell them apart.
        return "";
    }

    /**
     * GET the url; the body of a 200 answer, else null
     */
    public static byte[] fetchBytes(String url, Map<String, String> headers, int connectTimeout, int readTimeout) {
        try {
            HttpRequest request = open(url, headers, connectTimeout, readTimeout);
            if (request.ok()) {
                return request.bytes();
            }
            Log.w(TAG, "fetch " + url + " answered " + request.code());
        } catch (Exception e) {
            Log.e(TAG, "fetch " + url, e);
        }
        // null marks failure here, unlike fetchString; an empty 200 body gives an empty array.
        return null;
    }

    private static HttpRequest open(String url, Map<String, String> headers, int connectTimeout, int readTimeout) {
        HttpRequest request = HttpRequest.get(url).connectTimeout(connectTimeout).readTimeout(readTimeout);
        // headers may be null.
        if (headers != null) {
            request.headers(headers);
        }
        return request;
    }
}
