package com.ralredor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belviza.spider.RegionInfo;
import com.ralredor.plugin.model.stream.StreamOuterClass;
import com.ralredor.standin.HostPlayer;
import com.ralredor.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class LivePluginCrawlTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The plug-in and its servers are started once per JVM and shared by every test here.
        CrawlSupport.startPlugin();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void crawlHttpSourceAnswersItself() {
        // Surrounding spaces are trimmed, and an http source is answered unchanged.
        assertEquals("http://origin.tv.example/live/a.m3u8",
                LivePlugin.crawl(context, " http://origin.tv.example/live/a.m3u8 "));
        assertEquals("", LivePlugin.crawl(context, ""));
    }

    @Test
    public void crawlAsksTheStationOverHttp() {
        assertEquals("http://live.aiqd.example/782435920325386245/index.m3u8",
                LivePlugin.crawl(context, "qingdao://sdqdtv1"));
        assertEquals("http://live.qq.example/cctv5/index.m3u8", LivePlugin.crawl(context, "qqlive://cctv5"));
        // a channel the station does not know: it refuses the request without channel_id
        assertEquals("", LivePlugin.crawl(context, "qingdao://nosuch"));
        // a station that cannot be reached (https here) answers nothing
        assertEquals("", LivePlugin.crawl(context, "qqhr://1"));
    }

    @Test
    public void crawlAnswersJsonWithHeaders() throws Exception {
        // Sources that need request headers are answered as JSON holding url and headers.
        JSONObject json = new JSONObject(LivePlugin.crawl(context, "quanzhou://news"));
        assertEquals("http://live.qztvxwgj.com/live/news.m3u8", json.getString("url"));
        JSONObject headers = json.getJSONObject("headers");
        assertEquals("http://www.qztv.cn/index/Medias/index/media_id/2/stream_name/news.html",
                headers.getString("Referer"));
        assertTrue(headers.has("User-Agent"));
    }

    @Test
    public void crawlProxiedSourceAnswersLocalRouteThatServesPlaylist() throws Exception {
        // The route is the local /nxtv path carrying the URL-encoded upstream chunklist.
        String route = LivePlugin.crawl(context, "nxtv://7");
        assertEquals(CrawlSupport.local("/nxtv?url=")
                + CrawlSupport.enc("http://live.nxtv.example/7/chunklist.m3u8"), route);
        CrawlSupport.Answer answer = CrawlSupport.get(route);
        assertEquals(200, answer.code);
        assertTrue(answer.text(), answer.text().startsWith("#EXTM3U"));
        Matcher segment = Pattern.compile("\n(http://live\\.nxtv\\.example/7/chunklist-\\d+\\.ts)\n").matcher(answer.text());
        assertTrue(answer.text(), segment.find());
        // 0x47 is the MPEG transport stream sync byte, so the segment really is TS data.
        assertEquals(0x47, CrawlSupport.get(segment.group(1)).body[0]);
    }

    @Test
    public void crawlMiguTimeShiftAndDsjAddPlaybackWindow() throws Exception {
        // Parsed in the JVM's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

        // timeshift=-3600 means a window of 3600000 ms ending now. The tolerances are 1 s for the
        // format's whole seconds and 10 s for the time between the crawl and the check.
        JSONObject shift = new JSONObject(LivePlugin.crawl(context, "migu3://cctv1&timeshift=-3600"));
        String url = shift.getString("url");
        assertTrue(url, url.startsWith("http://live.migu3.example/index.m3u8?channel=cctv1&playbackbegin="));
        long begin = format.parse(param(url, "playbackbegin")).getTime();
        long end = format.parse(param(url, "playbackend")).getTime();
        assertEquals(3600000, end - begin, 1000);
        assertEquals(System.currentTimeMillis(), end, 10000);
        assertEquals("http://www.migu3.example/", shift.getJSONObject("headers").getString("Referer"));

        JSONObject dsj = new JSONObject(LivePlugin.crawl(context,
                "migu5://cctv2&dsjstart=1700000000000&dsjend=1700003600000&"));
        url = dsj.getString("url");
        assertTrue(url, url.startsWith("http://live.migu5.example/index.m3u8?channel=cctv2&"));
        assertEquals(1700000000000L, format.parse(param(url, "playbackbegin")).getTime());
        assertEquals(1700003600000L, format.parse(param(url, "playbackend")).getTime());

        // an escaped channel name (cctv5+) keeps its escape
        for (String link : new String[]{"migu3://cctv5%2B&timeshift=-60",
                "migu5://cctv5%2B&dsjstart=1700000000000&dsjend=1700003600000&"}) {
            url = new JSONObject(LivePlugin.crawl(context, link)).getString("url");
            assertTrue(url, url.contains("?channel=cctv5%2B&playbackbegin="));
        }
    }

    @Test
    public void stopCrawlTellsThePluginProxyToStop() throws Exception {
        // A unique id keeps a stop request from an earlier run from satisfying the check.
        String id = "stop" + System.nanoTime();
        assertEquals("http://plugin.tvapp.example/stream/" + id + ".m3u8", LivePlugin.crawl(context, "plugin://" + id));
        LivePlugin.stopCrawl("plugin://" + id);
        String expected = "GET http://plugin.tvapp.example/stop?stream_id=" + id;
        long deadline = System.currentTimeMillis() + 5000;
        // The stop request may be sent after stopCrawl returns, so the log is polled for up to 5
        // s.
        while (!StandInServer.requests().contains(expected) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(StandInServer.requests().contains(expected));
    }

    @Test
    public void lookupsAtStartUpAnswerRegionIspIpGeoAndTime() throws Exception {
        // Cleared so every value must come from the startUp lookups, not from earlier tests.
        RegionInfo.setRegionId("");
        RegionInfo.setIsp("");
        RegionInfo.setIspId("");
        RegionInfo.setIp("");
        RegionInfo.setGeo("");
        RegionInfo.setRemote("");
        LivePlugin.startUp(context, HostPlayer.class.getName());
        long deadline = System.currentTimeMillis() + 10000;
        // Waits only on region and geo; the other values are expected to be set by then.
        while ((LivePlugin.getRegionID().isEmpty() || LivePlugin.getGeo().isEmpty())
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals("310000", LivePlugin.getRegionID());
        assertEquals("telecom", LivePlugin.getISP());
        assertEquals("100017", LivePlugin.getISPId());
        assertEquals("127.0.0.1", LivePlugin.getIP());
        assertEquals("中国上海上海", LivePlugin.getGeo());
        assertEquals("127.0.0.1", LivePlugin.getRemote());
        assertEquals(System.currentTimeMillis(), LivePlugin.getServerTime(), 10000);
    }

    @Test
    public void signUrlIsAcceptedByTheGslbServer() throws Exception {
        // signUrl takes region and isp from RegionInfo and uuid from the params.
        RegionInfo.setRegionId("310000");
        RegionInfo.setIsp("telecom");
        // the host hands its uuid over in its params
        LivePlugin.addParams("uuid", "crawl-test-uuid");
        Map<String, String> params = new HashMap<String, String>();
        params.put("channel_id", "cctv1");
        String url = LivePlugin.signUrl(context, "", params);
        assertTrue(url, url.startsWith("http://gslb.tvapp.example/gslb/streams?region=310000&isp=telecom&tm="));
        // Only presence is checked, since tm and sign change with the time.
        for (String name : new String[]{"tm", "uuid", "sign", "channel_id"}) {
            assertTrue(url, !param(url, name).isEmpty());
        }
        CrawlSupport.Answer answer = CrawlSupport.get(url);
        assertEquals(answer.text(), 200, answer.code);
        assertTrue(StreamOuterClass.Response.parseFrom(answer.body).getData().getStreamsCount() > 0);
    }

    /**
     * Returns the first value for name without URL-decoding it, so cctv5%2B stays escaped, and ""
     * when absent. Without a '?', indexOf gives -1 and the whole URL is split.
     */
    private static String param(String url, String name) {
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }
}
