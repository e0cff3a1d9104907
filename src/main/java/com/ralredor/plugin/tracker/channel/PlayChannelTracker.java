/*
 * Tracks one channel session and, inside it, one source play window, timing both with StatsUtils
 * server time and turning them into analytics events. Stream loads, play starts and buffering
 * calls fill currentChannel and currentPlay. When the reason marks a channel change, onStop closes
 * both records and hands each one to a single-thread executor, whose tasks build the event maps.
 * The records are then replaced with fresh ones, so later events never touch a queued record. A
 * main-looper handler closes the play window every 180 seconds and opens the next. initTrackers
 * must run before any other method, since most of them dereference the records without null
 * checks.
 */
package com.ralredor.plugin.tracker.channel;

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
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * 频道播放统计：
 * - 维护当前频道统计记录（ChannelStatsRecord）
 * - 维护当前线路播放记录（SourceStatsRecord）
 * - 频道记录结束时提交「频道开播汇总」
 * - 线路记录结束时提交「频道画面质量」
 */
public class PlayChannelTracker extends BaseStatsCollector {
    private static final String TAG_CHANNEL = "PlayChannelTracker";

    /**
     * The prefixed event names get the source index from findSourceIndex appended; index 3 gives
     * channel_start_3 or channel_quality_play_3.
     */
    private static final String CHANNEL_START_ALL    = "channel_start_all";
    private static final String CHANNEL_PLAY_ALL     = "channel_play_all";
    private static final String CHANNEL_START_PREFIX = "channel_start_";
    private static final String CHANNEL_PLAY_PREFIX  = "channel_play_";
    private static final String CHANNEL_QUALITY_PREFIX = "channel_quality_play_";

    /**
     * The current source play window. It is replaced by a fresh record each time it is submitted
     * and gets its channel fields from startQualityTimer.
     */
    private SourceStatsRecord currentPlay;
    /**
     * The current channel session. It is replaced on submission, and only its reason code is
     * carried into the new record.
     */
    private ChannelStatsRecord currentChannel;
    private TimeoutHandler timeoutHandler;

    public PlayChannelTracker(Context context) {
        this.context = context;
    }

    /** 提交频道开播汇总上报 */
    private void submitStartReport(ChannelStatsRecord record) {
        // The queued task holds the finished record, so a new record must be installed here.
        // Copying reason lets the new session start with the code that ended the previous one.
        executor.execute(new StartReportTask(this, record));
        currentChannel = new ChannelStatsRecord();
        currentChannel.reason = record.reason;
    }

    /** 提交频道质量上报 */
    private void submitQualityReport(SourceStatsRecord record) {
        // Only windows whose channel has a positive source index are queued. currentPlay is reset
        // either way, so other windows are dropped.
        if (findSourceIndex(record.channelId) > 0) {
            executor.execute(new QualityReportTask(this, record));
        }
        currentPlay = new SourceStatsRecord();
    }

    @Override
    public void setReason(int reason) {
        currentChannel.reason = reason;
    }

    /** 开始新的线路记录，180 秒后自动结束 */
    public void startQualityTimer(long time) {
        // Does nothing until setChannelInfo has given the channel an id. It copies the channel
        // identity into currentPlay and re-arms the 180 s timeout, replacing any pending one.
        if (currentChannel == null || TextUtils.isEmpty(currentChannel.channelId)) return;
        currentPlay.loadStartTime = time;
        currentPlay.channelId   = currentChannel.channelId;
        currentPlay.channelNum  = currentChannel.channelNum;
        currentPlay.categoryType = currentChannel.categoryType;
        timeoutHandler.scheduleTimeout();
    }

