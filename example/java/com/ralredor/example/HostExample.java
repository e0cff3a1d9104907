package com.ralredor.example;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Looper;

import com.ralredor.p2p.P2PService;
import com.ralredor.plugin.LivePlugin;
import com.ralredor.standin.HostPlayer;
import com.ralredor.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host app's part, and no more: start the plug-in with the host's player class, hand it the host's
 * params, play a channel by key, buffer once, switch stream, list the streams, play one source URL and one
 * P2P source, stop and shut down.
 * Every outside server is the local stand-in, reached through the JVM's http proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Real time each waitForCall polls before it returns null, which the asserts then report as a
     * failure.
     */
    private static final long WAIT_MS = 20000;
    /**
     * This is both the real sleep between polls and the looper time each idle() advances, so the
     * two clocks move together.
     */
    private static final long POLL_MS = 50;
    // The host app, as its package manager knows it: the play statistics are kept for this app's builds.
    private static final String HOST_PACKAGE = "com.ralredor.newlive";
    private static final int HOST_VERSION_CODE = 334;

    @Test
    public void run() throws Exception {
        int port = StandInServer.start();
        step("stand-in servers on 127.0.0.1:" + port + " (http proxy " + System.getProperty("http.proxyHost")
                + ":" + System.getProperty("http.proxyPort") + ")");

        Application app = RuntimeEnvironment.getApplication();
        // Made before startUp so the plug-in starts with the host's package name and version code.
        Context host = hostContext(app);
        registerP2PService(app);
        HostPlayer.setPlayback(true);

        step("startUp with player class " + HostPlayer.class.getName());
        LivePlugin.startUp(host, HostPlayer.class.getName());

        Map<String, String> params = new HashMap<String, String>();
        params.put("uuid", "host-example-0001");
        params.put("appid", "example");
        params.put("userid", "0");
        params.put("routerMac", "00:11:22:33:44:55");
        params.put("authorization", "");
        LivePlugin.initParams(params);
        LivePlugin.addParams("marketChannelName", "example");

        Map<String, String> track = new HashMap<String, String>();
        track.put("startModel", "1");
        track.put("channelNum", "1");
        track.put("channelName", "CCTV-1 综合");
        track.put("categoryName", "央视");
        track.put("categoryType", "cctv");
        track.put("channelArea", "全国");
        track.put("channelTag", "");
        LivePlugin.setTrackParams(track);
        step("params " + params + " track " + track);

        waitForRegion();
        step("region " + LivePlugin.getRegionID() + ", isp " + LivePlugin.getISP() + ", ip " + LivePlugin.getIP()
                + ", server time " + LivePlugin.getServerTime());

        step("playChannel cctv1");
        // The host player's calls so far; waitForCall looks only past them, so a setStream from an
        // earlier play does not match.
        int seen = HostPlayer.calls().size();
        LivePlugin.playChannel("cctv1");
        assertNotNull("the host player received no stream for cctv1", waitForCall("setStream", seen));
        assertNotNull("no first frame", waitForCall("onPlayStart", seen));

        step("the host player buffers once, then the host stops the channel");
        // Each report is followed by idle(), so what the plug-in posts for it runs before the next
        // report.
        LivePlugin.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        idle();
        LivePlugin.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        idle();
        LivePlugin.stopPlay();
        idle();

        step("playChannel cctv1 again");
        seen = HostPlayer.calls().size();
        LivePlugin.playChannel("cctv1");
        String first = waitForCall("setStream", seen);
        assertNotNull("the host player received no stream for cctv1", first);
        step("playing " + first);

        step("nextStream");
        seen = HostPlayer.calls().size();
        LivePlugin.nextStream();
        String second = waitForCall("setStream", seen);
        assertNotNull("the host player received no stream after nextStream", second);
        assertNotEquals("nextStream gave the same stream", first, second);
        step("playing " + second);

        Map<String, List<String>> streams = LivePlugin.getCurrentStreams();
        step("streams " + streams + ", current index " + LivePlugin.getCurrentStreamIndex());

        step("toggleSoftPlayer");
        seen = HostPlayer.calls().size();
        LivePlugin.toggleSoftPlayer();
        assertNotNull("no soft decoder", waitForCall("onSoftDecoder", seen));
        // Searched from the same mark as onSoftDecoder, so the stream may have been handed over
        // before or after that call.
        step("playing " + waitForCall("setStream", seen) + " with the soft decoder");

        step("the host player reports an error");
        seen = HostPlayer.calls().size();
        LivePlugin.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        String played = waitForCall("setStream", seen);
        step("playing " + played);

        step("the host player buffers, and does not stop buffering");
        // from the first frame of the stream just handed over
        waitForCall("onPlayStart", HostPlayer.calls().lastIndexOf("setStream " + played));
        seen = HostPlayer.calls().size();
        LivePlugin.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        // Moves the looper clock 16 seconds at once without a real wait, so plug-in timers due in
        // that span fire while buffering never ends.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        step("playing " + waitForCall("setStream", seen));

        step("the stream completes");
        // Searched from the mark set before the stall, so this is the first frame of the stream
        // that replaced it.
        waitForCall("onPlayStart", seen);
        seen = HostPlayer.calls().size();
        LivePlugin.onCompletion();
        step("playing " + waitForCall("setStream", seen));

        step("stopPlay");
        LivePlugin.stopPlay();
        idle();

        String source = "quanzhou://news";
        step("playChannel(\"泉州新闻\", \"\", \"" + source + "\")");
        seen = HostPlayer.calls().size();
        LivePlugin.playChannel("泉州新闻", "", source);
        // A single source URL reaches the host player as setVideoPath, not setStream.
        String single = waitForCall("setVideoPath", seen);
        assertNotNull("the host player received no URL for " + source, single);
        step("playing " + single);

        String p2p = "p2p://tb_cctv5";
        step("playChannel(\"CCTV-5\", \"\", \"" + p2p + "\")");
        seen = HostPlayer.calls().size();
        LivePlugin.playChannel("CCTV-5", "", p2p);
        String tvbus = waitForCall("setVideoPath", seen);
        assertNotNull("the host player received no URL for " + p2p, tvbus);
        assertNotNull("no first frame", waitForCall("onPlayStart", seen));
        step("playing " + tvbus);

        step("stopPlay, stopChannel");
        LivePlugin.stopPlay();
        LivePlugin.stopChannel();
        idle();

        step("saveDefaultDecoder(1), shutDown");
        // Saved before shutDown; restart reads it back after a new startUp, which shows whether it
        // outlived shutDown.
        LivePlugin.saveDefaultDecoder(1);
        LivePlugin.shutDown();
        idle();

        step("startUp again: default decoder " + restart(host));
        LivePlugin.shutDown();
        idle();

        List<String> requests = StandInServer.requests();
        step("the stand-in servers answered " + requests.size() + " requests:");
        for (String request : requests) {
            System.out.println("    " + shorten(request));
        }
        step("done");
    }

    /**
     * Starts the plug-in again with the same host context and player class, and returns the
     * default decoder it then reports.
     */
    private static int restart(Context host) {
        LivePlugin.startUp(host, HostPlayer.class.getName());
        return LivePlugin.getDefaultDecoder();
    }

    @After
    public void tearDown() {
        HostPlayer.setPlayback(false);
        StandInServer.stop();
    }

    /**
     * Installs a package record for HOST_PACKAGE with version 334 and wraps the app so
     * getPackageName reports that package, so a lookup by name finds the record.
     */
    private static Context hostContext(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = HOST_PACKAGE;
        info.versionCode = HOST_VERSION_CODE;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        return new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return HOST_PACKAGE;
            }
        };
    }

    // The host declares its P2P service; here it is built and handed to bindService.
    private static void registerP2PService(Application app) {
        ComponentName name = new ComponentName(HOST_PACKAGE, P2PService.class.getName());
        Intent intent = new Intent().setComponent(name);
        // Built through Robolectric so onCreate runs before onBind.
        P2PService service = Robolectric.buildService(P2PService.class, intent).create().get();
        IBinder binder = service.onBind(intent);
        // A bindService for this component name is answered with this binder.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
        // onServiceConnected is called inside bindService itself instead of being posted to the
        // looper.
        Shadows.shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        // as on a device, unbinding does not report the service as disconnected
        Shadows.shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /**
     * Waits at most 5 seconds of real time for a region id and a non-negative server time, and
     * does not fail if they never come.
     */
    private static void waitForRegion() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && (LivePlugin.getRegionID() == null || LivePlugin.getServerTime() < 0)) {
            idle();
            Thread.sleep(POLL_MS);
        }
    }

    // Runs the main looper until the host player receives the named call after the first `from` calls.
    private static String waitForCall(String name, int from) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            idle();
            List<String> calls = HostPlayer.calls();
            for (int i = from; i < calls.size(); i++) {
                // A bare name returns "", which the asserts tell apart from a timeout's null.
                if (calls.get(i).equals(name)) {
                    return "";
                }
                if (calls.get(i).startsWith(name + " ")) {
                    return calls.get(i).substring(name.length() + 1);
                }
            }
            Thread.sleep(POLL_MS);
        }
        return null;
    }

    // Runs the main looper as a host's would, its clock keeping step with the real time the example waits.
    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(POLL_MS));
    }

    private static void step(String text) {
        System.out.println("host: " + text);
    }

    private static String shorten(String text) {
        // For example, a 250-character request prints as its first 200 characters followed by
        // "...".
        return text.length() > 200 ? text.substring(0, 200) + "..." : text;
    }
}
