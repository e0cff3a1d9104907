package com.belviza.streamcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralredor.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** StreamProber's classification of a source and its play address. */
@RunWith(RobolectricTestRunner.class)
public class StreamProberTest {
    private static final String PLAYLIST = "http://live.check.example/p/index.m3u8";

    @Test
    public void p2pRtmpRtspSourcesAndLocalPlayAddressesAreNotProbed() {
        // Sources of these kinds, and an empty source, give null instead of a report.
        assertNull(StreamProber.probe("p2p://tb_a", PLAYLIST, 1, 0));
        assertNull(StreamProber.probe("rtmp://live.check.example/a", PLAYLIST, 1, 0));
        assertNull(StreamProber.probe("rtsp://live.check.example/a", PLAYLIST, 1, 0));
        assertNull(StreamProber.probe("", PLAYLIST, 1, 0));
        // A play address on the local server is skipped too, whatever the source.
        assertNull(StreamProber.probe("pandatv://a", "http://127.0.0.1:8081/pandatv?id=a", 1, 0));
    }

    @Test
    public void playAddressesAreClassified() throws Exception {
        StandInServer.start();
        // nothing crawled
        JSONObject none = StreamProber.probe("qqlive://a", "", 55, 1);
        assertEquals("-1", none.getString("parse"));
        assertEquals("undefined", none.getString("status"));
        assertEquals("undefined", none.getString("m3u8"));
        assertEquals(55, none.getLong("parse_time"));

        // a crawl answering JSON is fetched at its url with its headers
        String json = "{\"url\":\"" + PLAYLIST + "\",\"headers\":{\"Referer\":\"http://live.check.example/\"}}";
        StreamReporterTest.assertEntry(StreamProber.probe("quanzhou://a", json, 5, 1), "200", "1", 1);

        // a failure is classified by its message
        JSONObject bad = StreamProber.probe("qqlive://a", "foo://live.check.example/a", 5, 1);
        assertEquals("unknown protocol", bad.getString("status"));
        assertEquals("0", bad.getString("m3u8"));
    }
}
