package com.ralredor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.media.MediaPlayer;

import com.ralredor.standin.HostPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Decoder choice, and the recovery the player's events drive. */
@RunWith(RobolectricTestRunner.class)
public class LivePluginDecoderTest {
    /**
     * The btv channel's two streams in order; the second is on a host that cannot be reached.
     */
    private static final String BTV_1 = "http://live2.station.example/hls/btv/playlist.m3u8";
    private static final String BTV_2 = "http://gone.station.invalid/btv/index.m3u8";

    @Before
    public void setUp() throws Exception {
        Playback.startUp();
    }

    @After
    public void tearDown() {
        LivePlugin.stopChannel();
        LivePlugin.stopPlay();
    }

    private static String url(String call) {
        // The text before the first space; null stays null, and a call without a space throws.
        return call == null ? null : call.substring(0, call.indexOf(' '));
    }

    /**
     * Passes only when the expected decoder callback was made and the other one was not.
     */
    private static void assertDecoder(String expected) {
        String other = "onHardDecoder".equals(expected) ? "onSoftDecoder" : "onHardDecoder";
        assertNotNull(expected, Playback.lastCall(expected));
        assertNull(other, Playback.lastCall(other));
    }

    @Test
    public void savedDecodersSurviveANewStartUp() throws Exception {
        // As the assertions below show, 0 gives onHardDecoder and 1 gives onSoftDecoder; channels
        // with no saved choice use the default.
        LivePlugin.saveDefaultDecoder(1);
        Playback.streamAfter(() -> LivePlugin.playChannel("btv"));
        // Saved for the channel now playing (btv).
        LivePlugin.saveChannelDecoder(0);

        Playback.startUp();
        assertEquals(1, LivePlugin.getDefaultDecoder());
        Playback.streamAfter(() -> LivePlugin.playChannel("btv"));
        assertDecoder("onHardDecoder");
        Playback.streamAfter(() -> LivePlugin.playChannel("silent"));
        assertDecoder("onSoftDecoder");
    }

    @Test
    public void togglesRestartTheStreamWithTheOtherDecoder() throws Exception {
        Playback.streamAfter(() -> LivePlugin.playChannel("btv"));
        assertDecoder("onHardDecoder");

        // Each toggle restarts the same stream on the other decoder.
        assertEquals(BTV_1, url(Playback.streamAfter(LivePlugin::toggleSoftPlayer)));
        assertDecoder("onSoftDecoder");
        assertNotNull(Playback.lastCall("useSoftPlayer"));
        assertEquals(BTV_1, url(Playback.streamAfter(LivePlugin::toggleAnotherDecoder)));
        assertDecoder("onHardDecoder");

        HostPlayer.clear();
        // Asking for the decoder already in use must not restart the stream.
        LivePlugin.toggleHardPlayer();
        Playback.advance(1000);
        assertNull("the active decoder is not restarted", Playback.lastCall("setStream"));
    }

    @Test
    public void intelligentChoiceGivesAnFlvStreamTheSoftDecoder() throws Exception {
        Playback.streamAfter(() -> LivePlugin.playChannel("btv"));
        assertDecoder("onHardDecoder");
        // An flv URL is given the soft decoder.
        Playback.streamAfter(() -> LivePlugin.setCustomChannelStreams(Collections.singletonMap("url",
                Collections.singletonList("http://flv.station.example/live/btv.flv"))));
        assertDecoder("onSoftDecoder");
    }

    @Test
    public void errorsSwitchStreamAndToggleTheDecoderOnceAfterACycle() throws Exception {
        Playback.streamAfter(() -> LivePlugin.playChannel("btv"));
        // The first error moves to BTV_2 and the second wraps back to BTV_1, completing a cycle.
        // The third stays on BTV_1 and toggles to soft, and the fourth moves on again.
        assertEquals(BTV_2, url(Playback.streamAfter(() -> LivePlugin.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO))));
        assertEquals(BTV_1, url(Playback.streamAfter(() -> LivePlugin.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO))));
        assertEquals(BTV_1, url(Playback.streamAfter(() -> LivePlugin.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO))));
        assertDecoder("onSoftDecoder");
        assertEquals(BTV_2, url(Playback.streamAfter(() -> LivePlugin.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO))));
    }

    @Test
    public void aLoadThatTimesOutRestartsThreeTimesThenSwitchesStream() throws Exception {
        Playback.streamAfter(() -> LivePlugin.playChannel("btv"));
        // Each 4000 ms load timeout restarts the same stream; the fourth timeout switches to the
        // next stream.
        for (int i = 0; i < 3; i++) {
            assertEquals(BTV_1, url(Playback.streamAfter(() -> Playback.advance(4000))));
        }
        assertEquals(BTV_2, url(Playback.streamAfter(() -> Playback.advance(4000))));
        // the next stream has retries of its own
        assertEquals(BTV_2, url(Playback.streamAfter(() -> Playback.advance(4000))));
    }

    @Test
    public void bufferingTooLongSwitchesStreamUnlessItEnds() throws Exception {
        Playback.streamAfter(() -> LivePlugin.playChannel("btv"));
        LivePlugin.onPrepared();
        HostPlayer.clear();
        LivePlugin.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        LivePlugin.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        // Buffering that has ended starts no timer: 16000 ms pass without a switch.
        Playback.advance(16000);
        assertNull(Playback.lastCall("setStream"));

        // Unbroken buffering switches the stream after 15000 ms.
        assertEquals(BTV_2, url(Playback.streamAfter(() -> {
            LivePlugin.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
            Playback.advance(15000);
        })));
    }

    @Test
    public void bufferingTooOftenSwitchesStream() throws Exception {
        Playback.streamAfter(() -> LivePlugin.playChannel("btv"));
        LivePlugin.onPrepared();
        HostPlayer.clear();
        // Three buffering episodes of 4600 ms are tolerated.
        for (int i = 0; i < 3; i++) {
            LivePlugin.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
            Playback.advance(4600);
            LivePlugin.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        }
        assertNull(Playback.lastCall("setStream"));
        // The fourth buffering start switches the stream once 4600 ms pass.
        assertEquals(BTV_2, url(Playback.streamAfter(() -> {
            LivePlugin.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
            Playback.advance(4600);
        })));
    }

    @Test
    public void completionRestartsThreeTimesThenSwitches() throws Exception {
        Playback.streamAfter(() -> LivePlugin.playChannel("btv"));
        LivePlugin.onPrepared();
        // Completion restarts the same stream three times, and the fourth completion switches.
        for (int i = 0; i < 3; i++) {
            assertEquals(BTV_1, url(Playback.streamAfter(LivePlugin::onCompletion)));
        }
        assertEquals(BTV_2, url(Playback.streamAfter(LivePlugin::onCompletion)));
    }
}
