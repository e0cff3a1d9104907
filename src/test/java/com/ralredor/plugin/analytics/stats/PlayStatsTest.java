package com.ralredor.plugin.analytics.stats;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;

import com.ralredor.p2p.P2PService;
import com.ralredor.plugin.LivePlugin;
import com.ralredor.standin.HostPlayer;
import com.ralredor.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Play statistics: LivePlugin -> TrackerAgent -> PlayUmengTracker -> trackers -> MobclickAgent. */
@RunWith(RobolectricTestRunner.class)
public class PlayStatsTest {
    // PlayUmengTracker only tracks for these hosts
    private static final String HOST_PACKAGE = "com.ralredor.newlive";

    /**
     * Collects everything printed to System.out; the play events are searched for in this text.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream original;
    private Context host;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        original = System.out;
        final PrintStream tee = original;
        // Every byte goes both to the buffer and to the original stream. The lock is needed
        // because playback threads print while waitForEvent reads.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                synchronized (out) {
                    out.write(b);
                }
                tee.write(b);
            }
        }, true, "UTF-8"));

        Application app = RuntimeEnvironment.getApplication();
        // Installed so that package lookups by the host's name succeed.
        PackageInfo info = new PackageInfo();
        info.packageName = HOST_PACKAGE;
        info.versionCode = 400;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        // getApplicationContext returns the wrapper itself, so code that asks for the application
        // context still sees the host package name.
        host = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return HOST_PACKAGE;
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        // P2PService runs in this process. A bind to its name gets the service's binder, and
        // onServiceConnected is called at once.
        ComponentName name = new ComponentName(HOST_PACKAGE, P2PService.class.getName());
        Intent intent = new Intent().setComponent(name);
        P2PService service = Robolectric.buildService(P2PService.class, intent).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(intent));
        Shadows.shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);

        HostPlayer.setPlayback(false);
        HostPlayer.clear();
        LivePlugin.startUp(host, HostPlayer.class.getName());
        Map<String, String> track = new HashMap<String, String>();
        // Flat key/value pairs. For example, channelNum 1 and categoryType cctv come back in
        // channel_start_all as num_name=1-btv and type=cctv.
        String[] kv = {"startModel", "1", "channelNum", "1", "channelName", "CCTV-1", "categoryName", "央视",
                "categoryType", "cctv", "channelArea", "全国", "channelTag", ""};
        for (int i = 0; i < kv.length; i += 2) {
            track.put(kv[i], kv[i + 1]);
        }
        LivePlugin.setTrackParams(track);
    }

    @After
    public void tearDown() {
        LivePlugin.stopPlay();
        // no looper turn after shutDown: Robolectric reports the unbinding as a disconnection, which rebinds
        LivePlugin.shutDown();
        System.setOut(original);
    }

    @Test
    public void channelPlayedBufferedAndStoppedReportsChannelAndSourceEvents() throws Exception {
        LivePlugin.playChannel("btv");
        String stream = waitForCall("setStream");
        assertNotNull("no stream reached the host player", stream);

        // the trackers time on the wall clock: a short real buffering and play
        LivePlugin.onPrepared();
        LivePlugin.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        Thread.sleep(20);
        LivePlugin.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        Thread.sleep(20);
        LivePlugin.stopPlay();

        has(waitForEvent("channel_start_all"), "num_name=1-btv", "start_mode=应用进入播放", "source_play_count=1",
                "type=cctv", "channel_local=全国");
        has(waitForEvent("channel_play_all"), "play_time_interval=1到3秒");
        // The URL part of the recorded call is the stream's name in the events.
        has(waitForEvent("source_start_all"), "name=" + stream.split(" ")[0], "num=源1");
        // btv's first stream is the seventh of the stats server's stream list
        has(waitForEvent("source_start_7"), "num_name=1-" + stream.split(" ")[0]);
        String sourcePlay = waitForEvent("source_play_all");
        has(sourcePlay, "play_time_interval=1到3秒");
        // the buffering was counted
        assertFalse(sourcePlay, sourcePlay.contains("buffer_rate_interval=无卡顿"));
    }

    @Test
    public void aSingleSourcePlayLeavesTheKeyedChannelAndItsStatisticsAlone() throws Exception {
        LivePlugin.playChannel("btv");
        assertNotNull(waitForCall("setStream"));
        LivePlugin.stopPlay();
        waitForEvent("channel_start_all");
        // Dropped after the first play's events, so the channel_start_all awaited later can only
        // come from the second btv play.
        synchronized (out) {
            out.reset();
        }
        LivePlugin.playChannel("泉州新闻", "", "quanzhou://news");
        assertNotNull(waitForCall("setVideoPath"));
        LivePlugin.onPrepared();
        HostPlayer.clear();
        // A soft-player toggle followed by completion during a single-source play must replay on
        // the soft player. It must not restart the keyed channel.
        LivePlugin.toggleSoftPlayer();
        LivePlugin.onCompletion();
        assertTrue(HostPlayer.calls().toString(), HostPlayer.calls().contains("useSoftPlayer"));
        // a restart of the keyed channel would begin with its loading
        assertFalse(HostPlayer.calls().toString(), HostPlayer.calls().contains("onLoadStart"));

        HostPlayer.clear();
        LivePlugin.playChannel("btv");
        assertNotNull(waitForCall("setStream"));
        LivePlugin.onPrepared();
        LivePlugin.stopPlay();
        // One use and one play mean the single-source play added nothing to btv's counts.
        has(waitForEvent("channel_start_all"), "source_use_count=1", "source_play_count=1");
    }

    @Test
    public void startUpOfASupportedHostBuildClearsItsApiPrefs() {
        host.getSharedPreferences("api.prefs", Context.MODE_PRIVATE).edit().putString("host", "old").apply();
        // With no clean time on record, start-up must clear the old api prefs.
        host.getSharedPreferences("cdn_download_prefs", Context.MODE_PRIVATE).edit().remove("api_clean_tm").apply();
        LivePlugin.startUp(host, HostPlayer.class.getName());
        assertTrue(host.getSharedPreferences("api.prefs", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void p2pSourceReportsTvbusEvents() throws Exception {
        LivePlugin.playChannel("CCTV-1", "", "p2p://tb_cctv1");
        assertNotNull(waitForEvent("tvbus_account"));
        String played = waitForCall("setVideoPath");
        assertNotNull("the p2p source did not reach the host player", played);

        LivePlugin.onPrepared();
        assertNotNull(waitForEvent("tvbus_load_result label=success"));
        assertNotNull(waitForEvent("tvbus_load_time value=0"));

        // The two error codes are reported joined by "-", e.g. "-20000-500".
        LivePlugin.onError(-20000, 500);
        assertNotNull(waitForEvent("tvbus_load_result label=failure"));
        has(waitForEvent("tvbus_failure_reason"), "reason=-20000-500");
    }

    private static void has(String event, String... labels) {
        for (String label : labels) {
            assertTrue(event, event.contains(label));
        }
    }

    private String waitForEvent(String event) throws InterruptedException {
        String prefix = "MobclickAgent.onEvent";
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (System.nanoTime() < end) {
            String text;
            synchronized (out) {
                text = new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
            // a line still being printed is not an event yet
            text = text.substring(0, text.lastIndexOf('\n') + 1);
            for (String line : text.split("\n")) {
                int at = line.indexOf(prefix);
                // The event name must be followed by a space or end the line. For example,
                // "source_start_7" does not match a "source_start_70" event.
                if (at >= 0 && (line.contains(" " + event + " ") || line.endsWith(" " + event))) {
                    return line.substring(at).trim();
                }
            }
            advance(0);
            Thread.sleep(20);
        }
        // Unlike waitForCall, a missing event fails the test here.
        throw new AssertionError("no event " + event);
    }

    private static String waitForCall(String name) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (System.nanoTime() < end) {
            // the plug-in's main-looper steps run as the clock moves
            advance(10);
            List<String> calls = HostPlayer.calls();
            for (String call : calls) {
                // Unlike Playback.lastCall, this returns the first matching call, and only calls
                // that carry arguments match.
                if (call.startsWith(name + " ")) {
                    return call.substring(name.length() + 1);
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static void advance(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }}