    /**
     * 记录一次线路加载：
     * - 按原因码记录频道加载开始时间或线路加载结束时间
     * - 登记本次使用的线路
     */
    @Override
    public void onStreamLoad(String streamUrl, int streamIndex, int cycleCount, int retryCount) {
        if (currentChannel == null) return;
        long now = StatsUtils.getServerTimeMillis();
        // loadReason holds the reason saved at the previous load. A channel-change reason stamps
        // the channel's load start; any other reason stamps currentPlay.loadEndTime for a source
        // switch within the channel.
        if (PlayEventCodes.isChannelChange(currentChannel.loadReason)) {
            currentChannel.loadStartTime = now;
        } else if (currentPlay != null) {
            currentPlay.loadEndTime = now;
        }
        // Saved for the next call's check above. loadEndTime is the base that onStart measures its
        // gap from.
        currentChannel.loadReason = currentChannel.reason;
        currentChannel.loadEndTime = now;
        currentChannel.streamUrl        = streamUrl;
        currentChannel.streamIndex      = streamIndex;
        currentChannel.loadedUrls.add(streamUrl);
    }

    /** 设置频道/线路/源类型及原因码 */
    @Override
    public void setChannelInfo(String channelId, String channelNum, String channelArea, String categoryType, int reason) {
        // Needs initTrackers to have run, since currentChannel is not null-checked. The reason set
        // here is what onStop later tests.
        currentChannel.channelArea = channelArea;
        currentChannel.channelId  = channelId;
        currentChannel.channelNum = channelNum;
        currentChannel.categoryType = categoryType;
        currentChannel.reason = reason;
    }

    /**
     * 开播时调用：
     * - 首次开播记录 playStartTime、startStreamIndex 并开始线路记录
     * - 累计频道 loadEndTime 到开播的时差（totalDuration）
     * - 累计线路 loadEndTime 到开播的时差
     */
    @Override
    public void onStart() {
        if (currentChannel == null) return;
        long now = StatsUtils.getServerTimeMillis();

        // -1 is treated as not yet played. Only the first onStart of a session records the
        // starting source and play time and opens the first play window.
        if (currentChannel.startStreamIndex == -1) {
            currentChannel.startStreamIndex = currentChannel.streamIndex;
            currentChannel.startStreamUrl  = currentChannel.streamUrl;
            currentChannel.playStartTime = now;
            startQualityTimer(now);
        }
        if (currentChannel.playedUrls == null) {
            currentChannel.playedUrls = new HashSet<>();
        }
        currentChannel.playedUrls.add(currentChannel.streamUrl);
        // Adds the gap since the last load. For example, loadEndTime 10000 and now 12500 add 2500
        // ms, while a zero loadEndTime (no load yet) adds nothing.
        if (currentChannel.loadEndTime > 0L) {
            currentChannel.totalDuration += now - currentChannel.loadEndTime;
        }
        // Same gap for the play window, measured from currentPlay.loadEndTime, which onStreamLoad
        // sets only for loads that are not channel changes.
        if (currentPlay.loadEndTime > 0L) {
            currentPlay.totalDuration += now - currentPlay.loadEndTime;
        }
    }

    @Override
    public void onErrorCode(int reason) {
        // Overwrites the reason that onStop checks, so the last buffer or error code decides
        // whether the session is closed.
        currentChannel.reason = reason;
    }

    @Override
    public void onBufferingStart() {
        super.onBufferingStart();
        if (currentChannel == null) return;
        long now = StatsUtils.getServerTimeMillis();
        // Both records get the same start stamp, but only the play window counts buffer events.
        currentChannel.startTime = now;
        currentPlay.startTime    = now;
        currentPlay.bufferCount      += 1L;
    }

    @Override
    public void onBufferingEnd() {
        super.onBufferingEnd();
        if (currentChannel == null) return;
        long now = StatsUtils.getServerTimeMillis();
        // The same timestamp closes the buffering interval on both records through
        // accumulateDuration.
        accumulateDuration(now, currentChannel);
        accumulateDuration(now, currentPlay);
    }

    /**
     * 结束当前线路记录：
     * - 记录 endTime 并提交质量上报
     * - 参数为 200 时重新开始线路记录
     */
    public void finishPlayRecord(int reason) {
        // Skips a window that was never opened with a channel id. submitQualityReport swaps in a
        // fresh currentPlay, so the restart below fills the new record, not the submitted one.
        if (currentPlay == null || TextUtils.isEmpty(currentPlay.channelId)) return;
        long now = StatsUtils.getServerTimeMillis();
        currentPlay.endTime = now;
        submitQualityReport(currentPlay);
        if (reason == PlayEventCodes.QUALITY_STAT_END) {
            startQualityTimer(now);
        }
    }

