package com.ralredor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaPlayer;

import com.belviza.spider.SpiderAgent;
import com.ralredor.plugin.analytics.stats.reason.SwitchReasons;
import com.ralredor.plugin.model.stream.StreamOuterClass;
import com.ralredor.standin.HostPlayer;
import com.ralredor.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Playing by key, time shift, stream lists and switches, fallbacks and the single source URL. */
@RunWith(RobolectricTestRunner.class)
public class LivePluginPlayTest {
    private static final String BTV_1 = "http://live2.station.example/hls/btv/playlist.m3u8";
    private static final String BTV_2 = "http://gone.station.invalid/btv/index.m3u8";
    /**
     * The stream played when a channel has neither streams of its own nor a default one. It is
     * compared by exact string.
     */
    private static final String FAIL_STREAM = "http://hxg1809030101ott.htranslate.com/hxg/bzw1.m3u8";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Playback.startUp();
    }

    @After
    public void tearDown() {
        LivePlugin.stopChannel();
        LivePlugin.stopPlay();
    }

    /**
     * The host player's calls are recorded as "<url> <headers>", so the URL is the text before the
     * first space. Null is passed through, so a missing call fails the assertion instead of
     * throwing here. A call with no space would throw StringIndexOutOfBoundsException.
     */
    private static String url(String call) {
        return call == null ? null : call.substring(0, call.indexOf(' '));
    }

    @Test
    public void playChannelHandsTheSignedListsFirstStreamToThePlayer() throws Exception {
        StandInServer.clearRequests();
        assertEquals(BTV_1, url(Playback.streamAfter(() -> LivePlugin.playChannel("btv"))));
        boolean signed = false;
        for (String r : StandInServer.requests()) {
            // The flag stays true once any request matches. All three parts must appear in the
            // same request.
            signed |= r.contains("/gslb/streams?") && r.contains("channel_id=btv") && r.contains("&sign=");
        }
        assertTrue("no signed gslb request for btv", signed);
    }

    @Test
    public void timeShiftCrawlsTheShiftUrlWithItsOffset() throws Exception {
        // the list is cached first: a list loaded only from the network loses the race with the local one
        Playback.waitForLocalChannels();
        LivePlugin.loadChannel("cctv1");
        assertTrue(Playback.waitForFile(new File(app.getCacheDir(), "cctv1.0")));
        // One hour back, so the expected offset is 3600 seconds.
        long time = System.currentTimeMillis() - 3600_000L;
        String stream = Playback.streamAfter(() -> LivePlugin.playTimeShiftChannel("cctv1", time));
        assertNotNull("no time-shift stream", stream);
        Matcher m = Pattern.compile("^http://shift\\.station\\.example/cctv1/index\\.m3u8&timeshift=-(\\d+) ").matcher(stream);
        assertTrue(stream, m.find());
        // Allows 5 seconds for the time that passes between computing time and building the
        // request, e.g. 3602 passes.
        assertTrue(stream, Math.abs(Long.parseLong(m.group(1)) - 3600) <= 5);
        assertEquals(Arrays.asList("源1"), LivePlugin.getCurrentShifts().get("name"));
    }

    @Test
    public void switchesWalkTheListAndWrapAtBothEnds() throws Exception {
        Playback.streamAfter(() -> LivePlugin.playChannel("btv"));
        Map<String, List<String>> streams = LivePlugin.getCurrentStreams();
        assertEquals(Arrays.asList("源1", "源2"), streams.get("name"));
        assertEquals(Arrays.asList("高清", "标清"), streams.get("rate"));
        assertNull("btv has no time shift", LivePlugin.getCurrentShifts());

        // From index 0, nextStream moves to 1. From the last index it wraps back to 0.
        assertEquals(BTV_2, url(Playback.streamAfter(LivePlugin::nextStream)));
        assertEquals(1, LivePlugin.getCurrentStreamIndex());
        assertEquals(BTV_1, url(Playback.streamAfter(LivePlugin::nextStream)));
        assertEquals(0, LivePlugin.getCurrentStreamIndex());
        // From index 0, preStream wraps to the last stream.
        assertEquals(BTV_2, url(Playback.streamAfter(LivePlugin::preStream)));
        assertEquals(BTV_1, url(Playback.streamAfter(() -> LivePlugin.changeStreamByIndex(0))));
        // Index 2 is past the end of a two-stream list. The call returns -100 and the current
        // index does not change.
        assertEquals(-100, LivePlugin.changeStreamByIndex(2));
        assertEquals(0, LivePlugin.getCurrentStreamIndex());
        // A switch for a playback error moves on the same way as nextStream.
        assertEquals(BTV_2, url(Playback.streamAfter(() -> LivePlugin.negativeNextStream(SwitchReasons.PLAY_ERROR_SOURCE))));
    }

    @Test
    public void customStreamsReplaceTheList() throws Exception {
        Playback.streamAfter(() -> LivePlugin.playChannel("btv"));
        String custom = "http://custom.station.example/btv/index.m3u8";
        assertEquals(custom, url(Playback.streamAfter(() -> LivePlugin.setCustomChannelStreams(
                Collections.singletonMap("url", Collections.singletonList(custom))))));
        // A custom list of one URL gets a single name label.
        assertEquals(Arrays.asList("源1"), LivePlugin.getCurrentStreams().get("name"));
    }

    @Test
    public void anEmptyOrUnknownChannelPlaysItsDefaultElseTheFailStream() throws Exception {
        for (String key : new String[]{"silent", "no-such-channel"}) {
            assertEquals(key, FAIL_STREAM, url(Playback.streamAfter(() -> LivePlugin.playChannel(key))));
        }
        // in time shift the fallback streams have no shifts: a switch stops the channel
        HostPlayer.clear();
        LivePlugin.playTimeShiftChannel("silent", System.currentTimeMillis() - 3600_000L);
        assertNotNull(Playback.waitForCall("onStop"));
        HostPlayer.clear();
        LivePlugin.nextStream();
        assertNotNull(Playback.lastCall("onStop"));
        // the default list (streams.json), once read, answers at once
        assertEquals("http://live1.station.example/default/index.m3u8",
                url(Playback.streamAfter(() -> LivePlugin.playChannel("default-only"))));
        // The default list is already loaded by the play above. A lookup that misses must
        // therefore answer in under 0.5 s, without waiting on the network.
        long start = System.nanoTime();
        assertNull(SpiderAgent.getDefaultStream("no-such-channel"));
        assertTrue(System.nanoTime() - start < 500_000_000L);
    }

    @Test
    public void loadChannelCachesTheListWithoutPlaying() throws Exception {
        LivePlugin.loadChannel("btv");
        assertTrue("btv's list was not cached", Playback.waitForFile(new File(app.getCacheDir(), "btv.0")));
        // No setStream call means the list was only cached, not played.
        assertNull(Playback.lastCall("setStream"));
    }

    @Test
    public void getStreamsAnswersTheServersProtobuf() throws Exception {
        StreamOuterClass.ChannelStream data =
                StreamOuterClass.Response.parseFrom(LivePlugin.getStreams(app, "cctv1")).getData();
        assertEquals(3, data.getStreamsCount());
        assertEquals("http://shift.station.example/cctv1/index.m3u8", data.getTimeShifts(0).getUrl());
    }

    @Test
    public void stopResumeAndStopChannel() throws Exception {
        Playback.streamAfter(() -> LivePlugin.playChannel("btv"));
        HostPlayer.clear();
        LivePlugin.stopPlay();
        assertNotNull(Playback.lastCall("onStop"));
        assertEquals(BTV_1, url(Playback.streamAfter(LivePlugin::resume)));
        assertEquals(BTV_1, url(Playback.streamAfter(LivePlugin::restartPlay)));
        LivePlugin.stopChannel();
        assertNull(LivePlugin.getCurrentStreams());
    }

    @Test
    public void singleSourceUrlReachesTheHostPlayerWithItsHeaders() throws Exception {
        HostPlayer.clear();
        LivePlugin.playChannel("泉州新闻", "", "quanzhou://news");
        String call = Playback.waitForCall("setVideoPath");
        assertNotNull(call);
        // The headers follow the URL as a brace-enclosed key=value list.
        assertTrue(call, call.startsWith("http://live.qztvxwgj.com/live/news.m3u8 {"));
        assertTrue(call, call.contains("Referer=http://www.qztv.cn/index/Medias/index/media_id/2/stream_name/news.html"));

        HostPlayer.clear();
        // An error on a single source does not switch within a keyed list. It goes back to the
        // host.
        LivePlugin.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertNotNull("an error of the single source asks the host for its next stream", Playback.lastCall("nextStream"));

        // a resolved source without headers plays at its offset; a channel by key after it does not
        HostPlayer.clear();
        LivePlugin.playChannel("btv", "", "{\"url\":\"" + BTV_1 + "\",\"seekTo\":5000}");
        // " {}" is the form of an empty header list.
        assertEquals(BTV_1 + " {}", Playback.waitForCall("setVideoPath"));
        LivePlugin.onPrepared();
        assertEquals("5000", Playback.lastCall("seekTo"));
        // The seek offset belongs only to the single-source play. A later keyed play of the same
        // channel must not inherit it.
        Playback.streamAfter(() -> LivePlugin.playChannel("btv"));
        LivePlugin.onPrepared();
        assertNull(Playback.lastCall("seekTo"));

        // a stop while the source resolves keeps it from playing
        HostPlayer.clear();
        LivePlugin.playChannel("泉州新闻", "", "quanzhou://news");
        LivePlugin.stopPlay();
        // The sleep lets the background resolution finish. The looper advance then runs any step
        // it posted, and that step must not reach the player.
        Thread.sleep(500);
        Playback.advance(10);
        assertNull(Playback.lastCall("setVideoPath"));
    }

    @Test
    public void anUncrawlableSingleSourceAsksTheHostForItsNextStream() throws Exception {
        HostPlayer.clear();
        // An empty source string cannot be resolved at all.
        LivePlugin.playChannel("none", "", "");
        assertNotNull(Playback.waitForCall("nextStream"));
        assertNull(Playback.lastCall("setVideoPath"));
    }
}
