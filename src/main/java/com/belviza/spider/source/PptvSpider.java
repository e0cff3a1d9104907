package com.belviza.spider.source;

import android.content.Context;
import android.text.TextUtils;

import com.github.kevinsawicki.http.HttpRequest;
import com.belviza.util.StringUtils;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PPTV live spider
 */
public class PptvSpider extends BaseLiveSpider {

    private static final String PPTV_URL = "http://client-play.pptv.com/v3/chplay4-0-300162.xml&h265=2";

    private static String liveHost;
    private static String liveQuery;
    private static int mediaSequence;

    public PptvSpider() {
    }

    private static final String IPHONE_USER_AGENT = "Mozilla/5.0 (iPhone; CPU iPhone OS 8_1_2 like Mac OS X) AppleWebKit/600.1.4 (KHTML, like Gecko) Mobile/12B440 QQ/5.3.2.424 NetType/WIFI";

    private static final String IPAD_USER_AGENT = "AppleCoreMedia/1.0.0.9A405 (iPad; U; CPU OS 5_0_1 like Mac OS X; zh_cn";

    public static String buildPlaylist(String channelId) {
        final int I_frameRatio = 1;
        final int segmentDuration = 5;
        final int pageSize = 3;
        StringBuilder sb = new StringBuilder();
        // header
        sb.append("#EXTM3U\r\n");
        sb.append("#EXT-X-TARGETDURATION:" + (segmentDuration * I_frameRatio) + "\r\n");
        sb.append("#EXT-X-VERSION:3\r\n");
        if (liveHost == null) {
            try {
                new PptvSpider().resolveLiveHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (liveHost == null) {
                return sb.toString();
            }
        }
        // 动态部分
        String baseUrl = "http://" + liveHost + "/live/" + channelId + "/";
        String ext = ".ts?" + liveQuery;
        long base = System.currentTimeMillis() / 1000 - 120;
        long frameOffset = base % 10 < 5 ? 0 : 5;
        // segment number is base / 10 followed by the digit 0 or 5
        Long offset = Long.valueOf("" + base / 10 + frameOffset);
        mediaSequence++;
        sb.append("#EXT-X-MEDIA-SEQUENCE:").append(mediaSequence).append("\r\n");
        for (int i = 0; i < pageSize; i++) {
            sb.append("#EXTINF:" + (segmentDuration * I_frameRatio) + ",\r\n").append(baseUrl).append(offset).append(ext).append("\r\n");
            offset += segmentDuration;
        }
        return sb.toString();
    }

    private String fetchText(String url, String userAgent) {
        return HttpRequest.get(url).userAgent(userAgent).acceptCharset("UTF-8").body("UTF-8");
    }

    private String matchGroup(String text, String regex, int group) {
        try {
            Matcher matcher = Pattern.compile(regex).matcher(text);
            if (matcher.find()) {
                return matcher.group(group);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private boolean resolveLiveHost() throws MalformedURLException {
        String response = fetchText(PPTV_URL, IPHONE_USER_AGENT);
        if (TextUtils.isEmpty(response) || !response.contains("</key>") || !response.contains("</sh>") || !response.contains("<item rid=")) {
            return false;
        }
        final long now = System.currentTimeMillis() / 1000;
        String serverTs = matchGroup(response, "ts=\"([0-9]+)\"", 1);
        String rid = matchGroup(response, "<item rid=\"(.*?)\"", 1);
        String wangsuHost = matchGroup(response, "<sh limit=\"(.*?)\">(.*?)</sh>", 2);
        String aliyunHost = matchGroup(response, "<bh limit=\"(.*?)\">(.*?)</bh>", 2);
        String key = matchGroup(response, "<key expire=\"(.*?)\">(.*?)</key>", 2);
        key = urlEncode(key);

        //验证ts有效性
        long validTS = now;
        if (isNumeric(serverTs)) {
            validTS = Long.valueOf(serverTs);
        }
        validTS -= 60;
        int frameOffset = validTS % 10 < 5 ? 0 : 5;

        // segment name is validTS / 10 followed by the digit 0 or 5
        URL probeUrl = new URL("http://"
                + wangsuHost
                + "/live/"
                + rid
                + "/"
                + validTS / 10
                + frameOffset
                + ".ts?type=mpptv&k="
                + key);
        String[] hostArray = {
                "wangsu2.live.pptv.com",
                wangsuHost,
                "aliyun.live.pptv.com",
                "aliyun2.live.pptv.com",
                "wangsu.live.pptv.com",
                aliyunHost
        };
        for (String liveHost : hostArray) {
            String liveURL = "http://"
                    + liveHost
                    + probeUrl.getPath()
                    + "?"
                    + probeUrl.getQuery();
            if (HttpURLConnection.HTTP_OK == HttpRequest.get(liveURL).header("User-Agent", IPAD_USER_AGENT).code()) {
                probeUrl = new URL(liveURL);
                PptvSpider.liveHost = probeUrl.getHost();
                PptvSpider.liveQuery = probeUrl.getQuery();
                return true;
            }
        }
        return false;
    }

    private String buildPlaylistUrl(String id) {
        String response = fetchText(PPTV_URL, IPHONE_USER_AGENT);
        if (TextUtils.isEmpty(response) || !response.contains("<sh") || !response.contains("<bh")) {
            return "";
        }
        String wangsuHost = matchGroup(response, "<sh limit=\"(.*?)\">(.*?)</sh>", 2);
        String aliyunHost = matchGroup(response, "<bh limit=\"(.*?)\">(.*?)</bh>", 2);
        String m3u8 = String.format("http://%s/live/5/30/%s.m3u8?type=m3u8.web.cloudplay", wangsuHost, id);
        String m3u8Data = fetchText(m3u8, IPHONE_USER_AGENT);
        if (StringUtils.isM3u8(m3u8Data)) {
            return m3u8;
        }

        return String.format("http://%s/live/5/30/%s.m3u8?type=m3u8.web.cloudplay", aliyunHost, id);
    }

    private String urlEncode(String text) {
        String value;
        try {
            value = TextUtils.isEmpty(text) ? "" : URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            value = text.replace("/", "%2F");
            value = value.replace(":", "%3A");
            value = value.replace("&", "%26");
            value = value.replace("?", "%3F");
            value = value.replace(",", "%2C");
        }
        return value;
    }

    private boolean isNumeric(String text) {
        if (!TextUtils.isEmpty(text)) {
            Pattern pattern = Pattern.compile("[0-9]*");
            return pattern.matcher(text).matches();
        }
        return false;
    }

    @Override
    public String crawl(Context context, String link) {
        String realTvM3u8Url;

        try {
            mediaSequence = 30000;
            String id = getChannelId(link);
            realTvM3u8Url = buildPlaylistUrl(id);
        } catch (Exception e) {
            e.printStackTrace();
            realTvM3u8Url = "";
        }
        return realTvM3u8Url;
    }

}
