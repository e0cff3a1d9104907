/*
 * Collects start-up and playback-quality statistics for each stream from player callbacks and
 * hands them to background reporters. Two mutable records are kept. startRecord spans one cycle
 * from load to stop. playRecord spans a quality window that opens at the first frame and closes on
 * stop or when TimeoutHandler fires three minutes later on the main looper. Closing either record
 * submits it to the single-thread executor and replaces the field with a fresh record that
 * inherits only the reason code, so the reporter works on an object the tracker no longer writes.
 * initTracker must run before the callbacks, because several of them dereference startRecord
 * without a null check.
 */
package com.ralredor.plugin.analytics.stats.play;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ralredor.plugin.analytics.AnalyticsReporter;
import com.ralredor.plugin.analytics.stats.BaseStatsCollector;
import com.ralredor.plugin.analytics.stats.reason.PlayEventCodes;
import com.ralredor.plugin.analytics.stats.reason.StatsUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class PlayUrlTracker extends BaseStatsCollector {
    private static final String TAG = "PlayUrlTracker";
    private static final String START_ALL_EVENT = "source_start_all";
    private static final String PLAY_ALL_EVENT = "source_play_all";
    private static final String START_EVENT_PREFIX = "source_start_";
    private static final String QUALITY_EVENT_PREFIX = "source_quality_play_";

    /**
     * Record for the current quality window. It is replaced on every rotation, so bufferCount and
     * the buffered time restart for each window.
     */
    private ErrorStatsRecord playRecord;
    /**
     * Record for the current load-to-stop cycle. It is replaced in onStop.
     */
    private LoadStatsRecord startRecord;
    private TimeoutHandler timeoutHandler;

    public PlayUrlTracker(Context context) {
        this.context = context;
    }

    /**
     * Opens a quality window only after a URL has been loaded into startRecord. It copies that URL
     * and index into playRecord and re-arms the three-minute timeout. Only startRecord is
     * null-checked, so playRecord and timeoutHandler must already exist from initTracker.
     */
    public void startQualityTimer(long startTime) {
        if (startRecord != null && !TextUtils.isEmpty(startRecord.streamUrl)) {
            playRecord.qualityStartTime = startTime;
            playRecord.streamUrl = startRecord.streamUrl;
            playRecord.streamIndex = startRecord.streamIndex;
            timeoutHandler.scheduleTimeout();
        }
    }

    /**
     * Stamps the end time and reason on a window that has a URL, then rotates the record so the
     * reporter receives the finished one.
     */
    public void finishPlayRecord(int reason) {
        if (playRecord != null && !TextUtils.isEmpty(playRecord.streamUrl)) {
            long now = StatsUtils.getServerTimeMillis();
            playRecord.endTime = now;
            playRecord.reason = reason;
            rotatePlayRecord(playRecord);
            // 200 ends a three-minute quality window; the next one starts right away
            if (reason == PlayEventCodes.QUALITY_STAT_END) {
                startQualityTimer(now);
            }
        }
    }

    /**
     * Choosing a decoder marks the end of the load phase. loadEndTime later splits the start-up
     * time into the decoding and start intervals.
     */
    @Override
    public void onDecoderSelected(String decoder) {
        super.onDecoderSelected(decoder);
        if (startRecord != null) {
            long now = StatsUtils.getServerTimeMillis();
            startRecord.decoder = decoder;
            startRecord.loadEndTime = now;
        }
    }

    /**
     * Of these arguments only the reason is kept. There is no null check, so initTracker must have
     * run.
     */
    @Override
    public void setChannelInfo(String channelId, String channelNum, String channelArea, String categoryType, int reason) {
        startRecord.reason = reason;
    }

    @Override
    public void onStreamLoad(String streamUrl, int streamIndex, int cycleCount, int retryCount) {
        super.onStreamLoad(streamUrl, streamIndex, cycleCount, retryCount);
        long now = StatsUtils.getServerTimeMillis();
        // Freezes the reason that is current at load time as loadReason, which is reported as the
        // start mode. reason itself can still change through onErrorCode, setReason or
        // setChannelInfo, and it is reported as the end state.
        startRecord.loadReason = startRecord.reason;
        startRecord.streamUrl = streamUrl;
        startRecord.streamIndex = streamIndex;
        startRecord.retryCount = retryCount;
        startRecord.cycleCount = cycleCount;
        startRecord.loadStartTime = now;
    }

    /**
     * At the first frame, both firstFrameTime and the first window's qualityStartTime get the same
     * timestamp.
     */
    @Override
    public void onStart() {
        if (startRecord != null) {
            long now = StatsUtils.getServerTimeMillis();
            startRecord.firstFrameTime = now;
            startQualityTimer(now);
        }
    }

    @Override
    public void onStop() {
        if (startRecord != null && !TextUtils.isEmpty(startRecord.streamUrl)) {
            // Cancelled first, so no pending three-minute timeout fires for this stopped playback.
            timeoutHandler.cancelTimeout();
            startRecord.playEndTime = StatsUtils.getServerTimeMillis();
            // Rotation installs a fresh startRecord that carries the same reason, so
            // finishPlayRecord below closes the window with the reason that ended playback.
            rotateStartRecord(startRecord);
            finishPlayRecord(startRecord.reason);
        }
    }

    @Override
    public void onErrorCode(int reason) {
        super.onErrorCode(reason);
        startRecord.reason = reason;
    }

    @Override
    public void onBufferingStart() {
        super.onBufferingStart();
        // Both records get the same start stamp, so a stall counts against the load cycle and the
        // quality window alike. Only playRecord counts how many stalls occurred.
        if (startRecord != null) {
            long now = StatsUtils.getServerTimeMillis();
            startRecord.startTime = now;
            playRecord.startTime = now;
            playRecord.bufferCount++;
        }
    }

    @Override
    public void onBufferingEnd() {
        super.onBufferingEnd();
        // Both records are handed to accumulateDuration with the same end time as the matching
        // onBufferingStart.
        if (startRecord != null) {
            long now = StatsUtils.getServerTimeMillis();
            accumulateDuration(now, startRecord);
            accumulateDuration(now, playRecord);
        }
    }

    /**
     * Reports then run one at a time on a single background thread, in the order they were
     * submitted.
     */
    public void initTracker() {
        executor = Executors.newSingleThreadExecutor();
        timeoutHandler = new TimeoutHandler(this);
        startRecord = new LoadStatsRecord();
        playRecord = new ErrorStatsRecord();
    }

    @Override
    public void setReason(int reason) {
        super.setReason(reason);
        startRecord.reason = reason;
    }

    private void rotateStartRecord(LoadStatsRecord record) {
        // Submitted before the field is replaced, so the task holds the finished record by itself.
        executor.execute(new StartReporter(this, record));
        startRecord = new LoadStatsRecord();
        // The reason carries over, so the next load keeps it unless a new reason is set.
        startRecord.reason = record.reason;
    }

    private void rotatePlayRecord(ErrorStatsRecord record) {
        // Only windows whose URL gives a source index above 0 are reported. The record is replaced
        // either way, so an unreported window is simply dropped.
        if (findSourceIndex(record.streamUrl) > 0) {
            executor.execute(new PlayQualityReporter(this, record));
        }
        playRecord = new ErrorStatsRecord();
        playRecord.reason = record.reason;
    }

    /**
     * Builds and sends the quality event for one closed window on the executor thread.
     */
    private static class PlayQualityReporter implements Runnable {
        private WeakReference<PlayUrlTracker> trackerRef;
        private ErrorStatsRecord playRecord;

        public PlayQualityReporter(PlayUrlTracker tracker, ErrorStatsRecord record) {
            trackerRef = new WeakReference(tracker);
            playRecord = record;
        }

        @Override
        public void run() {
            // If the tracker has been garbage-collected, nothing is reported.
            if (trackerRef != null && trackerRef.get() != null) {
                String region = StatsUtils.getRegionName();
                String isp = StatsUtils.getIspName();
                int index = trackerRef.get().findSourceIndex(playRecord.streamUrl);
                if (index > 0) {
                    long elapsedTime = StatsUtils.computeElapsed(playRecord.qualityStartTime, playRecord.endTime);
                    // Buffered share of the window in permille. For example, 900 ms of buffering
                    // in a 180000 ms window gives 0.005 × 1000 = 5. If elapsedTime is 0, the float
                    // division gives infinity or NaN, and the int cast turns these into
                    // Integer.MAX_VALUE or 0.
                    int bufferRatio = (int) (StatsUtils.computeRatio(playRecord.totalDuration, elapsedTime) * 1000.0f);
                    String bufferRate = StatsUtils.formatBufferRate(playRecord.totalDuration, elapsedTime);
                    String timeSlot = StatsUtils.formatTimeSlot(playRecord.qualityStartTime);
                    String regionIsp = region + "-" + isp;
                    Map map = new HashMap();
                    // Concatenation runs left to right, so index 0 with URL u yields "1-u", which
                    // makes the number 1-based.
                    map.put("name_num", playRecord.streamIndex + 1 + "-" + playRecord.streamUrl);
                    map.put("local_service", regionIsp);
                    map.put("play_48hh", timeSlot);
                    map.put("buffer_count_local_service", regionIsp + "-" + playRecord.bufferCount);
                    map.put("buffer_count_service_48hh", isp + "-" + timeSlot + "-" + playRecord.bufferCount);
                    map.put("buffer_count_local_service_48hh", regionIsp + "-" + timeSlot + "-" + playRecord.bufferCount);
                    map.put("buffer_count", "" + playRecord.bufferCount);
                    map.put("buffer_rate_service_48hh_interval", isp + "-" + timeSlot + "-" + bufferRate);
                    map.put("buffer_rate_local_service_interval", regionIsp + "-" + bufferRate);
                    map.put("buffer_rate_local_service_48hh_interval", regionIsp + "-" + timeSlot + "-" + bufferRate);
                    // The source index is appended to the event name, for example
                    // source_quality_play_2.
                    AnalyticsReporter.reportEventMapValue(QUALITY_EVENT_PREFIX + index, map, bufferRatio);
                }
            }
        }
    }

    /**
     * Builds up to three start-up events for one finished load cycle on the executor thread.
     */
    private static class StartReporter implements Runnable {
        private WeakReference<PlayUrlTracker> trackerRef;
        private LoadStatsRecord startRecord;

        public StartReporter(PlayUrlTracker tracker, LoadStatsRecord record) {
            trackerRef = new WeakReference(tracker);
            startRecord = record;
        }

        @Override
        public void run() {
            if (trackerRef != null && trackerRef.get() != null) {
                String region = StatsUtils.getRegionName();
                String isp = StatsUtils.getIspName();
                int index = trackerRef.get().findSourceIndex(startRecord.streamUrl);
                // Playing time from the first frame to stop. It is 0 when firstFrameTime is
                // negative, meaning no first frame was reached.
                long total = StatsUtils.computeElapsed(startRecord.firstFrameTime, startRecord.playEndTime);
                // Worked example with load 1000, decoder 1500, first frame 2300 and stop 62300.
                // This gives loading 1300, decoding 500, started 800 and total 60000. If no first
                // frame was reached, the stop time stands in for it.
                long loading = StatsUtils.computeDuration(startRecord.loadStartTime, startRecord.firstFrameTime, startRecord.playEndTime);
                long decoding = StatsUtils.computeDurationFallback(startRecord.loadStartTime, startRecord.loadEndTime, startRecord.playEndTime);
                long started = StatsUtils.computeElapsedWithFallback(startRecord.loadEndTime, startRecord.firstFrameTime, startRecord.playEndTime);
                String startMode = PlayEventCodes.describeReason(startRecord.loadReason);
                String playStatus = PlayEventCodes.describeReason(startRecord.reason);
                String resultLabel = StatsUtils.formatResultLabel(startRecord.firstFrameTime);
                String retryLabel = StatsUtils.formatRetryLabel(startRecord.retryCount);
                String cycleLabel = StatsUtils.formatLoopLabel(startRecord.cycleCount);
                String startIntervalText = StatsUtils.formatSecondsInterval(started);
                String decodeIntervalText = StatsUtils.formatSecondsInterval(decoding);
                String playIntervalText = StatsUtils.formatMinutesInterval(total);
                String playBufferRateText = StatsUtils.formatBufferRate(startRecord.totalDuration, total);
                String startTimeslot = StatsUtils.formatTimeSlot(startRecord.loadStartTime);
                String endTimeslot = StatsUtils.formatTimeSlot(startRecord.playEndTime);
                String startMethod = startMode + "-" + retryLabel;
                String startType = resultLabel + "-" + startMode + "-" + retryLabel + "-" + cycleLabel;
                String startStart = resultLabel + "-解析" + decodeIntervalText + "-开播" + startIntervalText;
                String startEnd = startRecord.decoder + "-" + resultLabel + "-" + playStatus;
                String endMethod = playStatus + "-" + retryLabel;
                String regionIsp = region + "-" + isp;
                String num = startRecord.streamIndex + 1 + "-" + startRecord.streamUrl;
                String startIsp = regionIsp + "-" + startTimeslot + "-" + resultLabel + "-" + playStatus;
                String startTime = regionIsp + "-" + resultLabel + "-" + decodeIntervalText + "-" + startIntervalText;
                String playPeriod = regionIsp + "-" + resultLabel + "-" + playIntervalText;
                String playRate = regionIsp + "-" + resultLabel + "-" + playBufferRateText;
                Map map = new HashMap();
                map.put("name", startRecord.streamUrl);
                map.put("start_mode", startMethod);
                map.put("start_status", startType);
                map.put("start_time_interval", startStart);
                map.put("decoding", startEnd);
                map.put("end_mode", endMethod);
                map.put("start_48hh", startTimeslot);
                map.put("end_48hh", endTimeslot);
                map.put("num", "源" + (startRecord.streamIndex + 1));
                map.put("time_shift", "" + startRecord.timeShift);
                map.put("cycle_num", "" + startRecord.cycleCount);
                // Sent for every finished load, with the load time in milliseconds as the value.
                AnalyticsReporter.reportEventMapValue(PlayUrlTracker.START_ALL_EVENT, map, (int) loading);
                // The per-source event is sent only when the URL resolves to a source index above
                // 0.
                if (index > 0) {
                    Map map2 = new HashMap();
                    map2.put("num_name", num);
                    map2.put("local_service", regionIsp);
                    map2.put("start_mode", startMethod);
                    map2.put("start_status", startType);
                    map2.put("start_status_local_service_48hh", startIsp);
                    map2.put("start_time_local_service_interval", startTime);
                    map2.put("decoding", startEnd);
                    map2.put("end_mode", endMethod);
                    map2.put("play_time_local_service_interval", playPeriod);
                    map2.put("buffer_rate_local_service_interval", playRate);
                    AnalyticsReporter.reportEventMapValue(START_EVENT_PREFIX + index, map2, (int) loading);
                }
                // Sent only when a first frame was reached and the playing time is positive.
                if (total > 0) {
                    Map map3 = new HashMap();
                    map3.put("name", startRecord.streamUrl);
                    map3.put("start_mode", startMethod);
                    map3.put("start_status", startType);
                    map3.put("start_time_interval", startStart);
                    map3.put("play_time_interval", playIntervalText);
                    map3.put("buffer_rate_interval", playBufferRateText);
                    map3.put("decoding", startEnd);
                    map3.put("end_mode", endMethod);
                    map3.put("num", "源" + (startRecord.streamIndex + 1));
                    map3.put("time_shift", "" + startRecord.timeShift);
                    map3.put("start_48hh", startTimeslot);
                    map3.put("end_48hh", endTimeslot);
                    AnalyticsReporter.reportEventMapValue(PlayUrlTracker.PLAY_ALL_EVENT, map3, (int) total);
                }
            }
        }
    }

    /**
     * Drives the three-minute quality windows. Only one timeout message is pending at a time.
     */
    private static class TimeoutHandler extends Handler {
        private static final int MSG_TIMEOUT = 1;
        WeakReference<PlayUrlTracker> trackerRef;

        public TimeoutHandler(PlayUrlTracker tracker) {
            // Bound to the main looper, so the timeout's call to finishPlayRecord runs on the main
            // thread.
            super(Looper.getMainLooper());
            trackerRef = new WeakReference(tracker);
        }

        // Closes the current play quality window after three minutes
        public void scheduleTimeout() {
            removeMessages(MSG_TIMEOUT);
            sendEmptyMessageDelayed(MSG_TIMEOUT, 180000);
        }

        public void cancelTimeout() {
            removeMessages(MSG_TIMEOUT);
        }

        @Override
        public void handleMessage(Message msg) {
            // On timeout, the window is closed with code 200, and finishPlayRecord immediately
            // opens the next one.
            if (msg.what == MSG_TIMEOUT && trackerRef != null && trackerRef.get() != null) {
                trackerRef.get().finishPlayRecord(PlayEventCodes.QUALITY_STAT_END);
            }
            super.handleMessage(msg);
        }
    }
}
