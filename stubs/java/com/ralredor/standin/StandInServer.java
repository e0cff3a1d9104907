// Stand-in for every outside server the plug-in calls. One small HTTP server on 127.0.0.1 at the port of
// the JVM's http.proxyPort: the JVM hands it each plain-http request as a proxy would (absolute URL in the
// request line), and it answers by host and path, computing each answer from the request and from its own
// data files under standin/ (channels.json, regions.json, stations.json):
//   gslb.tvapp.example, test.tvapp.example  /gslb/streams          signed stream list, protobuf Response
//   api.tvapp.example                       /ipInfo                geo / remote / desc of the caller
//   ip.taobao.com                           /service/getIpInfo.php region and isp of an address
//   prime.tvapp.example                     /time                  server time (stime)
//   hub.tvapp.example                       /report/v1/device      device report (POST)
//   api.tvportal.example                    /api/report/stream     URLs to check
//   hub.tvportal.example                    /act                   stream check report (POST)
//   api.stats.example                       /api/report/umeng      channel, stream, isp and region lists
//   172.16.100.253                          /channels.json         the channels' local streams
//   cdn.tvapp.example                       /static/<name>.gz      a gzip file
//   g.cn.miaozhen.com                       /x/k=..&p=..           splash-ad tracking
//   station APIs listed in stations.json    answer templates filled from the request
//   any other host (the stations): *.m3u8 a live playlist whose segment names follow from the path
//   (playlist.m3u8 / master.m3u8 a variant playlist naming chunklist.m3u8; hosts in keyed_hosts add an
//   EXT-X-KEY, hosts in updir_hosts write segment lines as ../../<path>), *.ts MPEG-TS bytes, *.flv FLV
//   bytes (chunked, as a live stream comes), *.key 16 key bytes (Range honoured), else 404;
//   hosts under .invalid cannot be reached (502), as a proxy answers for them.
// https is not served: a CONNECT to it fails, so https-only stations fail at once.
package com.ralredor.standin;

