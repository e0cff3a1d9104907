/*
 * Runs a local HTTP server on NanoHTTPD that a player can use in place of remote stream addresses:
 * serve() picks a handler from the request path, and each handler either fetches and rewrites a
 * playlist or passes a media body straight through. Many paths hand off to per-source helper
 * classes. fetchStream rewrites playlists and forwards byte ranges itself. buildLiveM3u8 builds a
 * playlist from the clock alone. getInstance() creates the single server on the first free port
 * from 8081 upward, and startServer()/getPort() rely on that instance. registerProxy() stores
 * request headers under a host key; a later /proxy request reads them back with the same key.
 */
package com.belviza.httpd;

import android.net.Uri;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.belviza.spider.SpiderUtils;
import com.belviza.spider.source.AScheme;
import com.belviza.spider.source.AhtvSource;
import com.belviza.spider.source.CbgLiveProvider;
import com.belviza.spider.source.DsjSource;
import com.belviza.spider.source.HfbtvSpider;
import com.belviza.spider.source.HljtvSource;
import com.belviza.spider.source.IptvSource;
import com.belviza.spider.source.MstvSpider;
import com.belviza.spider.source.NxtvSpider;
import com.belviza.spider.source.PandaSpider;
import com.belviza.spider.source.PptvSpider;
import com.belviza.spider.source.SctvSource;
import com.belviza.spider.source.YntvAppSource;
import com.belviza.spider.source.YntvCdnSource;
import com.belviza.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import fi.iki.elonen.NanoHTTPD;

public class HttpdServer extends NanoHTTPD {
    private final static String TAG = "Httpd";


    /**
     * Static, but set by the instance constructor, so getPort() returns 0 until getInstance() has
     * built the server.
     */
    private static int port;
    private static HttpdServer instance;
    /**
     * Maps a host authority, filled by registerProxy, to the headers that /proxy requests replay.
     * It is synchronized because registration and request handling can happen on different
     * threads.
     */
    private Map<String, ProxyEntry> proxies = Collections.synchronizedMap(new HashMap<String, ProxyEntry>());

    private static class ProxyEntry {
        private Map<String, String> headers;
        private String baseUrl;

    }

    private HttpdServer(int port) {
        super(port);
        this.port = port;
    }

    public static HttpdServer getInstance() {
        // Double-checked creation: the second null test inside the lock stops two racing callers
        // from each probing ports and building a server.
        if (instance == null) {
            synchronized (HttpdServer.class) {
                if (instance == null) {
                    // first free port from 8081 upwards
                    int port = 8081;
                    // Probes upward with no limit until SpiderUtils.isPortAvailable says yes. If
                    // 8081 and 8082 are taken, the server gets 8082+1 = 8083.
                    do {
                        if (SpiderUtils.isPortAvailable(port)) {
                            break;
                        }
                        port += 1;
                    } while (true);
                    instance = new HttpdServer(port);
                }
            }
        }
        return instance;

    }

