// Stand-in for the host app's player class, the class whose name the host hands to
// LivePlugin.startUp(context, className). The plug-in calls its public static methods by reflection
// (through PlayerEventLogger and its own player calls); each call is printed with its URL and headers and
// kept in a list. With setPlayback(true) it also plays as a host player would: it opens the stream it is
// given, with its headers, and tells the plug-in LivePlugin.onPrepared / onInfo, or onError when the
// stream cannot be opened.
package com.ralredor.standin;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.ralredor.plugin.LivePlugin;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class HostPlayer {

    private static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private static final AtomicInteger generation = new AtomicInteger();
    private static volatile boolean playback = false;
    private static volatile int decoder = 0;

    /**
     * When on, each stream handed over is opened and the plug-in is told how that went.
     */
    public static void setPlayback(boolean on) {
        playback = on;
    }

    /**
     * Every call received so far, one line each: the method name and its arguments.
     */
    public static List<String> calls() {
        synchronized (calls) {
            return new ArrayList<String>(calls);
        }
    }

    public static void clear() {
        calls.clear();
    }

    // ---- calls of PlayerEventLogger ----

    public static void setStream(String url, Map<String, String> extras) {
        record("setStream", url + " " + headersText(extras));
        open(url, extras);
    }

    public static void initExtras(Context context) {
        record("initExtras", context.getPackageName());
    }

    public static void onHardDecoder() {
        decoder = 0;
        record("onHardDecoder", "");
    }

    public static void onSoftDecoder() {
        decoder = 1;
        record("onSoftDecoder", "");
    }

    public static void onBufferingStart() {
        record("onBufferingStart", "");
    }

    public static void onBufferingEnd() {
        record("onBufferingEnd", "");
    }

    public static void onPlayStart() {
        record("onPlayStart", "");
    }

    public static void setStartOffset(int offset) {
        record("setStartOffset", String.valueOf(offset));
    }

    public static void onStop() {
        generation.incrementAndGet();
        record("onStop", "");
    }

    public static void onLoadStart() {
        record("onLoadStart", "");
    }

    public static void onSourceChanged() {
        record("onSourceChanged", "");
    }

    public static void onLiveUrlChanged() {
        record("onLiveUrlChanged", "");
    }

    public static void onNameChanged() {
        record("onNameChanged", "");
    }

    public static void setMediaCodec(int mediaCodec) {
        record("setMediaCodec", String.valueOf(mediaCodec));
    }

    public static void setVideoParams(Map<String, String> videoParams) {
        record("setVideoParams", String.valueOf(videoParams));
    }

    // ---- player calls of the single source path ----

    public static void setVideoPath(String url, Map<String, String> headers) {
        record("setVideoPath", url + " " + headersText(headers));
        open(url, headers);
    }

    public static void seekTo(int position) {
        record("seekTo", String.valueOf(position));
    }

    public static void start() {
        record("start", "");
    }

    public static void pause() {
        record("pause", "");
    }

    public static void stopPlayback() {
        generation.incrementAndGet();
        record("stopPlayback", "");
    }

    public static void nextStream() {
        record("nextStream", "");
    }

    public static void nextChannel() {
        record("nextChannel", "");
    }

    public static void togglePlayer() {
        decoder = decoder == 0 ? 1 : 0;
        record("togglePlayer", decoder == 0 ? "hard" : "soft");
    }

    public static void useHardPlayer() {
        decoder = 0;
        record("useHardPlayer", "");
    }

    public static void useSoftPlayer() {
        decoder = 1;
        record("useSoftPlayer", "");
    }

    private static String headersText(Map<String, String> headers) {
        return headers == null ? "{}" : headers.toString();
    }

    private static void record(String name, String args) {
        String line = args.isEmpty() ? name : name + " " + args;
        calls.add(line);
        System.out.println("host player: " + line);
    }

    // Opens the stream on a worker thread and reports to the plug-in on the main thread, as a player does.
    private static void open(final String url, final Map<String, String> headers) {
        if (!playback) {
            return;
        }
        final int current = generation.incrementAndGet();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = canOpen(url, headers);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (current != generation.get()) {
                            return;
                        }
                        if (ok) {
                            System.out.println("host player: prepared " + url);
                            LivePlugin.onPrepared();
                            LivePlugin.onInfo(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                        } else {
                            System.out.println("host player: cannot open " + url);
                            LivePlugin.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                        }
                    }
                });
            }
        }, "host-player").start();
    }

    private static boolean canOpen(String url, Map<String, String> headers) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) {
                        conn.setRequestProperty(e.getKey(), e.getValue());
                    }
                }
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                return false;
            }
            InputStream in = conn.getInputStream();
            byte[] head = new byte[7];
            int n = in.read(head);
            in.close();
            if (n <= 0) {
                return false;
            }
            // a playlist must start as one; any other media answer is taken as playable bytes
            String start = new String(head, 0, n, StandardCharsets.UTF_8);
            return !url.contains(".m3u8") || start.startsWith("#EXTM3U");
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