    /**
     * 结束频道记录：
     * - 取消线路超时
     * - 原因码有效时结束线路记录并提交频道开播汇总
     */
    @Override
    public void onStop() {
        if (currentChannel == null || TextUtils.isEmpty(currentChannel.channelId)) return;
        long now = StatsUtils.getServerTimeMillis();
        // Cancelled first so the handler cannot close the same window after this stop. It is
        // re-armed only if finishPlayRecord restarts the timer.
        timeoutHandler.cancelTimeout();
        // For any other reason code nothing is submitted, and the session keeps accumulating into
        // the same records.
        if (PlayEventCodes.isChannelChange(currentChannel.reason)) {
            currentChannel.playEndTime = now;
            // The play window is closed before submitStartReport replaces currentChannel, because
            // a restart in finishPlayRecord reads channel fields from currentChannel.
            finishPlayRecord(currentChannel.reason);
            submitStartReport(currentChannel);
        }
    }

    public void initTrackers() {
        // The single thread runs report tasks one at a time, in submission order, off the caller's
        // thread.
        executor = Executors.newSingleThreadExecutor();
        timeoutHandler = new TimeoutHandler(this);
        currentChannel = new ChannelStatsRecord();
        currentPlay    = new SourceStatsRecord();
    }

    // ==================== 线程任务 ====================

    private static class StartReportTask implements Runnable {
        /**
         * A weak reference keeps queued tasks from holding the tracker alive; if the tracker is
         * gone, the report is skipped.
         */
        private WeakReference<PlayChannelTracker> owner;
        private ChannelStatsRecord record;

        public StartReportTask(PlayChannelTracker owner, ChannelStatsRecord record) {
            this.owner = new WeakReference<>(owner);
            this.record = record;
        }