    /**
     * Handles /play. It opens params "url" and answers with the upstream body, or with a rewritten
     * playlist when ext=m3u8. Any exception, and any status other than 200 or 206, becomes a 404.
     */
    private Response fetchStream(Map<String, String> headers, Map<String, String> params) {
        try {

            String urlString = params.get("url");
            Response res;
            // The "http" prefix test lets both http and https through; anything else skips
            // straight to the 404 page.
            if (!StringUtils.isBlank(urlString) && urlString.startsWith("http")) {
                URL url = new URL(urlString);
                String protocol = url.getProtocol().toLowerCase();
                // Setting up the connection
                final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setRequestProperty("User-Agent", "VstPlayer/QQ100000000");
                urlConnection.setRequestProperty("Accept-Encoding", "none");
                urlConnection.setRequestProperty("Accept", "*/*");
                String range;
                // The client's Range header is forwarded unless the query says range=false, so
                // seeking reaches the upstream server.
                if (!"false".equals(params.get("range"))) {
                    range = headers.get("range");
                    if (!StringUtils.isBlank(range)) {
                        urlConnection.setRequestProperty("Range", range);
                    }
                }
                urlConnection.setRequestProperty("Connection", "close");
                urlConnection.connect();
                int code = urlConnection.getResponseCode();
                if (HttpURLConnection.HTTP_OK == code || HttpURLConnection.HTTP_PARTIAL == code) {

                    // getURL() is read after connect so that redirects are followed first.
                    // Relative segment paths then resolve against the final location, not the
                    // requested one.
                    URL connectedURL = urlConnection.getURL();
                    String basePath = connectedURL.getPath();
                    int port = connectedURL.getPort();
                    String host = connectedURL.getHost();
                    // getPort() returns -1 when the URL has no explicit port. In that case the
                    // host is used alone, otherwise it becomes "host:port".
                    if(port != -1){
                        host = host+":"+port;
                    }
                    if (!StringUtils.isBlank(basePath)) {
                        // Keeps the directory part of the path, including the trailing slash. For
                        // example, "/live/ch1/index.m3u8" becomes "/live/ch1/", which later
                        // prefixes bare segment names.
                        basePath = basePath.substring(0, basePath.lastIndexOf("/") + 1);
                    } else {
                        basePath = "/";
                    }
                    String mimeType = urlConnection.getContentType();
                    if (StringUtils.isBlank(mimeType)) {
                        mimeType = "application/octet-stream";
                    }

                    if ("m3u8".equals(params.get("ext"))) {
                        String td = params.get("td");
                        String param = params.get("param");
                        if (StringUtils.isBlank(param)) {
                            param = "";
                        }
                        String proxyPrefix = "";
                        // With td=true every segment URL is wrapped as a /play request on this
                        // same server, using the Host header the client sent. Nested playlists and
                        // segments are then fetched through fetchStream too.
                        if ("true".equals(td)) {
                            proxyPrefix = String.format("http://%s/play?td=true&url=", headers.get("host"));
                        }
                        StringBuilder sb = new StringBuilder();
                        boolean isValidM3u8 = false;
                        InputStream inputStream = urlConnection.getInputStream();
                        String baseUrl = proxyPrefix + protocol + "://" + host;
                        // Upstream may still gzip the body despite the Accept-Encoding request, so
                        // the header decides whether the stream is unwrapped.
                        if ("gzip".equals(urlConnection.getHeaderField("Content-Encoding"))) {
                            inputStream = new GZIPInputStream(inputStream);
                        }

                        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = in.readLine()) != null) {
                            // These tag lines are dropped from the output entirely and do not
                            // count toward isValidM3u8.
                            if (line.startsWith("#EXT-X-PROGRAM-DATE-TIME")||line.startsWith("#EXT-LETV")||line.startsWith("#EXT-X-DISCONTINUITY")){
                                continue;
                            }
                            // Any remaining line that starts with '#' marks the body as a
                            // playlist. Without one, the response is a 404 even if URL lines were
                            // found.
                            if (line.startsWith("#")) {
                                if (!isValidM3u8) {
                                    isValidM3u8 = true;
                                }
                                sb.append(line).append("\n");
                            } else if (line.startsWith("http://") || line.startsWith("https://")) {

                                // Absolute URLs keep their host and only gain the proxy prefix.
                                // Root-relative lines get scheme and host. Other non-blank lines
                                // also get the base directory, and blank lines are dropped.
                                sb.append(proxyPrefix).append(buildSegmentUrl(td, line, param)).append("\n");
                            } else if (line.startsWith("/")) {
                                sb.append(baseUrl).append(buildSegmentUrl(td, line, param)).append("\n");
                            } else if (!StringUtils.isBlank(line)) {
                                sb.append(baseUrl).append(basePath).append(buildSegmentUrl(td, line, param)).append("\n");
                            }
                        }
                        in.close();
                        urlConnection.disconnect();
                        if (isValidM3u8) {
                            String rp1 = params.get("rp1");
                            String rp2 = params.get("rp2");
                            String ret = sb.toString();
                            // An optional plain-text substitution over the whole rewritten
                            // playlist; it applies only when both rp1 and rp2 are non-blank.
                            if (!StringUtils.isBlank(rp1) && !StringUtils.isBlank(rp2)) {
                                ret = ret.replace(rp1, rp2);
                            }
                            res = newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", ret);
                            return res;
                        }
                        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/html", notFoundPage());
                    }

                    // getContentLength() is -1 when upstream sends no length. The connection is
                    // not disconnected here because its input stream becomes the response body.
                    int len = urlConnection.getContentLength();
                    String contentRange = urlConnection.getHeaderField("Content-Range");
                    res = newFixedLengthResponse(HttpURLConnection.HTTP_PARTIAL == code ? Response.Status.PARTIAL_CONTENT : Response.Status.OK,
                            mimeType, urlConnection.getInputStream(), len);
                    // Content-Range is copied only when upstream sent one, so a partial reply
                    // keeps the byte offsets the player asked for.
                    if (!StringUtils.isBlank(contentRange)) {

                        res.addHeader("Content-Range", contentRange);
                        res.addHeader("Accept-Ranges", "bytes");
                    }


                    return res;
                }
                urlConnection.disconnect();
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/html", notFoundPage());


        } catch (Throwable e) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/html", e.getMessage());
        }
    }

    /**
     * Appends the extra query text to a segment. With td=true each '&' is escaped as %26 so that
     * the whole segment stays inside the single url parameter of the wrapping /play request. For
     * example, "a.ts?x=1&y=2" with param "&k=v" becomes "a.ts?x=1%26y=2%26k=v".
     */
    private String buildSegmentUrl(String td, String segment, String param) {
        StringBuilder surl = new StringBuilder();
        if ("true".equals(td)) {
            surl.append(segment.replace("&", "%26")).append(param.replace("&", "%26"));
        } else {
            surl.append(segment).append(param);
        }
        // The unescaped "&ext=m3u8" becomes its own /play parameter, so a nested playlist is
        // rewritten again instead of passed through raw.
        if ("true".equals(td) && segment.contains(".m3u8")) {
            surl.append("&ext=m3u8");
        }
        return surl.toString();
    }

    /**
     * Builds a playlist of 10-second segments whose sequence numbers come from the clock. Without
     * vid, only the two header lines are returned.
     */
    private String buildLiveM3u8(Map<String, String> params) {
        String vid = params.get("vid");
        long current, sequence;
        StringBuffer sb = new StringBuffer();
        sb.append("#EXTM3U\r\n#EXT-X-VERSION:3");
        if (!StringUtils.isBlank(vid)) {
            // Live mode starts 120 seconds behind the current time in seconds. For example,
            // 1,700,000,120 gives current 1,700,000,000 and sequence 170,000,000.
            current = (SpiderUtils.getCurrentTimeMillis() / 1000) - 120;
            long endTimeStamp = 0;
            if (params.containsKey("st") && params.containsKey("et")) {
                long now = current;
                String et = params.get("et");
                String st = params.get("st");
                endTimeStamp = Long.valueOf(et);
                // Thirteen-digit values are taken as milliseconds and reduced to seconds; other
                // lengths are used as seconds.
                if(et.length() == 13){
                    endTimeStamp = endTimeStamp/1000;
                }
                current = Long.valueOf(st);
                if(st.length() == 13){
                    current = current/1000;
                }
               // A start older than seven days (604,800 seconds) is replaced by the live position.
               if(current <= now - 7 * 24 * 3600){
                   current = now;
               }
                // An end at or before the start falls back to live mode by zeroing the end.
                if(endTimeStamp <= current) {
                    endTimeStamp = 0;
                }
            }

            sequence = current / 10;
            sb.append("\r\n#EXT-X-TARGETDURATION:10\r\n#EXT-X-MEDIA-SEQUENCE:").append(sequence);
            if (endTimeStamp > 1) {
                long seq = sequence;
                // Replay mode lists segments from the start sequence up to but not including
                // endTimeStamp/10, always at least one, then closes the list. A start of
                // 1,700,000,000 and an end of 1,700,000,060 yield sequences 170,000,000 to
                // 170,000,005: six segments covering 60 seconds.
                do {
                    sb.append("\r\n#EXTINF:10.0,\r\n");
                    sb.append(String.format("http://zb.iptv.gd.cn:30001/111.30.78.145:9090/mpeg/mpeg1/rc/ott/%s/%s_%d.ts",
                            vid, vid, seq));
                    seq++;
                } while (endTimeStamp / 10 > seq);
                sb.append("\r\n#EXT-X-ENDLIST");
            } else {
                // Live mode lists a fixed window of five segments and no end tag, so the player
                // keeps reloading the playlist.
                for (int i = 0; i < 5; i++) {
                    sb.append("\r\n#EXTINF:10.0,\r\n");
                    sb.append(String.format("http://zb.iptv.gd.cn:30001/111.30.78.145:9090/mpeg/mpeg1/rc/ott/%s/%s_%d.ts",
                            vid, vid, sequence));
                    sequence++;
                }
            }

        }
        return sb.toString();
    }

    /**
     * getInstance() is called first, so the port is chosen here if it was not chosen before. A
     * start failure is only printed.
     */
    public static void startServer() {
        try {
            if (!HttpdServer.getInstance().isAlive()) {
                HttpdServer.getInstance().start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The instance is kept after stopping, so a later startServer() reuses the same object and
     * port.
     */
    public static void stopServer() {
        if (instance != null) {
            instance.stop();
        }
    }

    public static int getPort() {
        return port;
    }

    /**
     * Returns the same fixed HTML for every request; no values from the request or the app are
     * inserted.
     */
    private String versionPage() {
        StringBuffer sb = new StringBuffer("<!DOCTYPE html>");
        sb.append("<html><head>");
        sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0,");
        sb.append(" minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">");
        sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>");
        sb.append("<title></title><style> .version_key{float:left;width:46%;height:25px;line-height:25px;");
        sb.append("border: 1px solid #000;padding-left: 2%;vertical-align:middle;");
        sb.append("} .version_value {float: left;");
        sb.append("width: 46%;height:25px;line-height:25px;");
        sb.append("padding-left: 2%;border: 1px solid #000");
        sb.append("}");
        sb.append("</style></head><body>");
        sb.append("<div class=\"version_key\">CNTV VERSION</div><div class=\"version_value\">%cntv_ver%</div>");
        sb.append("<div class=\"version_key\">");
        sb.append("</div><div class=\"version_value\">");
        sb.append("</div></body></html>");
        return sb.toString();
    }

    private String notFoundPage() {
        StringBuffer sb = new StringBuffer("<html><head><title>404 Not Found</title></head>");
        sb.append("<body bgcolor=\"white\">").append("<center><h1>404 Not Found</h1></center>");
        sb.append("<hr><center>haha</center>");
        sb.append("</body></html>");
        return sb.toString();
    }

    @Override
    public Response serve(IHTTPSession session) {
        Method method = session.getMethod();
        String uri = session.getUri();
        Response res = null;
        Map<String, String> params = session.getParms();
        Map<String, String> headers = session.getHeaders();
        Log.i(TAG, "Uri : " + uri);
        if (Method.GET == method) {
            if ("/live/tjgd.m3u8".equals(uri)) {
                String content = buildLiveM3u8(params);
                res = newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", content);
                res.addHeader("Pragma", "no-cache");
                res.addHeader("Cache-Control", "no-cache");
                return res;
            } else if ("/play".equals(uri)) {
                res = fetchStream(headers, params);
                return res;
            } else if (uri.startsWith("/ahtv")) {
                String url = params.get("url");
                if (uri.contains(".ts")) {
                    InputStream inputStream = AhtvSource.openStream(url);
                    res = newFixedLengthResponse(Response.Status.OK, "video/mp2t", inputStream, -1);
                } else {
                    String playlist = AhtvSource.getPlaylist(url);
                    res = newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", playlist);
                }
                return res;
            } else if (uri.startsWith("/hljtv")) {
                String url = params.get("url");
                if (uri.contains(".ts")) {
                    InputStream inputStream = HljtvSource.openStream(url);
                    res = newFixedLengthResponse(Response.Status.OK, "video/mp2t", inputStream, -1);
                } else {
                    String playlist = HljtvSource.getPlaylist(url);
                    res = newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", playlist);
                }
                return res;
            } else if (uri.startsWith("/nxtv")) {
                String url = params.get("url");
                String playlist = NxtvSpider.resolveRelativeUrl(url);
                res = newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", playlist);
                return res;
            } else if (uri.startsWith("/mstv")) {
                String url = params.get("url");
                String playlist = MstvSpider.fetchPlaylist(url);
                res = newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", playlist);
                return res;
            } else if (uri.startsWith("/a")) {
                String url = params.get("url");
                String playlist = AScheme.fetchPlaylist(url);
                res = newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", playlist);
                return res;
            } else if (uri.startsWith("/yntv2.flv")) {
                String url = params.get("url");
                InputStream inputStream = YntvCdnSource.openStream(url);
                res = newFixedLengthResponse(Response.Status.OK, "flv-application/octet-stream", inputStream, -1);
                return res;
            } else if (uri.startsWith("/yntv")) {
                if (uri.contains(".ts")) {
                    // This branch passes the request path itself, not a url parameter, to the
                    // helper.
                    InputStream inputStream = YntvAppSource.openStream(uri);
                    res = newFixedLengthResponse(Response.Status.OK, "video/mp2t", inputStream, -1);
                } else {
                    String url = params.get("url");
                    String playlist = YntvAppSource.fetchPlaylist(url);
                    res = newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", playlist);
                }
                return res;
            } else if (uri.startsWith("/iptv")) {
                String url = params.get("url");
                if (uri.contains(".ts")) {
                    InputStream inputStream = IptvSource.openStream(url);
                    res = newFixedLengthResponse(Response.Status.OK, "video/mp2t", inputStream, -1);
                } else {
                    String playlist = IptvSource.rewriteM3u8(url);
                    res = newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", playlist);
                }
                return res;
            } else if (uri.startsWith("/version")) {//查看应用版本
                return newFixedLengthResponse(versionPage());
            } else if (uri.startsWith("/hfbtv")) {
                String url = params.get("url");
                InputStream inputStream = HfbtvSpider.openStream(url);
                res = newFixedLengthResponse(Response.Status.OK, "flv-application/octet-stream", inputStream, -1);
                return res;
            }else if(uri.startsWith("/cbgtv")){
                String url = params.get("url");
                // A /cbgtv path containing none of .ts, .m3u8 or .php falls out of this chain and
                // receives the final "OK".
                if(uri.contains(".ts")){
                    InputStream inputStream = CbgLiveProvider.openStream(url);
                    res = newFixedLengthResponse(Response.Status.OK, "video/mp2t", inputStream, -1);
                    return res;
                }else if(uri.contains(".m3u8")){
                    String playlist = CbgLiveProvider.rewritePlaylist(url);
                    res = newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", playlist);
                    return res;
                }else if(uri.contains(".php")){
                    InputStream inputStream = CbgLiveProvider.openStream(url);
                    res = newFixedLengthResponse(Response.Status.OK, "binary/octet-stream", inputStream, -1);
                    return res;
                }
            }else if(uri.startsWith("/sctv")){
                String url = params.get("url");
                if(uri.contains(".ts")){
                    InputStream inputStream = SctvSource.openStream(url);
                    res = newFixedLengthResponse(Response.Status.OK, "video/mp2t", inputStream, -1);
                }else{
                    String playlist = SctvSource.rewritePlaylist(url);
                    res = newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", playlist);
                }
                return res;
            }else if(uri.startsWith("/pandatv")){
                String url = params.get("url");
                if(uri.contains(".ts")){
                    InputStream inputStream = PandaSpider.openStream(url);
                    res = newFixedLengthResponse(Response.Status.OK, "video/mp2t", inputStream, -1);
                }else{
                    String playlist = PandaSpider.rewriteM3u8(url);
                    res = newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", playlist);
                }
                return res;
            }else if(uri.startsWith("/pplive")){
                String channel = params.get("id");
                String playlist = PptvSpider.buildPlaylist(channel);
                res = newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", playlist);
                return res;
            }else if(uri.startsWith("/proxy")){
                String key = params.get("key");
                String url = params.get("url");
                // The key must match one stored by registerProxy, because the saved headers are
                // sent on every upstream request made for it.
                ProxyEntry proxyEntry = proxies.get(key);
                if(url.contains(".m3u8")){
                    String playlist = HttpRequest.get(url).accept("*/*").header("Accept-Encoding", "")
                            .header("Connection", "close").headers(proxyEntry.headers)
                            .body();
                    // segment lines are routed back through this proxy, each resolved against the playlist's url
                    String proxyPrefix = "http://127.0.0.1:"+getPort()+"/proxy?key="+key+"&url=";
                    // Matches each line that does not start with '#' and begins with a non-space
                    // character, so tags and blank lines stay unchanged.
                    Matcher segment = Pattern.compile("(?m)^(?!#)(\\S.*)$").matcher(playlist);
                    StringBuffer sb = new StringBuffer();
                    while (segment.find()) {
                        String segmentUrl = URI.create(url).resolve(segment.group(1).trim()).toString();
                        segment.appendReplacement(sb, Matcher.quoteReplacement(proxyPrefix + Uri.encode(segmentUrl)));
                    }
                    playlist = segment.appendTail(sb).toString();
                    res = newFixedLengthResponse(Response.Status.OK, "video/mpegurl", playlist);
                }else{
                    // Anything that is not a playlist is streamed with unknown length, still under
                    // the playlist media type.
                    InputStream inputStream = HttpRequest.get(url).accept("*/*").header("Accept-Encoding", "")
                            .header("Connection", "close").headers(proxyEntry.headers)
                            .stream();
                    res = newFixedLengthResponse(Response.Status.OK, "video/mpegurl", inputStream,-1);
                }


                return res;
            }else if(uri.startsWith("/dsj_proxy")){
                String url = params.get("url");
                if(uri.contains(".ts")){
                    InputStream inputStream = DsjSource.openStream(url);
                    res = newFixedLengthResponse(Response.Status.OK, "video/mp2t", inputStream, -1);
                }else{
                    String playlist = DsjSource.fetchPlaylist(url);
                    res = newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", playlist);
                }
                return res;
            }
        }

        res = newFixedLengthResponse("OK");
        return res;
    }

    /**
     * Stores headers under the URL's authority (host and port) and returns a local /proxy address
     * for the URL. A later registration with the same authority replaces the earlier headers.
     */
    public String registerProxy(String url, Map<String, String> headers, String baseUrl){
        Uri u = Uri.parse(url);
        String host = u.getAuthority();
        ProxyEntry entry = new ProxyEntry();
        entry.headers = headers;
        entry.baseUrl = baseUrl;
        this.proxies.put(host,entry);
        return "http://127.0.0.1:"+HttpdServer.getPort()+"/proxy?key="+host+"&url="+ Uri.encode(url) ;
    }

    @Override
    public void start() throws IOException {
        super.start();
    }
}
