package com.ralredor.plugin.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;

import com.ralredor.plugin.LivePlugin;
import com.ralredor.plugin.Playback;
import com.ralredor.plugin.analytics.stats.reason.SwitchReasons;
import com.ralredor.standin.HostPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.Collections;

/** The stream PlayController picks: the last played one first, the selected tvbus one after a failure. */
@RunWith(RobolectricTestRunner.class)
public class PlayControllerTest {
    /**
     * btv's second stream, at index 1.
     */
    private static final String BTV_2 = "http://gone.station.invalid/btv/index.m3u8";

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

    @Test
    public void aChannelStartsAtItsLastPlayedStream() throws Exception {
        Playback.streamAfter(() -> LivePlugin.playChannel("btv"));
        // Moves btv to index 1 so the replay below has a remembered stream.
        Playback.streamAfter(LivePlugin::nextStream);
        String call = Playback.streamAfter(() -> LivePlugin.playChannel("btv"));
        assertEquals(BTV_2, call.substring(0, call.indexOf(' ')));
        assertEquals(1, LivePlugin.getCurrentStreamIndex());
        // a list without the remembered stream starts at its first one
        String a = "http://a.station.example/btv/index.m3u8";
        // The custom list does not contain BTV_2, so play starts at index 0. The empty middle
        // entry must not stop the list from loading.
        call = Playback.streamAfter(() -> LivePlugin.setCustomChannelStreams(Collections.singletonMap("url",
                Arrays.asList(a, "", "http://b.station.example/btv/index.m3u8"))));
        assertEquals(a, call.substring(0, call.indexOf(' ')));
        // a resolved source without headers plays
        call = Playback.streamAfter(() -> LivePlugin.setCustomChannelStreams(Collections.singletonMap("url",
                Collections.singletonList("{\"url\":\"" + a + "\"}"))));
        assertEquals(a + " {}", call);

        // a fetch that ends after the channel changed is not played
        LivePlugin.nextStream();
        Playback.advance(100);
        Thread.sleep(300);
        HostPlayer.clear();
        LivePlugin.playChannel("cctv1");
        call = Playback.waitForCall("setStream");
        assertTrue(call, call.contains("/cctv1/"));
    }

    @Test
    public void aFailedSourceGoesToTheSelectedTvbusStreamFirst() throws Exception {
        // The tvbus stream is only picked when this service is present.
        Shadows.shadowOf(app.getPackageManager()).addServiceIfNotPresent(
                new ComponentName(app.getPackageName(), "com.ralredor.p2p.P2PService"));
        Playback.streamAfter(() -> LivePlugin.playChannel("btv"));
        String a = "http://a.station.example/btv/index.m3u8";
        String b = "http://b.station.example/btv/index.m3u8";
        Playback.streamAfter(() -> LivePlugin.setCustomChannelStreams(
                Collections.singletonMap("url", Arrays.asList(a, b, "p2p://tb_btv"))));
        assertEquals(0, LivePlugin.getCurrentStreamIndex());

        Playback.streamAfter(() -> {
            LivePlugin.negativeNextStream(SwitchReasons.PLAY_ERROR_SOURCE);
            // Checked inside the action: right after the switch, the index is already on the tvbus
            // stream at 2, before its fetch ends.
            assertEquals(2, LivePlugin.getCurrentStreamIndex());
        });
        // the tvbus stream cannot be crawled here: the list goes on from where it was
        String call = Playback.lastCall("setStream");
        // The crawl of index 2 fails, and play goes on from index 0 to the next stream, b.
        assertEquals(b, call.substring(0, call.indexOf(' ')));
    }
}