        @Override
        public void run() {
            if (owner == null || owner.get() == null || record == null) return;
            // The source index is looked up when the task runs on the executor, not when it was
            // queued.
            int sourceIdx = owner.get().findSourceIndex(record.channelId);

            String region    = StatsUtils.getRegionName();
            String isp       = StatsUtils.getIspName();
            String local     = region + "-" + isp;
            long   playDur   = StatsUtils.computeElapsed(record.playStartTime, record.playEndTime);
            long   loadDur   = StatsUtils.computeDuration(record.loadStartTime, record.playStartTime, record.playEndTime);
            String startMode = PlayEventCodes.describeReason(record.loadReason);
            String endMode   = PlayEventCodes.describeReason(record.reason);
            String resultStr = StatsUtils.formatResultLabel(record.playStartTime);
            String loadCnt   = StatsUtils.formatSecondsInterval(loadDur);
            String playTime  = StatsUtils.formatMinutesInterval(playDur);
            String bufRate   = StatsUtils.formatBufferRate(record.totalDuration, playDur);
            String hh48      = StatsUtils.formatTimeSlot(record.loadStartTime);

            // Builds url|played pairs joined by ';' in loadedUrls iteration order. For example,
            // loaded u1,u2 with only u2 played gives u1|0;u2|1; the string stays empty when
            // loadedUrls is null.
            String sourceStats = "";
            if (record.loadedUrls != null) {
                StringBuffer sb = new StringBuffer();
                boolean first = true;
                for (String url : record.loadedUrls) {
                    boolean played = record.playedUrls != null && record.playedUrls.contains(url);
                    if (first) {
                        sb.append(url).append("|").append(played ? 1 : 0);
                        first = false;
                    } else {
                        sb.append(";").append(url).append("|").append(played ? 1 : 0);
                    }
                }
                sourceStats = sb.toString();
            }

            String key          = record.channelNum + "-" + record.channelId;
            // Shows the zero-based index as one-based: index 0 becomes 1, and a session that never
            // played (-1) becomes 0.
            String startSourceNum = (record.startStreamIndex + 1) + "";
            String srcUseCnt    = (record.loadedUrls == null ? 0 : record.loadedUrls.size()) + "";
            String srcPlayCnt   = (record.playedUrls == null ? 0 : record.playedUrls.size()) + "";
            String keyLocal     = local + "-" + record.startStreamUrl;
            String keyLocalUse  = local + "-" + sourceStats;
            // Each composite label joins location, time slot, result and a bucketed value with
            // '-', so each combination becomes one distinct string; local is region-isp.
            String lc48H        = local + "-" + resultStr + "-" + loadCnt;
            String sc48H        = isp + "-" + hh48 + "-" + resultStr + "-" + loadCnt;
            String lloc48H      = local + "-" + hh48 + "-" + resultStr + "-" + loadCnt;
            String ll48H        = local + "-" + hh48 + "-" + resultStr + "-" + playTime;
            String s48H         = isp + "-" + hh48 + "-" + resultStr + "-" + playTime;
            String local48      = local + "-" + resultStr + "-" + playTime;
            String bufLoc48H    = local + "-" + hh48 + "-" + resultStr + "-" + bufRate;
            String bufLocSvc48H = isp + "-" + hh48 + "-" + resultStr + "-" + bufRate;
            String bufLocSi     = local + "-" + resultStr + "-" + bufRate;

            // 频道开播汇总
            Map<String, String> start = new HashMap<>();
            start.put("num_name", key);
            start.put("start_mode", startMode);
            start.put("start_source_num", startSourceNum);
            start.put("source_use_count", srcUseCnt);
            start.put("source_play_count", srcPlayCnt);
            start.put("end_mode", endMode);
            start.put("start_time_interval", loadCnt);
            start.put("hh48", hh48);
            start.put("type", record.categoryType);
            start.put("channel_local", record.channelArea);
            start.put("use_local", region);
            // Sent for every closed session. The (int) cast keeps only the low 32 bits of the
            // millisecond value, so durations above Integer.MAX_VALUE (about 24.8 days) wrap.
            AnalyticsReporter.reportEventMapValue(CHANNEL_START_ALL, start, (int) loadDur);

            // Per-source events go out only when the source index is positive, and the index
            // becomes the event-name suffix.
            if (sourceIdx > 0) {
                Map<String, String> local1 = new HashMap<>();
                local1.put("num_name", key);
                local1.put("start_mode", startMode);
                local1.put("start_source_local_service", keyLocal);
                local1.put("source_use_status_local_service", keyLocalUse);
                local1.put("end_mode", endMode);
                local1.put("start_time_local_service_interval", lc48H);
                local1.put("start_time_service_48hh_interval", sc48H);
                local1.put("start_time_local_service_48hh_interval", lloc48H);
                local1.put("hh48", hh48);
                local1.put("use_local", region);
                AnalyticsReporter.reportEventMapValue(CHANNEL_START_PREFIX + sourceIdx, local1, (int) loadDur);
            }

            // Play events need a positive elapsed time from computeElapsed. time_shift_rate is
            // always sent as an empty string.
            if (playDur > 0L) {
                Map<String, String> play = new HashMap<>();
                play.put("num_name", key);
                play.put("start_mode", startMode);
                play.put("start_source_num", startSourceNum);
                play.put("source_use_count", srcUseCnt);
                play.put("source_play_count", srcPlayCnt);
                play.put("end_mode", endMode);
                play.put("start_time_interval", loadCnt);
                play.put("buffer_rate", bufRate);
                play.put("play_time_interval", playTime);
                play.put("time_shift_rate", "");
                AnalyticsReporter.reportEventMapValue(CHANNEL_PLAY_ALL, play, (int) playDur);

                if (sourceIdx > 0) {
                    Map<String, String> play1 = new HashMap<>();
                    play1.put("num_name", key);
                    play1.put("start_mode", startMode);
                    play1.put("start_time_local_service_48hh_interval", lloc48H);
                    play1.put("play_time_local_service_48hh_interval", ll48H);
                    play1.put("play_time_service_48hh_interval", s48H);
                    play1.put("play_time_local_service_interval", local48);
                    play1.put("buffer_rate_local_service_48hh_interval", bufLoc48H);
                    play1.put("buffer_rate_service_48hh_interval", bufLocSvc48H);
                    play1.put("buffer_rate_local_service_interval", bufLocSi);
                    play1.put("time_shift_rate", "");
                    play1.put("hh48", hh48);
                    play1.put("use_local", region);
                    AnalyticsReporter.reportEventMapValue(
                            CHANNEL_PLAY_PREFIX + sourceIdx, play1, (int) playDur);
                }
            }
        }
    }

