package com.ralredor.plugin;

import com.belviza.httpd.HttpdServer;
import com.ralredor.standin.HostPlayer;
import com.ralredor.standin.StandInServer;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Starts the stand-in servers and the plug-in once per JVM, and fetches URLs from the local server.
 */
public final class CrawlSupport {

    private CrawlSupport() {
    }

    /**
     * An alive local server marks the plug-in as started, so startUp runs only once per JVM while
     * that server lives.
     */
    public static void startPlugin() throws IOException {
        StandInServer.start();
        if (!HttpdServer.getInstance().isAlive()) {
            LivePlugin.startUp(RuntimeEnvironment.getApplication(), HostPlayer.class.getName());
        }
    }

    public static String local(String pathAndQuery) {
        // The port is read at call time and is only valid after startPlugin.
        return "http://127.0.0.1:" + HttpdServer.getPort() + pathAndQuery;
    }

    public static String enc(String text) throws IOException {
        return URLEncoder.encode(text, "UTF-8");
    }

    /** One answer: status, a header, the body. */
    public static final class Answer {
        public int code;
        public byte[] body;
        /**
         * Kept so header() can read the response headers later; the connection is never
         * disconnected.
         */
        public HttpURLConnection conn;

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            return conn.getHeaderField(name);
        }
    }

    /** GET with header pairs; loopback addresses are fetched directly, others through the stand-in proxy. */
    public static Answer get(String url, String... headers) throws IOException {
        URL u = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) ("127.0.0.1".equals(u.getHost())
                ? u.openConnection(Proxy.NO_PROXY) : u.openConnection());
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(5000);
        // Headers are name/value pairs; a trailing name without a value is ignored.
        for (int i = 0; i + 1 < headers.length; i += 2) {
            conn.setRequestProperty(headers[i], headers[i + 1]);
        }
        Answer answer = new Answer();
        answer.conn = conn;
        answer.code = conn.getResponseCode();
        // For a status of 400 or above, getInputStream throws, so the error stream is read
        // instead. It can be null when there is no body, which leaves body empty.
        InputStream in = answer.code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
        }
        answer.body = out.toByteArray();
        return answer;
    }
}
