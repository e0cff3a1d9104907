package com.ralredor.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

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
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/** p2p:// sources through the host's P2P service, bound at startUp. */
@RunWith(RobolectricTestRunner.class)
public class P2PTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // the host declares its P2P service; here it is built and handed to bindService
        ComponentName name = new ComponentName(app.getPackageName(), P2PService.class.getName());
        Intent intent = new Intent().setComponent(name);
        // The service's binder is registered for this component, so bindService in startUp
        // receives it.
        P2PService service = Robolectric.buildService(P2PService.class, intent).create().get();
        ShadowApplication shadow = Shadows.shadowOf(app);
        shadow.setComponentNameAndServiceForBindService(name, service.onBind(intent));
        // onServiceConnected runs inside bindService, so the binding exists when startUp returns;
        // the check after startUp relies on this.
        shadow.setBindServiceCallsOnServiceConnectedDirectly(true);
        HostPlayer.setPlayback(false);
        // HostPlayer state is static and would otherwise carry calls over from earlier tests.
        HostPlayer.clear();
        // a binding left by an earlier test would keep startUp from binding this one
        if (P2PManager.getInstance().isConnected()) {
            P2PManager.getInstance().shutDown();
        }
    }

    @After
    public void tearDown() {
        // Runs even when the test fails; the test also calls shutDown itself, so a second call
        // must be tolerated.
        LivePlugin.shutDown();
    }

    @Test
    public void p2pSourcePlaysThroughTheBoundServiceUntilSwitchedAwayAndShutDown() throws Exception {
        LivePlugin.startUp(app, HostPlayer.class.getName());
        assertFalse("the P2P service was not bound", Shadows.shadowOf(app).getBoundServiceConnections().isEmpty());

        LivePlugin.playChannel("news", "", "p2p://tb_news");
        String played = waitForCall("setVideoPath");
        assertNotNull("the p2p source did not reach the host player", played);
        // The setVideoPath arguments are separated by spaces, and the first one is the URL.
        String playUrl = played.split(" ")[0];
        // The local port varies, so only the loopback host and the /p2p/<id>.m3u8 path are fixed.
        assertTrue(playUrl, playUrl.matches("http://127\\.0\\.0\\.1:\\d+/p2p/tb_news\\.m3u8"));
        assertEquals(200, code(playUrl));

        // switching to another source stops the p2p channel
        LivePlugin.playChannel("other", "", "http://live1.station.example/cctv1/index.m3u8");
        // After the switch, the local p2p route answers 404.
        assertEquals(404, code(playUrl));

        LivePlugin.shutDown();
        assertFalse("shutDown did not unbind the P2P service",
                Shadows.shadowOf(app).getUnboundServiceConnections().isEmpty());
        // After shutDown, a p2p crawl answers an empty string instead of a route.
        assertEquals("a p2p crawl after shutDown", "", LivePlugin.crawl(app, "p2p://tb_news"));
    }

    private static int code(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    /**
     * Returns the argument text of the first matching HostPlayer call, or null after 15 s.
     */
    private static String waitForCall(String name) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        while (System.nanoTime() < end) {
            // Runs pending main-looper tasks each round, so host calls posted there take effect.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            for (String call : HostPlayer.calls()) {
                if (call.startsWith(name + " ")) {
                    return call.substring(name.length() + 1);
                }
            }
            Thread.sleep(10);
        }
        return null;
    }
}