    private static class QualityReportTask implements Runnable {
        private WeakReference<PlayChannelTracker> owner;
        private SourceStatsRecord record;

        public QualityReportTask(PlayChannelTracker owner, SourceStatsRecord record) {
            this.owner = new WeakReference<>(owner);
            this.record = record;
        }

        @Override
        public void run() {
            // The index is checked again here because the lookup runs anew on the executor thread.
            if (owner == null || owner.get() == null || record == null) return;
            int idx = owner.get().findSourceIndex(record.channelId);
            if (idx <= 0) return;

            String region    = StatsUtils.getRegionName();
            String isp       = StatsUtils.getIspName();
            String local      = region + "-" + isp;
            // The window runs from loadStartTime, set by startQualityTimer, to endTime, set by
            // finishPlayRecord. That is about 180 s when the timeout closes it.
            long   durationMs = StatsUtils.computeElapsed(record.loadStartTime, record.endTime);
            String hh48       = StatsUtils.formatTimeSlot(record.loadStartTime);
            String bufRate    = StatsUtils.formatBufferRate(record.totalDuration, durationMs);
            // Every quality label uses the fixed success text in the result position.
            String ll48Svc    = local + "-" + hh48 + "-成功-" + bufRate;
            String s48Buf     = isp + "-" + hh48 + "-成功-" + bufRate;
            String bufLocal   = local + "-成功-" + bufRate;
            // Scales the ratio to per mille and truncates toward zero; a ratio of 0.0256 gives 25.
            int    bufferRate = (int) (StatsUtils.computeRatio(record.totalDuration, durationMs) * 1000.0F);

            Map<String, String> map = new HashMap<>();
            map.put("num_name", record.channelNum + "-" + record.channelId);
            map.put("local_service", local);
            map.put("play_48hh", hh48);
            map.put("buffer_rate_local_service_48hh_interval", ll48Svc);
            map.put("buffer_rate_service_48hh_interval", s48Buf);
            map.put("buffer_rate_local_service_interval", bufLocal);
            map.put("buffer_count", record.bufferCount + "");
            map.put("buffer_count_local_service_48hh_interval", local + "-" + hh48 + "-" + record.bufferCount);
            map.put("buffer_count_service_48hh_interval", isp + "-" + hh48 + "-" + record.bufferCount);
            map.put("buffer_count_local_service_interval", local + "-" + record.bufferCount);
            AnalyticsReporter.reportEventMapValue(CHANNEL_QUALITY_PREFIX + idx, map, bufferRate);
        }
    }

    /**
     * Bound to the main looper, so on the timeout path finishPlayRecord runs on the main thread
     * while report building stays on the executor.
     */
    private static class TimeoutHandler extends Handler {
        private static final int MSG_TIMEOUT = 1;
        WeakReference<PlayChannelTracker> owner;

        public TimeoutHandler(PlayChannelTracker owner) {
            super(Looper.getMainLooper());
            this.owner = new WeakReference<>(owner);
        }

        public void cancelTimeout() {
            removeMessages(MSG_TIMEOUT);
        }

        public void scheduleTimeout() {
            // Removing first keeps at most one pending timeout; 180000 ms is 180 seconds.
            removeMessages(MSG_TIMEOUT);
            sendEmptyMessageDelayed(MSG_TIMEOUT, 180000L);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIMEOUT && owner != null && owner.get() != null) {
                // QUALITY_STAT_END makes finishPlayRecord open the next window, so windows repeat
                // every 180 s until onStop cancels the timeout.
                owner.get().finishPlayRecord(PlayEventCodes.QUALITY_STAT_END);
            }
            super.handleMessage(msg);
        }
    }
}
