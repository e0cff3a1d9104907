package com.belviza.httpd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;

import com.ralredor.plugin.CrawlSupport;
import com.ralredor.plugin.CrawlSupport.Answer;
import com.ralredor.plugin.LivePlugin;
import com.ralredor.standin.HostPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpdServerTest {
    private static final String ORIGIN = "http://origin.tv.example/live/";
    /**
     * Segments are whole transport-stream packets: 64 packets of 188 bytes, 12032 bytes in all.
     */
    private static final int SEGMENT_BYTES = 188 * 64;

    @Before
    public void setUp() throws Exception {
        CrawlSupport.startPlugin();
    }

    /**
     * Requests the local /play route with the query as given.
     */
    private static Answer play(String query) throws Exception {
        return CrawlSupport.get(CrawlSupport.local("/play?" + query));
    }

    /**
     * Keeps the non-tag lines, which are the segment or variant uris. split drops the empty string
     * after a trailing newline.
     */
    private static List<String> segmentLines(String playlist) {
        List<String> lines = new ArrayList<String>();
        for (String line : playlist.split("\n")) {
            if (!line.startsWith("#")) {
                lines.add(line);
            }
        }
        return lines;
    }

    private static void assertSegment(Answer answer) {
        assertEquals(200, answer.code);
        assertEquals(SEGMENT_BYTES, answer.body.length);
        // 0x47 is the transport-stream sync byte, so the body starts on a packet boundary.
        assertEquals(0x47, answer.body[0]);
    }

    @Test
    public void playRewritesPlaylistWithAbsoluteSegmentLines() throws Exception {
        Answer answer = play("ext=m3u8&url=" + CrawlSupport.enc(ORIGIN + "ch.m3u8"));
        assertEquals(200, answer.code);
        String text = answer.text();
        assertTrue(text, text.startsWith("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n"));
        assertTrue(text, text.endsWith("\n"));
        // one line per entry, joined with newlines
        assertEquals(text, 10, text.split("\n").length);
        List<String> segments = segmentLines(text);
        // Of the ten lines, three are segment uris and the rest are tags.
        assertEquals(3, segments.size());
        for (String line : segments) {
            assertTrue(line, line.matches("http://origin\\.tv\\.example/live/ch-\\d+\\.ts"));
        }
        // without td a variant line stays the station's own address
        assertEquals(Collections.singletonList(ORIGIN + "chunklist.m3u8"),
                segmentLines(play("ext=m3u8&url=" + CrawlSupport.enc(ORIGIN + "master.m3u8")).text()));
    }

    @Test
    public void playWithTdRoutesNestedPlaylistAndSegmentsThroughPlay() throws Exception {
        Answer master = play("td=true&ext=m3u8&url=" + CrawlSupport.enc(ORIGIN + "master.m3u8"));
        List<String> variants = segmentLines(master.text());
        assertEquals(Collections.singletonList(
                CrawlSupport.local("/play?td=true&url=" + ORIGIN + "chunklist.m3u8&ext=m3u8")), variants);

        Answer media = CrawlSupport.get(variants.get(0));
        List<String> segments = segmentLines(media.text());
        assertEquals(media.text(), 3, segments.size());
        // Segment lines are resolved against the variant playlist and sent back through /play with
        // td.
        String prefix = CrawlSupport.local("/play?td=true&url=" + ORIGIN + "chunklist-");
        for (String line : segments) {
            assertTrue(line, line.startsWith(prefix) && line.endsWith(".ts"));
        }
        assertSegment(CrawlSupport.get(segments.get(0)));
    }

    @Test
    public void playStreamsSegmentKeepingRange() throws Exception {
        String query = "url=" + CrawlSupport.enc(ORIGIN + "ch-5.ts");
        Answer full = play(query);
        assertSegment(full);

        // The range is inclusive and covers the second packet, 188 bytes, so copyOfRange ends at
        // 376.
        Answer part = CrawlSupport.get(CrawlSupport.local("/play?" + query), "Range", "bytes=188-375");
        assertEquals(206, part.code);
        assertArrayEquals(Arrays.copyOfRange(full.body, 188, 376), part.body);
        // The total after the slash is the full segment length, 12032.
        assertEquals("bytes 188-375/" + SEGMENT_BYTES, part.header("Content-Range"));

        // a live stream sent without a length comes through whole
        String live = ORIGIN + "ch.flv";
        assertArrayEquals(CrawlSupport.get(live).body, play("url=" + CrawlSupport.enc(live)).body);
    }

    @Test
    public void playWithoutReachableStreamAnswersNotFoundPage() throws Exception {
        // No url, an unsupported scheme, a missing resource and an unresolvable host all get the
        // same 404 page.
        String[] queries = {
                "ext=m3u8",
                "url=" + CrawlSupport.enc("ftp://origin.tv.example/live/ch-1.ts"),
                "url=" + CrawlSupport.enc("http://origin.tv.example/live/missing.txt"),
                "url=" + CrawlSupport.enc("http://gone.invalid/live/ch-1.ts"),
        };
        for (String query : queries) {
            Answer answer = play(query);
            assertEquals(query, 404, answer.code);
            assertTrue(query, answer.text().contains("<h1>404 Not Found</h1>"));
        }
    }

    @Test
    public void versionPagePpliveAndUnknownRoute() throws Exception {
        Answer version = CrawlSupport.get(CrawlSupport.local("/version"));
        assertEquals(200, version.code);
        assertTrue(version.text().contains("CNTV VERSION"));

        Answer pplive = CrawlSupport.get(CrawlSupport.local("/pplive?id=300162"));
        assertTrue(pplive.text(), pplive.text().contains(".live.pptv.com/live/300162/"));

        // An unknown route is not a 404: it answers 200 with a plain OK.
        Answer unknown = CrawlSupport.get(CrawlSupport.local("/unknown/route?x=1"));
        assertEquals(200, unknown.code);
        assertEquals("OK", unknown.text());
    }

    @Test
    public void secondStartUpKeepsOneServerThatShutDownStops() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LivePlugin.startUp(context, HostPlayer.class.getName());
        assertEquals(200, CrawlSupport.get(CrawlSupport.local("/version")).code);
        // After shutDown the port is closed, so a request fails with ConnectException rather than
        // an error page.
        LivePlugin.shutDown();
        try {
            CrawlSupport.get(CrawlSupport.local("/version"));
            fail("the local server still accepts connections after shutDown");
        } catch (ConnectException expected) {
        }
        // The server can be started again after shutDown.
        LivePlugin.startUp(context, HostPlayer.class.getName());
        assertEquals(200, CrawlSupport.get(CrawlSupport.local("/version")).code);
    }

    @Test
    public void tjgdBuildsLiveAndStartEndPlaylists() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        String live = CrawlSupport.get(CrawlSupport.local("/live/tjgd.m3u8?vid=abc")).text();
        // Pulls the media sequence number out of the whole playlist; (?s) lets .* cross lines.
        long sequence = Long.parseLong(live.replaceAll("(?s).*#EXT-X-MEDIA-SEQUENCE:(\\d+).*", "$1"));
        // The live window starts 120 s back in 10 s steps, e.g. now 1000000 gives (1000000 - 120)
        // / 10 = 99988. A delta of 2 absorbs the clock moving before the request.
        assertEquals((now - 120) / 10, sequence, 2);
        // The playlist uses CRLF line ends; stripping CR lets segmentLines split on LF.
        List<String> segments = segmentLines(live.replace("\r", ""));
        assertEquals(5, segments.size());
        // The first segment's number is the media sequence itself.
        assertEquals("http://zb.iptv.gd.cn:30001/111.30.78.145:9090/mpeg/mpeg1/rc/ott/abc/abc_" + sequence + ".ts",
                segments.get(0));
        // A live playlist is open-ended, with no end tag.
        assertTrue(!live.contains("#EXT-X-ENDLIST"));

        // Starts an hour back, rounded down to a 10 s boundary, e.g. now 1000000 gives 996400.
        long st = (now - 3600) / 10 * 10;
        // start and end in seconds or in milliseconds give the same closed playlist
        for (String range : new String[]{"&st=" + st + "&et=" + (st + 30),
                "&st=" + st + "000&et=" + (st + 30) + "000"}) {
            String closed = CrawlSupport.get(CrawlSupport.local("/live/tjgd.m3u8?vid=abc" + range)).text();
            // st / 10 is the first segment number. A 30 s range covers three 10 s segments, st /
            // 10 to st / 10 + 2.
            assertTrue(closed, closed.contains("#EXT-X-MEDIA-SEQUENCE:" + st / 10 + "\r\n"));
            assertEquals(closed, 3, segmentLines(closed.replace("\r", "")).size());
            // A closed playlist ends with the end tag and has no trailing line break.
            assertTrue(closed, closed.endsWith("abc_" + (st / 10 + 2) + ".ts\r\n#EXT-X-ENDLIST"));
        }
    }

    @Test
    public void registeredProxyFetchesWithItsHeaders() throws Exception {
        String segment = ORIGIN + "ch-2.ts";
        // The key is the host, origin.tv.example here, and the url is encoded with Uri.encode.
        String proxy = HttpdServer.getInstance().registerProxy(segment,
                Collections.singletonMap("Range", "bytes=0-187"), ORIGIN);
        assertEquals(CrawlSupport.local("/proxy?key=origin.tv.example&url=" + Uri.encode(segment)), proxy);
        Answer answer = CrawlSupport.get(proxy);
        Answer full = CrawlSupport.get(segment);
        assertEquals(200, answer.code);
        // The registered Range header goes upstream, so the proxy answers 200 with only the first
        // 188-byte packet.
        assertArrayEquals(Arrays.copyOfRange(full.body, 0, 188), answer.body);

        // a proxied playlist's relative lines are resolved against it and routed back through the proxy
        String playlist = HttpdServer.getInstance().registerProxy(ORIGIN + "ch.m3u8",
                Collections.<String, String>emptyMap(), ORIGIN);
        List<String> segments = segmentLines(CrawlSupport.get(playlist).text());
        assertEquals(3, segments.size());
        for (String line : segments) {
            assertTrue(line, line.startsWith(CrawlSupport.local("/proxy?key=origin.tv.example&url="
                    + Uri.encode(ORIGIN + "ch-"))));
        }
        assertSegment(CrawlSupport.get(segments.get(0)));
    }

    @Test
    public void pandatvRoutesEverySegmentBackThroughTheLocalServer() throws Exception {
        String base = "http://pandalive.sctv.com/hdlive/5/";
        Answer answer = CrawlSupport.get(CrawlSupport.local("/pandatv?url=" + CrawlSupport.enc(base + "index.m3u8")));
        String text = answer.text();
        assertTrue(text, text.startsWith("#EXTM3U\n#EXT-X-VERSION:3\n"));
        // Unlike /play, this playlist has no trailing newline.
        assertTrue(text, !text.endsWith("\n"));
        List<String> segments = segmentLines(text);
        assertEquals(text, 3, segments.size());
        for (String line : segments) {
            // Each segment line is the encoded base url with the plain segment name appended;
            // quote makes the prefix match literally.
            assertTrue(line, line.matches(java.util.regex.Pattern.quote(
                    CrawlSupport.local("/pandatv.ts?url=") + CrawlSupport.enc(base)) + "index-\\d+\\.ts"));
        }
        assertSegment(CrawlSupport.get(segments.get(0)));
    }

    @Test
    public void nxtvRouteResolvesParentPathsAgainstItsHost() throws Exception {
        String station = "http://v.nxtv.com.cn/m2o/player/keep_alive.php?id=../../live/seg-1.ts";
        String text = CrawlSupport.get(CrawlSupport.local("/nxtv?url=" + CrawlSupport.enc(station))).text();
        // The relative id is resolved against the host root: ../../live from /m2o/player lands on
        // /live.
        assertTrue(text, text.contains("id=\"http://v.nxtv.com.cn/live/seg-1.ts\""));
        assertTrue(text, !text.contains("../"));
    }

    @Test
    public void sctvCrawlRouteServesRewrittenPlaylistAndSegments() throws Exception {
        String station = "http://live.sctv.example/live/5/";
        // crawl turns the scheme into a local route, and the channel number becomes the station
        // path.
        String route = LivePlugin.crawl(RuntimeEnvironment.getApplication(), "sctv://5");
        assertEquals(CrawlSupport.local("/sctv.m3u8?url=" + Uri.encode(station + "index.m3u8")), route);
        List<String> segments = segmentLines(CrawlSupport.get(route).text());
        assertEquals(3, segments.size());
        for (String line : segments) {
            assertTrue(line, line.startsWith(CrawlSupport.local("/sctv.ts?url=" + Uri.encode(station + "index-"))));
        }
        assertSegment(CrawlSupport.get(segments.get(0)));
    }
}
