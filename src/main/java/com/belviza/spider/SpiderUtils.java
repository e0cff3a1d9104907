package com.belviza.spider;

import com.belviza.util.Md5Util;
import com.belviza.util.StringUtils;

import java.io.Closeable;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.regex.Pattern;

public class SpiderUtils {

    /**
     * server time minus local time, in milliseconds (set once the time server answers)
     */
    public static long timeOffset = 0;

    private static final Pattern URL_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.\\-]*://\\S+$");

    private SpiderUtils() {
    }

    /**
     * the current time on the server's clock
     */
    public static long getCurrentTimeMillis() {
        // The offset stays 0 until it is set, so this falls back to the local clock.
        return System.currentTimeMillis() + timeOffset;
    }

    /**
     * whether the text is an address (scheme://...), not an answer such as the JSON
     * {"url":...,"headers":{...}}
     */
    public static boolean isValidUrl(String url) {
        // The text is trimmed before matching, so surrounding whitespace still passes.
        return !StringUtils.isBlank(url) && URL_PATTERN.matcher(url.trim()).matches();
    }

    /**
     * a dsj play-back address: carries &dsjstart=...&dsjend=...&
     */
    public static boolean isDsjUrl(String url) {
        // "dsjend=" is checked without the leading '&', so it matches anywhere in the url.
        return !StringUtils.isBlank(url) && url.contains("&dsjstart=") && url.contains("dsjend=");
    }

    /**
     * a migu time-shift address: a migu source followed by &timeshift=-seconds
     */
    public static boolean isMiguTimeshiftUrl(String url) {
        // startsWith("migu") takes in links whose scheme itself begins with migu.
        return !StringUtils.isBlank(url) && url.contains("&timeshift=-")
                && (url.contains("://migu") || url.startsWith("migu"));
    }

    /**
     * lower-case hex MD5 of the text
     */
    public static String digest(String text) {
        return Md5Util.md5(text);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * whether a server socket can be bound to the port
     */
    public static boolean isPortAvailable(int port) {
        ServerSocket socket = null;
        try {
            socket = new ServerSocket(port);
            socket.setReuseAddress(true);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Runs on both paths; socket is still null when the constructor threw.
            closeQuietly(socket);
        }
    }
}
