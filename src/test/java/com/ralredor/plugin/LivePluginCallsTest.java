package com.ralredor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.belviza.util.Md5Util;
import com.ralredor.plugin.analytics.miaozhen.splash.SplashAdInfo;
import com.ralredor.standin.HostPlayer;
import com.ralredor.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The plug-in's other calls: splash-ad tracking, offline cache, params, device check. */
@RunWith(RobolectricTestRunner.class)
public class LivePluginCallsTest {
    private static final String MIAOZHEN = "GET http://g.cn.miaozhen.com/x/";

    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.clearRequests();
        app = RuntimeEnvironment.getApplication();
        // extraParams is static; it is reset here so params set by one test do not reach the next.
        Field params = LivePlugin.class.getDeclaredField("extraParams");
        params.setAccessible(true);
        params.set(null, null);
    }

    @After
    public void tearDown() {
        LivePlugin.shutDown();
    }

    @Test
    public void showSplashAdSendsTheMiaozhenRequestWithMd5Identifiers() throws Exception {
        // the tracker reads android_id through Settings.System, which Android answers from Settings.Secure
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The device id is expected back as m2 in MD5 form.
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
        LivePlugin.startUp(app, HostPlayer.class.getName());
        // Drops the requests made during startUp, so only those caused by showSplashAd are
        // counted.
        StandInServer.clearRequests();

        LivePlugin.showSplashAd("CCTV-1", 2, Collections.singletonMap("k", "other"));
        // Only the call with provider 1 should produce a request; the call with 2 must send none.
        LivePlugin.showSplashAd("CCTV-1", 1, map("k", "6010199", "p", "BcR"));

        List<String> requests = new ArrayList<String>();
        for (String r : StandInServer.requests()) {
            if (r.startsWith(MIAOZHEN)) {
                requests.add(r);
            }
        }
        assertEquals("only provider 1 is tracked", 1, requests.size());
        String request = requests.get(0);
        // The given map's pairs lead the query, ahead of the device identifiers.
        assertTrue(request, request.startsWith(MIAOZHEN + "k=6010199&p=BcR&"));
        assertTrue(request, request.contains("&m1=a1b2c3d4&m1a=" + Md5Util.md5("a1b2c3d4") + "&"));
        assertTrue(request, request.contains("&m2=" + Md5Util.md5("861234567890123") + "&"));
        // m6 and m6a are checked only for MD5 shape, because their inputs come from the device.
        assertTrue(request, request.matches(".*&m6=[0-9a-f]{32}&m6a=[0-9a-f]{32}&.*"));
    }

    @Test
    public void startUpTracksADownloadedMiaozhenSplashAd() throws Exception {
        long now = System.currentTimeMillis();
        // The ad window spans one day on either side of now, so the ad is current.
        long start = now - TimeUnit.DAYS.toMillis(1);
        long end = now + TimeUnit.DAYS.toMillis(1);
        write("launcher_ad.data", "{\"startup\":[{\"name\":\"秒针开机\",\"startTime\":" + start + ",\"endTime\":" + end
                + ",\"picUrl\":\"http://ad.example/a.jpg\",\"viewType\":1,\"vid\":7}]}");
        // This carries the file entry's times, picture, view type and vid, plus an empty area, so
        // its hashCode matches the key stored in DOWNLOAD_START_AD below. A mismatched field
        // changes the key.
        SplashAdInfo ad = new SplashAdInfo();
        ad.setStartTime(start);
        ad.setEndTime(end);
        ad.setPicUrl("http://ad.example/a.jpg");
        ad.setViewType(1);
        ad.setVid(7);
        ad.setArea("");
        // The source list must include tvlive for the downloaded ad to be checked.
        app.getSharedPreferences("BOOT_AD_CONFIG", Context.MODE_PRIVATE).edit().putString("boot_ad_list_from", "tvlive,other").commit();
        app.getSharedPreferences("DOWNLOAD_START_AD", Context.MODE_PRIVATE).edit()
                .putStringSet("START_AD_KEY", Collections.singleton(String.valueOf(ad.hashCode()))).commit();

        LivePlugin.startUp(app, HostPlayer.class.getName());

        // Polls every 20 ms and fails once 10 s have passed.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!String.valueOf(StandInServer.requests()).contains(MIAOZHEN + "k=6010198&p=BcQ&")) {
            assertTrue("the splash check sent no Miaozhen request", System.nanoTime() < deadline);
            Thread.sleep(20);
        }
    }

    @Test
    public void getCacheOfflineAnswersOnlyAProgramFile() throws Exception {
        File program = write("program.json", "{\"programActiveTime\":1700000000}");
        File other = write("other.json", "{\"name\":\"x\"}");
        // Only the file holding programActiveTime is answered; another file or a missing file
        // gives "".
        assertEquals("{\"programActiveTime\":1700000000}", LivePlugin.getCacheOffline(program.getPath()));
        assertEquals("", LivePlugin.getCacheOffline(other.getPath()));
        assertEquals("", LivePlugin.getCacheOffline(new File(app.getFilesDir(), "none.json").getPath()));
    }

    @Test
    public void paramsKeepWhatTheyAreGiven() {
        LivePlugin.initParams(map("uuid", "u-1", "appid", "example"));
        LivePlugin.addParams("marketChannelName", "store");
        // A later initParams merges: appid is replaced, while uuid and the added marketChannelName
        // remain.
        LivePlugin.initParams(map("userid", "42", "appid", "example2"));
        assertEquals("u-1", LivePlugin.getParam("uuid"));
        assertEquals("example2", LivePlugin.getParam("appid"));
        assertEquals("42", LivePlugin.getParam("userid"));
        assertEquals("store", LivePlugin.getParam("marketChannelName"));
    }

    @Test
    public void aTelevisionIsNotMobile() {
        // A device in television UI mode counts as not mobile.
        Shadows.shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertFalse(LivePlugin.checkIsMobile(app));
    }

    private File write(String name, String text) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
        return file;
    }

    /**
     * Takes key/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }
}
