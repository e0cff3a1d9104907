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

    private ErrorStatsRecord playRecord;
    private LoadStatsRecord startRecord;
    private TimeoutHandler timeoutHandler;

    public PlayUrlTracker(Context context) {
        this.context = context;
    }

    public void startQualityTimer(long startTime) {
        if (startRecord != null && !TextUtils.isEmpty(startRecord.streamUrl)) {
            playRecord.startTime2 = startTime;
            playRecord.streamUrl = startRecord.streamUrl;
            playRecord.errorCode = startRecord.resultCode;
            timeoutHandler.scheduleTimeout();
        }
    }

    public void finishPlayRecord(int retryCount) {
        if (playRecord != null && !TextUtils.isEmpty(playRecord.streamUrl)) {
            long now = StatsUtils.getServerTimeMillis();
            playRecord.endTime = now;
            playRecord.retryCount = retryCount;
            rotatePlayRecord(playRecord);
            // 200 ends a three-minute quality window; the next one starts right away
            if (retryCount == 200) {
                startQualityTimer(now);
            }
        }
    }

    @Override
    public void onSourceChanged(String streamUrl) {
        super.onSourceChanged(streamUrl);
        if (startRecord != null) {
            long now = StatsUtils.getServerTimeMillis();
            startRecord.networkType = streamUrl;
            startRecord.loadEndTime = now;
        }
    }

    @Override
    public void onSwitchReport(String oldSource, String newSource, String quality, String reason, int tag) {
        startRecord.stallCount = tag;
    }

    @Override
    public void onPlayReport(String streamUrl, int decodeType, int isHW, int isRetry) {
        super.onPlayReport(streamUrl, decodeType, isHW, isRetry);
        long now = StatsUtils.getServerTimeMillis();
        startRecord.decoderType = startRecord.stallCount;
        startRecord.streamUrl = streamUrl;
        startRecord.resultCode = decodeType;
        startRecord.switchCount = isRetry;
        startRecord.bufferCount = isHW;
        startRecord.loadStartTime = now;
    }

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
            timeoutHandler.cancelTimeout();
            startRecord.playEndTime = StatsUtils.getServerTimeMillis();
            rotateStartRecord(startRecord);
            finishPlayRecord(startRecord.stallCount);
        }
    }

    @Override
    public void onErrorCode(int errorCode) {
        super.onErrorCode(errorCode);
        startRecord.stallCount = errorCode;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (startRecord != null) {
            long now = StatsUtils.getServerTimeMillis();
            startRecord.startTime = now;
            playRecord.startTime = now;
            playRecord.totalDuration2++;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (startRecord != null) {
            long now = StatsUtils.getServerTimeMillis();
            accumulateDuration(now, startRecord);
            accumulateDuration(now, playRecord);
        }
    }

    public void initTracker() {
        executor = Executors.newSingleThreadExecutor();
        timeoutHandler = new TimeoutHandler(this);
        startRecord = new LoadStatsRecord();
        playRecord = new ErrorStatsRecord();
    }

    @Override
    public void onStateChanged(int state) {
        super.onStateChanged(state);
        startRecord.stallCount = state;
    }

    private void rotateStartRecord(LoadStatsRecord record) {
        executor.execute(new StartReporter(this, record));
        startRecord = new LoadStatsRecord();
        startRecord.stallCount = record.stallCount;
    }

    private void rotatePlayRecord(ErrorStatsRecord record) {
        if (findSourceIndex(record.streamUrl) > 0) {
            executor.execute(new PlayQualityReporter(this, record));
        }
        playRecord = new ErrorStatsRecord();
        playRecord.retryCount = record.retryCount;
    }

    private static class PlayQualityReporter implements Runnable {
        private WeakReference<PlayUrlTracker> trackerRef;
        private ErrorStatsRecord playRecord;

        public PlayQualityReporter(PlayUrlTracker tracker, ErrorStatsRecord record) {
            trackerRef = new WeakReference(tracker);
            playRecord = record;
        }

        @Override
        public void run() {
            if (trackerRef != null && trackerRef.get() != null) {
                String region = StatsUtils.getRegionName();
                String isp = StatsUtils.getIspName();
                int index = trackerRef.get().findSourceIndex(playRecord.streamUrl);
                if (index > 0) {
                    long elapsedTime = StatsUtils.computeElapsed(playRecord.startTime2, playRecord.endTime);
                    int bufferRatio = (int) (StatsUtils.computeRatio(playRecord.totalDuration, elapsedTime) * 1000.0f);
                    String bufferRate = StatsUtils.formatBufferRate(playRecord.totalDuration, elapsedTime);
                    String timeSlot = StatsUtils.formatTimeSlot(playRecord.startTime2);
                    String regionIsp = region + "-" + isp;
                    Map map = new HashMap();
                    map.put("name_num", playRecord.errorCode + 1 + "-" + playRecord.streamUrl);
                    map.put("local_service", regionIsp);
                    map.put("play_48hh", timeSlot);
                    map.put("buffer_count_local_service", regionIsp + "-" + playRecord.totalDuration2);
                    map.put("buffer_count_service_48hh", isp + "-" + timeSlot + "-" + playRecord.totalDuration2);
                    map.put("buffer_count_local_service_48hh", regionIsp + "-" + timeSlot + "-" + playRecord.totalDuration2);
                    map.put("buffer_count", "" + playRecord.totalDuration2);
                    map.put("buffer_rate_service_48hh_interval", isp + "-" + timeSlot + "-" + bufferRate);
                    map.put("buffer_rate_local_service_interval", regionIsp + "-" + bufferRate);
                    map.put("buffer_rate_local_service_48hh_interval", regionIsp + "-" + timeSlot + "-" + bufferRate);
                    AnalyticsReporter.reportEventMapValue(QUALITY_EVENT_PREFIX + index, map, bufferRatio);
                }
            }
        }
    }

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
                trackerRef.get().getContext();
                String region = StatsUtils.getRegionName();
                String isp = StatsUtils.getIspName();
                int index = trackerRef.get().findSourceIndex(startRecord.streamUrl);
                long total = StatsUtils.computeElapsed(startRecord.firstFrameTime, startRecord.playEndTime);
                long loading = StatsUtils.computeDuration(startRecord.loadStartTime, startRecord.firstFrameTime, startRecord.playEndTime);
                long decoding = StatsUtils.computeDurationFallback(startRecord.loadStartTime, startRecord.loadEndTime, startRecord.playEndTime);
                long started = StatsUtils.computeElapsedWithFallback(startRecord.loadEndTime, startRecord.firstFrameTime, startRecord.playEndTime);
                String startMode = PlayEventCodes.describeReason(startRecord.decoderType);
                String playStatus = PlayEventCodes.describeReason(startRecord.stallCount);
                String resultLabel = StatsUtils.formatResultLabel(startRecord.firstFrameTime);
                String retryLabel = StatsUtils.formatRetryLabel(startRecord.switchCount);
                String bufferLabel = StatsUtils.formatLoopLabel(startRecord.bufferCount);
                String startIntervalText = StatsUtils.formatSecondsInterval(started);
                String decodeIntervalText = StatsUtils.formatSecondsInterval(decoding);
                StatsUtils.formatSecondsInterval(loading);
                String playIntervalText = StatsUtils.formatMinutesInterval(total);
                String playBufferRateText = StatsUtils.formatBufferRate(startRecord.totalDuration, total);
                String startTimeslot = StatsUtils.formatTimeSlot(startRecord.loadStartTime);
                String endTimeslot = StatsUtils.formatTimeSlot(startRecord.playEndTime);
                String startMethod = startMode + "-" + retryLabel;
                String startType = resultLabel + "-" + startMode + "-" + retryLabel + "-" + bufferLabel;
                String startStart = resultLabel + "-解析" + decodeIntervalText + "-开播" + startIntervalText;
                String startEnd = startRecord.networkType + "-" + resultLabel + "-" + playStatus;
                String endMethod = playStatus + "-" + retryLabel;
                String regionIsp = region + "-" + isp;
                String num = startRecord.resultCode + 1 + "-" + startRecord.streamUrl;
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
                map.put("num", "源" + (startRecord.resultCode + 1));
                map.put("time_shift", "" + startRecord.timeShift);
                map.put("cycle_num", "" + startRecord.bufferCount);
                AnalyticsReporter.reportEventMapValue(PlayUrlTracker.START_ALL_EVENT, map, (int) loading);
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
                    map3.put("num", "源" + (startRecord.resultCode + 1));
                    map3.put("time_shift", "" + startRecord.timeShift);
                    map3.put("start_48hh", startTimeslot);
                    map3.put("end_48hh", endTimeslot);
                    AnalyticsReporter.reportEventMapValue(PlayUrlTracker.PLAY_ALL_EVENT, map3, (int) total);
                }
            }
        }
    }

    private static class TimeoutHandler extends Handler {
        private static final int MSG_TIMEOUT = 1;
        WeakReference<PlayUrlTracker> trackerRef;

        public TimeoutHandler(PlayUrlTracker tracker) {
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
            if (msg.what == MSG_TIMEOUT && trackerRef != null && trackerRef.get() != null) {
                trackerRef.get().finishPlayRecord(200);
            }
            super.handleMessage(msg);
        }
    }
}