import com.alibaba.wireless.security.jaq.SecuritySign;
import com.ralredor.plugin.model.stream.StreamOuterClass;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
    public static final int DEFAULT_PORT = 18480;
    private static final int SEGMENT_SECONDS = 6;
    private static final int SEGMENT_PACKETS = 64;
    private static final long SIGN_WINDOW_SECONDS = 600;

    private static HttpServer server;
    private static ExecutorService pool;
    private static int port;
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private static JSONObject channels;
    private static JSONObject regions;
    private static JSONObject stations;

    /**
     * Starts the server on 127.0.0.1 at http.proxyPort (18480 when unset, and then the proxy properties are set
     * to it). Calling it again while it runs does nothing.
     */
    public static synchronized int start() throws IOException {
        if (server != null) {
            return port;
        }
        String portText = System.getProperty("http.proxyPort");
        if (portText == null || portText.trim().isEmpty()) {
            portText = String.valueOf(DEFAULT_PORT);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", portText);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", portText);
        }
        port = Integer.parseInt(portText.trim());
        try {
            channels = new JSONObject(readResource("channels.json"));
            regions = new JSONObject(readResource("regions.json"));
            stations = new JSONObject(readResource("stations.json"));
        } catch (JSONException e) {
            throw new IOException("stand-in data: " + e.getMessage(), e);
        }
        HttpServer created = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        created.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (Throwable e) {
                    try {
                        send(exchange, 500, "text/plain", ("stand-in error: " + e).getBytes(StandardCharsets.UTF_8));
                    } catch (Throwable ignore) {
                    }
                } finally {
                    exchange.close();
                }
            }
        });
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }
        });
        created.setExecutor(pool);
        startDaemon(created);
        server = created;
        return port;
    }

    // The server's dispatcher thread takes the daemon flag of the thread that starts it: a daemon one, so that
    // a JVM whose host never calls stop() still ends.
    private static void startDaemon(final HttpServer created) throws IOException {
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                created.start();
            }
        }, "stand-in-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while starting", e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
    }

    /**
     * Every request received so far, one line each: method, URL and the body when there is one.
     */
    public static List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public static void clearRequests() {
        requests.clear();
    }

    // ---- dispatch ----

    private static class Request {
        String method;
        String host;
        String path;
        String query;
        String url;
        Map<String, String> params;
        Map<String, String> headers = new LinkedHashMap<String, String>();
        byte[] body;
        String remote;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Request req = parse(exchange);
        requests.add(req.method + " " + req.url
                + (req.body.length > 0 ? " " + new String(req.body, StandardCharsets.UTF_8) : ""));

        String host = req.host;
        String path = req.path;
        if (host.endsWith(".invalid")) {
            sendText(exchange, 502, "cannot reach " + host);
            return;
        }
        if ("gslb.tvapp.example".equals(host) || "test.tvapp.example".equals(host)) {
            if ("/gslb/streams".equals(path)) {
                gslbStreams(exchange, req);
                return;
            }
        } else if ("api.tvapp.example".equals(host)) {
            if ("/ipInfo".equals(path)) {
                geoInfo(exchange, req);
                return;
            }
        } else if ("ip.taobao.com".equals(host)) {
            if ("/service/getIpInfo.php".equals(path)) {
                ipLookup(exchange, req);
                return;
            }
        } else if ("prime.tvapp.example".equals(host)) {
            if ("/time".equals(path)) {
                JSONObject json = new JSONObject();
                put(json, "code", 0);
                put(json, "stime", System.currentTimeMillis());
                sendJson(exchange, 200, json);
                return;
            }
        } else if ("hub.tvapp.example".equals(host)) {
            if ("/report/v1/device".equals(path)) {
                deviceReport(exchange, req);
                return;
            }
        } else if ("api.tvportal.example".equals(host)) {
            if ("/api/report/stream".equals(path)) {
                checkList(exchange);
                return;
            }
        } else if ("hub.tvportal.example".equals(host)) {
            if ("/act".equals(path)) {
                checkReport(exchange, req);
                return;
            }
        } else if ("api.stats.example".equals(host)) {
            if ("/api/report/umeng".equals(path)) {
                statsLists(exchange);
                return;
            }
        } else if ("172.16.100.253".equals(host)) {
            if ("/channels.json".equals(path)) {
                localChannels(exchange);
                return;
            }
        } else if ("cdn.tvapp.example".equals(host)) {
            if (path.startsWith("/static/") && path.endsWith(".gz")) {
                cdnFile(exchange, req);
                return;
            }
        } else if ("g.cn.miaozhen.com".equals(host)) {
            if (path.startsWith("/x/")) {
                miaozhen(exchange, req);
                return;
            }
        }
        if (stationApi(exchange, req)) {
            return;
        }
        if (path.endsWith(".m3u8")) {
            playlist(exchange, req);
        } else if (path.endsWith(".ts")) {
            media(exchange, req, transportStream(req.path), "video/mp2t");
        } else if (path.endsWith(".flv")) {
            media(exchange, req, flvStream(req.path), "video/x-flv");
        } else if (path.endsWith(".key")) {
            media(exchange, req, seeded(req.path, 16), "application/octet-stream");
        } else {
            sendText(exchange, 404, "not found: " + req.url);
        }
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request req = new Request();
        req.method = exchange.getRequestMethod().toUpperCase();
        URI uri = exchange.getRequestURI();
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        String host = uri.getHost();
        String authority = uri.getRawAuthority();
        if (host == null) {
            authority = hostHeader == null ? "" : hostHeader;
            host = authority;
            int colon = host.lastIndexOf(':');
            if (colon > 0 && host.indexOf(']') < colon) {
                host = host.substring(0, colon);
            }
        }
        req.host = host.toLowerCase();
        req.path = uri.getRawPath() == null ? "/" : uri.getRawPath();
        req.query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        req.url = "http://" + authority + req.path + (req.query.isEmpty() ? "" : "?" + req.query);
        req.params = parseParams(req.query, '&');
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            if (!e.getValue().isEmpty()) {
                req.headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
        }
        req.body = readAll(exchange.getRequestBody());
        InetSocketAddress remote = exchange.getRemoteAddress();
        req.remote = remote == null || remote.getAddress() == null ? "127.0.0.1" : remote.getAddress().getHostAddress();
        return req;
    }

    // ---- gslb ----

    private static void gslbStreams(HttpExchange exchange, Request req) throws IOException {
        String channelId = req.params.get("channel_id");
        String sign = req.params.get("sign");
        String tm = req.params.get("tm");
        if (isBlank(channelId) || isBlank(sign) || isBlank(tm)) {
            sendText(exchange, 400, "channel_id, tm and sign are required");
            return;
        }
        long timestamp;
        try {
            timestamp = Long.parseLong(tm);
        } catch (NumberFormatException e) {
            sendText(exchange, 400, "bad tm: " + tm);
            return;
        }
        if (Math.abs(System.currentTimeMillis() / 1000 - timestamp) > SIGN_WINDOW_SECONDS) {
            sendText(exchange, 403, "request expired");
            return;
        }
        String isp = req.params.get("isp");
        String region = req.params.get("region");
        String uuid = req.params.get("uuid");
        if (!signMatches(sign, channelId, isp, region, uuid, timestamp)) {
            sendText(exchange, 403, "bad sign");
            return;
        }

        StreamOuterClass.ChannelStream.Builder data = StreamOuterClass.ChannelStream.newBuilder();
        JSONObject channel = findChannel(channelId);
        if (channel != null) {
            JSONArray streams = channel.optJSONArray("streams");
            List<JSONObject> preferred = new ArrayList<JSONObject>();
            List<JSONObject> others = new ArrayList<JSONObject>();
            for (int i = 0; streams != null && i < streams.length(); i++) {
                JSONObject s = streams.optJSONObject(i);
                String streamIsp = s.optString("isp");
                // a stream bound to another isp than the caller's comes after the others
                if (!isBlank(streamIsp) && !isBlank(isp) && !"null".equals(isp) && !streamIsp.equals(isp)) {
                    others.add(s);
                } else {
                    preferred.add(s);
                }
            }
            preferred.addAll(others);
            for (JSONObject s : preferred) {
                data.addStreams(StreamOuterClass.Stream.newBuilder()
                        .setId(s.optString("id"))
                        .setUrl(s.optString("url"))
                        .setDefinition(s.optString("definition")));
            }
            JSONArray shifts = channel.optJSONArray("time_shifts");
            for (int i = 0; shifts != null && i < shifts.length(); i++) {
                JSONObject s = shifts.optJSONObject(i);
                data.addTimeShifts(StreamOuterClass.TimeShift.newBuilder()
                        .setId(s.optString("id"))
                        .setUrl(s.optString("url")));
            }
        }
        // an unknown channel answers an empty list, which the plug-in meets with its fallbacks
        byte[] bytes = StreamOuterClass.Response.newBuilder().setData(data).build().toByteArray();
        send(exchange, 200, "application/x-protobuf", bytes);
    }

    private static boolean signMatches(String sign, String channelId, String isp, String region, String uuid,
                                       long timestamp) {
        // the plug-in writes a missing value as the text "null" into the URL
        String[][] tries = {
                {isp, region, uuid},
                {nullText(isp), nullText(region), nullText(uuid)}
        };
        for (String[] t : tries) {
            try {
                String expected = SecuritySign.getSign(channelId, t[0], t[1], t[2], timestamp);
                if (sign.equals(expected)) {
                    return true;
                }
            } catch (Throwable ignore) {
            }
        }
        return false;
    }

    private static String nullText(String value) {
        return "null".equals(value) ? null : value;
    }

    private static JSONObject findChannel(String id) {
        JSONArray list = channels.optJSONArray("channels");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject c = list.optJSONObject(i);
            if (c != null && id.equals(c.optString("id"))) {
                return c;
            }
        }
        return null;
    }

    // ---- ip, geo, time, reports ----

    private static JSONObject findNetwork(String ip) {
        JSONArray list = regions.optJSONArray("networks");
        JSONObject fallback = null;
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject n = list.optJSONObject(i);
            String prefix = n.optString("prefix");
            if (prefix.isEmpty()) {
                fallback = n;
            } else if (ip.startsWith(prefix)) {
                return n;
            }
        }
        return fallback;
    }

    private static void ipLookup(HttpExchange exchange, Request req) throws IOException {
        String ip = req.params.get("ip");
        if (isBlank(ip) || "myip".equals(ip)) {
            ip = req.remote;
        }
        JSONObject json = new JSONObject();
        if (!ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            put(json, "code", 1);
            put(json, "data", "invalid ip");
            sendJson(exchange, 200, json);
            return;
        }
        JSONObject net = findNetwork(ip);
        JSONObject data = new JSONObject();
        put(data, "ip", ip);
        put(data, "country", net.optString("country"));
        put(data, "region", net.optString("region"));
        put(data, "region_id", net.optString("region_id"));
        put(data, "city", net.optString("city"));
        put(data, "isp", net.optString("isp"));
        put(data, "isp_id", net.optString("isp_id"));
        put(json, "code", 0);
        put(json, "data", data);
        sendJson(exchange, 200, json);
    }

    private static void geoInfo(HttpExchange exchange, Request req) throws IOException {
        JSONObject net = findNetwork(req.remote);
        JSONObject json = new JSONObject();
        put(json, "code", 0);
        put(json, "geo", net.optString("country") + net.optString("region") + net.optString("city"));
        put(json, "remote", req.remote);
        put(json, "desc", net.optString("region") + " " + net.optString("isp"));
        sendJson(exchange, 200, json);
    }

    private static void deviceReport(HttpExchange exchange, Request req) throws IOException {
        if (!"POST".equals(req.method)) {
            sendText(exchange, 405, "POST only");
            return;
        }
        JSONObject body;
        try {
            body = new JSONObject(new String(req.body, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            sendText(exchange, 400, "body is not JSON");
            return;
        }
        JSONObject json = new JSONObject();
        put(json, "code", 0);
        put(json, "uuid", req.headers.containsKey("uuid") ? req.headers.get("uuid") : "");
        put(json, "diff", body.optLong("serverTime") - body.optLong("localTime"));
        sendJson(exchange, 200, json);
    }

    private static void checkList(HttpExchange exchange) throws IOException {
        JSONArray data = new JSONArray();
        Set<String> seen = new LinkedHashSet<String>();
        JSONArray list = channels.optJSONArray("channels");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONArray streams = list.optJSONObject(i).optJSONArray("streams");
            for (int j = 0; streams != null && j < streams.length(); j++) {
                String url = streams.optJSONObject(j).optString("url");
                if (!isBlank(url) && seen.add(url)) {
                    JSONObject item = new JSONObject();
                    put(item, "url", url);
                    data.put(item);
                }
            }
        }
        JSONObject json = new JSONObject();
        put(json, "code", 0);
        put(json, "data", data);
        sendJson(exchange, 200, json);
    }

    private static void checkReport(HttpExchange exchange, Request req) throws IOException {
        if (!"POST".equals(req.method)) {
            sendText(exchange, 405, "POST only");
            return;
        }
        String text = new String(req.body, StandardCharsets.UTF_8).trim();
        int entries = 0;
        try {
            if (text.startsWith("[")) {
                entries = new JSONArray(text).length();
            } else {
                JSONObject body = new JSONObject(text);
                for (java.util.Iterator<String> it = body.keys(); it.hasNext(); ) {
                    Object value = body.get(it.next());
                    if (value instanceof JSONArray) {
                        entries += ((JSONArray) value).length();
                    } else if (value instanceof String && ((String) value).startsWith("[")) {
                        entries += new JSONArray((String) value).length();
                    }
                }
            }
        } catch (JSONException e) {
            sendText(exchange, 400, "body is not JSON");
            return;
        }
        JSONObject json = new JSONObject();
        put(json, "code", 0);
        put(json, "received", entries);
        sendJson(exchange, 200, json);
    }

    private static void statsLists(HttpExchange exchange) throws IOException {
        JSONArray channelList = new JSONArray();
        JSONArray streamList = new JSONArray();
        JSONArray list = channels.optJSONArray("channels");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject c = list.optJSONObject(i);
            channelList.put(item(c.optString("id"), c.optString("name")));
            JSONArray streams = c.optJSONArray("streams");
            for (int j = 0; streams != null && j < streams.length(); j++) {
                JSONObject s = streams.optJSONObject(j);
                String url = s.optString("url");
                int cut = url.indexOf("://");
                String origin = cut < 0 ? url : url.substring(cut + 3).split("/")[0];
                streamList.put(item(url, s.optString("definition") + " " + origin));
            }
        }
        JSONArray ispList = new JSONArray();
        JSONArray regionList = new JSONArray();
        Set<String> isps = new LinkedHashSet<String>();
        Set<String> regionIds = new LinkedHashSet<String>();
        JSONArray nets = regions.optJSONArray("networks");
        for (int i = 0; nets != null && i < nets.length(); i++) {
            JSONObject n = nets.optJSONObject(i);
            if (isps.add(n.optString("isp_id"))) {
                ispList.put(item(n.optString("isp_id"), n.optString("isp")));
            }
            if (regionIds.add(n.optString("region_id"))) {
                regionList.put(item(n.optString("region_id"), n.optString("region")));
            }
        }
        JSONObject data = new JSONObject();
        put(data, "channel", channelList);
        put(data, "stream", streamList);
        put(data, "isp", ispList);
        put(data, "region", regionList);
        JSONObject json = new JSONObject();
        put(json, "code", 0);
        put(json, "data", data);
        sendJson(exchange, 200, json);
    }

    private static JSONObject item(String id, String name) {
        JSONObject o = new JSONObject();
        put(o, "id", id);
        put(o, "name", name);
        return o;
    }

    private static void localChannels(HttpExchange exchange) throws IOException {
        JSONArray out = new JSONArray();
        JSONArray list = channels.optJSONArray("channels");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject c = list.optJSONObject(i);
            JSONArray local = c.optJSONArray("local");
            if (local != null && local.length() > 0) {
                JSONObject channel = new JSONObject();
                put(channel, "id", c.optString("id"));
                put(channel, "streams", local);
                out.put(channel);
            }
        }
        JSONObject json = new JSONObject();
        put(json, "channels", out);
        sendJson(exchange, 200, json);
    }

    private static void cdnFile(HttpExchange exchange, Request req) throws IOException {
        String name = req.path.substring("/static/".length(), req.path.length() - ".gz".length());
        if (!name.matches("[0-9a-fA-F]{32}")) {
            sendText(exchange, 404, "no such file: " + name);
            return;
        }
        // the file's bytes follow from its name, so a download can be checked against it
        byte[] content = new byte[4096];
        new Random(name.hashCode()).nextBytes(content);
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(zipped);
        gzip.write(content);
        gzip.close();
        exchange.getResponseHeaders().set("Content-MD5", md5Hex(content));
        send(exchange, 200, "application/gzip", zipped.toByteArray());
    }

    private static void miaozhen(HttpExchange exchange, Request req) throws IOException {
        Map<String, String> fields = parseParams(req.path.substring("/x/".length())
                + (req.query.isEmpty() ? "" : "&" + req.query), '&');
        if (isBlank(fields.get("k")) || isBlank(fields.get("p"))) {
            sendText(exchange, 400, "k and p are required");
            return;
        }
        // a 1x1 transparent GIF, the tracking pixel
        byte[] gif = {71, 73, 70, 56, 57, 97, 1, 0, 1, 0, (byte) 128, 0, 0, 0, 0, 0, (byte) 255, (byte) 255,
                (byte) 255, 33, (byte) 249, 4, 1, 0, 0, 0, 0, 44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59};
        send(exchange, 200, "image/gif", gif);
    }

    // ---- stations ----

    private static boolean stationApi(HttpExchange exchange, Request req) throws IOException {
        JSONArray apis = stations.optJSONArray("apis");
        for (int i = 0; apis != null && i < apis.length(); i++) {
            JSONObject api = apis.optJSONObject(i);
            String path = api.optString("path");
            boolean pathMatches = path.endsWith("/") && path.length() > 1 ? req.path.startsWith(path) : req.path.equals(path);
            if (!req.host.equals(api.optString("host")) || !pathMatches) {
                continue;
            }
            String need = api.optString("need");
            if (!isBlank(need) && isBlank(req.params.get(need))) {
                sendText(exchange, 400, need + " is required");
                return true;
            }
            String location = api.optString("location");
            if (!isBlank(location)) {
                // a redirecting play node: the station's address is in the Location header
                exchange.getResponseHeaders().set("Location", fill(location, req));
            }
            String body = fill(api.optString("body"), req);
            send(exchange, api.optInt("status", 200), api.optString("type", "text/plain"),
                    body.getBytes(StandardCharsets.UTF_8));
            return true;
        }
        return false;
    }

    private static String fill(String template, Request req) {
        long now = System.currentTimeMillis();
        String last = req.path.substring(req.path.lastIndexOf('/') + 1);
        int dot = last.indexOf('.');
        if (dot > 0) {
            last = last.substring(0, dot);
        }
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        while (true) {
            int open = template.indexOf('{', pos);
            int close = open < 0 ? -1 : template.indexOf('}', open);
            if (open < 0 || close < 0) {
                sb.append(template.substring(pos));
                break;
            }
            String key = template.substring(open + 1, close);
            String value = null;
            if (key.startsWith("param:")) {
                value = req.params.get(key.substring("param:".length()));
                value = value == null ? "" : value;
            } else if ("now".equals(key)) {
                value = String.valueOf(now);
            } else if ("nows".equals(key)) {
                value = String.valueOf(now / 1000);
            } else if ("last".equals(key)) {
                value = last;
            } else if ("host".equals(key)) {
                value = req.host;
            }
            if (value == null) {
                // not a placeholder: keep the brace and read on after it
                sb.append(template, pos, open + 1);
                pos = open + 1;
            } else {
                sb.append(template, pos, open).append(value);
                pos = close + 1;
            }
        }
        return sb.toString();
    }

    private static void playlist(HttpExchange exchange, Request req) throws IOException {
        String file = req.path.substring(req.path.lastIndexOf('/') + 1);
        String base = file.substring(0, file.length() - ".m3u8".length());
        StringBuilder sb = new StringBuilder("#EXTM3U\n");
        if ("playlist".equals(base) || "master".equals(base)) {
            // a variant playlist naming its one media playlist
            sb.append("#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=1500000,RESOLUTION=1280x720\n");
            sb.append("chunklist.m3u8\n");
        } else {
            long sequence = System.currentTimeMillis() / 1000 / SEGMENT_SECONDS - 3;
            sb.append("#EXT-X-VERSION:3\n");
            sb.append("#EXT-X-TARGETDURATION:").append(SEGMENT_SECONDS).append('\n');
            sb.append("#EXT-X-MEDIA-SEQUENCE:").append(sequence).append('\n');
            if (listed("keyed_hosts", req.host)) {
                sb.append("#EXT-X-KEY:METHOD=AES-128,URI=\"").append(base).append(".key\"\n");
            }
            String dir = listed("updir_hosts", req.host)
                    ? "../.." + req.path.substring(0, req.path.lastIndexOf('/') + 1) : "";
            for (int i = 0; i < 3; i++) {
                sb.append("#EXTINF:").append(SEGMENT_SECONDS).append(".000,\n");
                sb.append(dir).append(base).append('-').append(sequence + i).append(".ts\n");
            }
        }
        send(exchange, 200, "application/vnd.apple.mpegurl", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean listed(String name, String host) {
        JSONArray hosts = stations.optJSONArray(name);
        for (int i = 0; hosts != null && i < hosts.length(); i++) {
            if (host.equals(hosts.optString(i))) {
                return true;
            }
        }
        return false;
    }

    // MPEG-TS packets: sync byte, a PID taken from the path, continuity counter, payload seeded by the path
    private static byte[] transportStream(String path) {
        byte[] bytes = new byte[188 * SEGMENT_PACKETS];
        byte[] payload = seeded(path, 184 * SEGMENT_PACKETS);
        int pid = 0x100 + (path.hashCode() & 0xFF);
        for (int p = 0; p < SEGMENT_PACKETS; p++) {
            int off = p * 188;
            bytes[off] = 0x47;
            bytes[off + 1] = (byte) ((p == 0 ? 0x40 : 0) | ((pid >> 8) & 0x1F));
            bytes[off + 2] = (byte) (pid & 0xFF);
            bytes[off + 3] = (byte) (0x10 | (p & 0x0F));
            System.arraycopy(payload, p * 184, bytes, off + 4, 184);
        }
        return bytes;
    }

    // An FLV header and video tags whose payload is seeded by the path
    private static byte[] flvStream(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {'F', 'L', 'V', 1, 1, 0, 0, 0, 9, 0, 0, 0, 0}, 0, 13);
        byte[] payload = seeded(path, 1024);
        for (int t = 0; t < 8; t++) {
            int size = payload.length;
            int stamp = t * 40;
            byte[] head = {9, (byte) (size >> 16), (byte) (size >> 8), (byte) size,
                    (byte) (stamp >> 16), (byte) (stamp >> 8), (byte) stamp, 0, 0, 0, 0};
            out.write(head, 0, head.length);
            out.write(payload, 0, payload.length);
            int previous = head.length + size;
            out.write(new byte[] {(byte) (previous >> 24), (byte) (previous >> 16), (byte) (previous >> 8),
                    (byte) previous}, 0, 4);
        }
        return out.toByteArray();
    }

    private static byte[] seeded(String path, int length) {
        byte[] bytes = new byte[length];
        new Random(path.hashCode()).nextBytes(bytes);
        return bytes;
    }

    private static void media(HttpExchange exchange, Request req, byte[] bytes, String type) throws IOException {
        String range = req.headers.get("range");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null && "video/x-flv".equals(type) && !"HEAD".equals(req.method)) {
            // a live FLV stream has no end and so no length: it comes chunked
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(bytes);
            return;
        }
        if (range == null || !range.startsWith("bytes=")) {
            send(exchange, 200, type, bytes);
            return;
        }
        // Only the first range in a Range header is served, as one 206 answer. An HTTP server may
        // instead answer several ranges in one multipart body.
        String spec = range.substring("bytes=".length()).split(",")[0].trim();
        int dash = spec.indexOf('-');
        long start;
        long end;
        try {
            if (dash == 0) {
                long suffix = Long.parseLong(spec.substring(1));
                start = Math.max(0, bytes.length - suffix);
                end = bytes.length - 1;
            } else {
                start = Long.parseLong(spec.substring(0, dash));
                end = dash == spec.length() - 1 ? bytes.length - 1 : Long.parseLong(spec.substring(dash + 1));
            }
        } catch (NumberFormatException e) {
            start = -1;
            end = -1;
        }
        end = Math.min(end, bytes.length - 1);
        if (start < 0 || start >= bytes.length || end < start) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            sendText(exchange, 416, "range not satisfiable");
            return;
        }
        byte[] part = new byte[(int) (end - start + 1)];
        System.arraycopy(bytes, (int) start, part, 0, part.length);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
        send(exchange, 206, type, part);
    }

    // ---- helpers ----

    private static void sendJson(HttpExchange exchange, int code, JSONObject json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendText(HttpExchange exchange, int code, String text) throws IOException {
        send(exchange, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Connection", "close");
        if ("HEAD".equals(exchange.getRequestMethod().toUpperCase())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.flush();
        }
    }

    private static Map<String, String> parseParams(String text, char separator) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split(String.valueOf(separator))) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(percentDecode(key), percentDecode(value));
        }
        return params;
    }

    // %XX decoding only: the plug-in encodes with Uri.encode, so a '+' is a plus
    private static String percentDecode(String text) {
        if (text.indexOf('%') < 0) {
            return text;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '%' && i + 2 < text.length()) {
                int hi = Character.digit(text.charAt(i + 1), 16);
                int lo = Character.digit(text.charAt(i + 2), 16);
                if (hi >= 0 && lo >= 0) {
                    out.write((hi << 4) | lo);
                    i += 2;
                    continue;
                }
            }
            byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
            out.write(b, 0, b.length);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String readResource(String name) throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("/standin/" + name);
        if (in == null) {
            throw new IOException("missing stand-in data file standin/" + name);
        }
        try {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5Hex(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
