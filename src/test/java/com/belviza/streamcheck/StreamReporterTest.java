package com.belviza.streamcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ralredor.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

/** Stream check reports posted to the report hub. */
@RunWith(RobolectricTestRunner.class)
public class StreamReporterTest {
    /**
     * Request log entries read as method, URL, space, body; the trailing space is part of the
     * prefix, so what follows it parses as the JSON report.
     */
    private static final String HUB = "POST http://hub.tvportal.example/act?tag=play&ver=1 ";

    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // Requests left by an earlier test would count in waitForReports and break its exact-count
        // check.
        StandInServer.clearRequests();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void reportAsyncPostsOneClassifiedEntryPerPlayedSource() throws Exception {
        String playable = "http://live.check.example/a/index.m3u8";
        String missing = "http://live.check.example/a/gone";
        String unreachable = "http://down.check.invalid/a/index.m3u8";
        // Each call posts a report of its own, so three reports with one entry each are expected.
        StreamReporter.reportAsync(app, playable, playable, 120);
        StreamReporter.reportAsync(app, missing, missing, 130);
        StreamReporter.reportAsync(app, unreachable, unreachable, 140);

        // Entries are keyed by url because the reports may arrive in any order.
        Map<String, JSONObject> entries = new HashMap<String, JSONObject>();
        for (JSONObject report : waitForReports(3)) {
            JSONArray data = report.getJSONArray("data");
            assertEquals(1, data.length());
            entries.put(data.getJSONObject(0).getString("url"), data.getJSONObject(0));
        }
        // The .invalid host cannot be reached and is classed as 502; entries from reportAsync
        // carry type 0 and those from the scheduled check carry type 1.
        assertEntry(entries.get(playable), "200", "1", 0);
        assertEquals(120, entries.get(playable).getLong("parse_time"));
        assertEntry(entries.get(missing), "404", "-1", 0);
        assertEntry(entries.get(unreachable), "502", "-1", 0);
    }

    // scheduleReport runs its check on a java.util.Timer three minutes later: that clock cannot be moved
    // under Robolectric, so the scheduled task (the method's one TimerTask) is run here at once.
    @Test
    public void scheduledCheckProbesTheListedUrlsAndPostsThemInOneReport() throws Exception {
        // Anonymous classes are numbered in source order, so "$1" names the scheduleReport task
        // only while it stays the first anonymous class in StreamReporter; its constructor takes
        // the captured Timer and Context.
        Runnable task = (Runnable) Class.forName(StreamReporter.class.getName() + "$1")
                .getDeclaredConstructor(Timer.class, Context.class).newInstance(new Timer(), app);
        task.run();

        List<JSONObject> reports = waitForReports(1);
        // On failure the message prints the whole request log.
        assertTrue(String.valueOf(StandInServer.requests()),
                StandInServer.requests().contains("GET http://api.tvportal.example/api/report/stream"));
        JSONArray data = reports.get(0).getJSONArray("data");
        Map<String, JSONObject> entries = new HashMap<String, JSONObject>();
        for (int i = 0; i < data.length(); i++) {
            entries.put(data.getJSONObject(i).getString("url"), data.getJSONObject(i));
        }
        assertEntry(entries.get("http://live1.station.example/cctv1/index.m3u8"), "200", "1", 1);
        assertEntry(entries.get("http://gone.station.invalid/btv/index.m3u8"), "502", "-1", 1);
    }

    static void assertEntry(JSONObject entry, String status, String m3u8, int type) throws Exception {
        assertTrue("no entry", entry != null);
        assertEquals(entry.toString(), "0", entry.getString("parse"));
        assertEquals(entry.toString(), status, entry.getString("status"));
        assertEquals(entry.toString(), m3u8, entry.getString("m3u8"));
        assertEquals(entry.toString(), type, entry.getInt("type"));
    }

    /**
     * Polls every 20 ms for up to 30 s. It returns once count reports are seen, but then asserts
     * exactly count, so an extra report in the same poll fails the test. Reports arriving after
     * the return are not seen.
     */
    private static List<JSONObject> waitForReports(int count) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        List<JSONObject> reports = new ArrayList<JSONObject>();
        while (System.nanoTime() < end) {
            reports.clear();
            for (String request : StandInServer.requests()) {
                if (request.startsWith(HUB)) {
                    reports.add(new JSONObject(request.substring(HUB.length())));
                }
            }
            if (reports.size() >= count) {
                assertEquals(count, reports.size());
                return reports;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("reports posted: " + reports.size() + " of " + count);
    }
}
