/*
 * Sends stream check results to a hub endpoint in two ways. scheduleReport waits, pulls a URL list
 * from the report endpoint, probes every URL in parallel with report type 1, and joins the
 * non-null entries into one JSON array. reportAsync probes a single already resolved play URL on a
 * new thread with report type 0 and sends it as a one-element array. Both wrap their array with
 * ReportBuilder.buildReq and go through postReport, which sends it over HTTP and ignores any
 * failure.
 */
package com.belviza.streamcheck;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.belviza.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class StreamReporter {
    /**
     * Source of the URLs to check; its JSON response is expected to hold a "data" array of objects
     * with a "url" field.
     */
    private static final String REPORT_URL = "http://api.tvportal.example/api/report/stream";
    /**
     * Every report, scheduled or single, is posted here.
     */
    private static final String HUB_URL = "http://hub.tvportal.example/act?tag=play&ver=1";

    // Runs once, three minutes after being scheduled
    public static void scheduleReport(final Context context) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // the timer's one task: its thread ends once this run is over
                timer.cancel();
                List<String> urls = new ArrayList<>();
                // A failed fetch or parse is swallowed, keeping whatever URLs were read before the
                // failure; with none, nothing is probed or sent.
                try {
                    String res = HttpRequest.get(REPORT_URL).body();
                    JSONArray urlList = new JSONObject(res).optJSONArray("data");
                    for (int i = 0; i < urlList.length(); i++) {
                        // Entries without a url trim to an empty string and are dropped by the
                        // blank check.
                        String url = urlList.optJSONObject(i).optString("url").trim();
                        if (!StringUtils.isBlank(url)) {
                            urls.add(url);
                        }
                    }
                } catch (Exception ignore) {
                }
                if (!urls.isEmpty()) {
                    List<Callable<JSONObject>> tasks = new ArrayList<>();
                    for (final String url : urls) {
                        tasks.add(new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() {
                                return StreamProber.resolveAndProbe(context, url, 1);
                            }
                        });
                    }
                    List<Future<JSONObject>> futures = null;
                    try {
                        // The overall time limit grows by one minute per URL, so five URLs allow
                        // five minutes before unfinished probes are cancelled.
                        futures = Executors.newCachedThreadPool().invokeAll(tasks, urls.size(), TimeUnit.MINUTES);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (futures != null) {
                        StringBuffer buff = new StringBuffer();
                        buff.append("[");
                        for (Future<JSONObject> future : futures) {
                            // Cancelled probes, those cut off by the time limit, are left out of
                            // the report.
                            if (future.isDone() && !future.isCancelled()) {
                                try {
                                    JSONObject json = future.get();
                                    // resolveAndProbe returns null for skipped source schemes and
                                    // local play URLs, so those add no entry.
                                    if (json != null) {
                                        buff.append(json.toString()).append(",");
                                    }
                                } catch (InterruptedException ex) {
                                    ex.printStackTrace();
                                } catch (ExecutionException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        // Drop the trailing comma; with no entries the array stays "[]"
                        String result = (buff.length() > 1 ? buff.substring(0, buff.length() - 1) : buff.toString()).concat("]");
                        try {
                            postReport(ReportBuilder.buildReq(context, result).toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }, 180000L);
    }

    public static void reportAsync(final Context context, final String url, final String playUrl, final long elapsed) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The caller's elapsed time is reported as the resolve time, since the play
                    // URL is already known here.
                    JSONObject result = StreamProber.probe(url, playUrl, elapsed, 0);
                    if (result != null) {
                        String ret = "[" + result.toString() + "]";
                        postReport(ReportBuilder.buildReq(context, ret).toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Both timeouts are five seconds; reading the body completes the exchange, and any error is
     * dropped so reporting never reaches the caller.
     */
    private static void postReport(String body) {
        try {
            HttpRequest.post(HUB_URL)
                    .readTimeout(5000)
                    .connectTimeout(5000)
                    .userAgent("Dsj/Log1.0")
                    .header("Connection", "close")
                    .send(body)
                    .body();
        } catch (Exception ignore) {
        }
    }
}
