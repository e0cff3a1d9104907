/*
 * Drives channel playback: it loads a channel's stream list, or its time-shift list, through
 * StreamCacheStrategy, picks a starting entry, and resolves that entry's URL on a worker thread
 * into a PlayItem for the PlayerListener. Control runs from start or open to startLoading or
 * applyStreams, then selectCurrentStream or selectCurrentTimeShift, then scheduleSwitch, a delayed
 * MSG_PLAY_DELAYED on the main looper, startFetchTask, StreamFetchTask.run, and finally
 * MSG_PLAY_RESULT back on the main looper. All navigation methods share index, firstIndex, the
 * current entry and the saved selection. onSourceFailed walks the list circularly and asks
 * StreamController whether to give up after a full lap. Once a session has started, pause clears
 * the lists, so start or open must run again before navigation has anything to act on.
 */
package com.ralredor.plugin.stream;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ralredor.p2p.P2PManager;
import com.ralredor.plugin.PlayItem;
import com.ralredor.plugin.SourceSelector;
import com.ralredor.plugin.analytics.stats.play.StreamListMerger;
import com.ralredor.plugin.model.stream.StreamOuterClass;
import com.ralredor.plugin.stream.StreamDataSource.StreamListener;
import com.belviza.spider.SpiderAgent;
import com.belviza.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayController implements PlaybackControl {
    private static final String TAG = "StreamController";

    private static final int MSG_PLAY_DELAYED = 1;
    private static final int MSG_PLAY_RESULT = 2;
    /**
     * When onSourceFailed jumps to the selector's preferred source, timeoutMs drops to
     * FAST_TIMEOUT_MS and is pushed to P2PManager. The fetch task created with that value restores
     * this default after resolving.
     */
    private static final long DEFAULT_TIMEOUT_MS = 5000;
    private static final long FAST_TIMEOUT_MS = 500;


    private Context context;
    private PlayerListener listener;
    private StreamHistory history;
    private StreamCacheStrategy cacheStrategy;
    private StreamController streamController;

    /**
     * A new task is submitted for every fetch. Superseded tasks are only flagged as cancelled, so
     * one may still be inside the blocking crawl when a newer task starts.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    private String channelId;

    private List<StreamOuterClass.Stream> streams;
    private List<StreamOuterClass.TimeShift> timeShifts;
    /**
     * Position in streams or in timeShifts, depending on whether timeShift is above zero.
     */
    private int index;
    /**
     * Where the current lap of onSourceFailed began; coming back to it means every entry has been
     * tried once.
     */
    private int firstIndex;
    private StreamOuterClass.Stream currentStream;
    private StreamOuterClass.TimeShift currentTimeShift;
    private StreamFetchTask fetchTask;
    private SourceSelector sourceSelector;
    /**
     * List given to setPendingStreams. The next open plays it instead of loading.
     */
    private List<StreamOuterClass.Stream> pendingStreams;
    private boolean hasPendingStreams = false;
    /**
     * Requested start time in epoch milliseconds. Any value above zero selects time-shift mode; -1
     * means live.
     */
    private long timeShift = -1L;

    /**
     * Stays true until the first start or open, so pause only resets state after a session has
     * begun.
     */
    private boolean idle = true;

    /**
     * Volatile because the worker thread in StreamFetchTask.run writes it, and so does
     * onSourceFailed on the caller's thread.
     */
    private volatile long timeoutMs = DEFAULT_TIMEOUT_MS;

    /**
     * Bound to the main looper, so every listener callback for a fetch result runs on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (MSG_PLAY_DELAYED == msg.what) {
                handleDelayedPlay();
            }

            if (MSG_PLAY_RESULT == msg.what) {
                // A null result means resolution failed; the handler returns early and skips
                // super.handleMessage.
                if (msg.obj == null) {
                    if (listener != null) {
                        listener.onPlayFailed();
                    }
                    return;
                } else {
                    PlayItem item = (PlayItem) msg.obj;
                    if (listener != null) {
                        listener.onPlayItem(item);
                    }
                }
            }

            super.handleMessage(msg);
        }
    };

    /**
     * One-shot resolution of a single URL. The cancelled flag is checked both before and after the
     * blocking crawl, so a task cancelled by then posts nothing.
     */
    private class StreamFetchTask implements Runnable {
        private String url;
        private volatile boolean cancelled = false;
        /**
         * Becomes the PlayItem type unless the selector prefers this URL, in which case the type
         * becomes 1.
         */
        private int mode = 2;
        /**
         * Captures timeoutMs when startFetchTask creates the task, not when it runs.
         */
        private long timeout = timeoutMs;

        /**
         * Crawls the URL. A body starting with "{" is read as JSON for url, seekTo, duration and
         * headers. Any other body is used as the play URL itself if it has a scheme and authority.
         * Returns null for empty content, an invalid URL or any JSON error.
         */
        private PlayItem resolve(String url) {
            PlayItem item = null;
            String content = SpiderAgent.crawl(context, url);
            if (!StringUtils.isEmpty(content)) {
                if (content.startsWith("{")) {
                    try {
                        JSONObject obj = new JSONObject(content);
                        String playUrl = obj.optString("url");
                        if (!isValidUrl(playUrl)) {
                            return null;
                        }
                        item = new PlayItem(playUrl);
                        // The key is read exactly as "timeUint".
                        String timeUnit = obj.optString("timeUint");
                        int seekTo = obj.optInt("seekTo");
                        int duration = obj.optInt("duration");
                        // Only positive values are scaled. With unit "second", seekTo 90 becomes
                        // 90000, while zero or a negative value stays as it is.
                        if ("second".equals(timeUnit)) {
                            if (seekTo > 0) {
                                seekTo = seekTo * 1000;
                            }
                            if (duration > 0) {
                                duration = duration * 1000;
                            }
                        }
                        Map<String, String> headers = new HashMap<>();
                        JSONObject headersObj = obj.optJSONObject("headers");
                        if (headersObj != null) {
                            Iterator<String> it = headersObj.keys();
                            while (it.hasNext()) {
                                String key = it.next();
                                String value = headersObj.getString(key);
                                headers.put(key, value);
                            }
                        }
                        item.setSeekTo(seekTo);
                        item.setDuration(duration);
                        item.setHeaders(headers);
                        item.setType(2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        item = null;
                    }
                } else if (isValidUrl(content)) { //除去json格式外,判断是否有效
                    item = new PlayItem(content);
                }
            }
            return item;
        }

        public void cancel() {
            this.cancelled = true;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            if (cancelled) {
                Log.i(TAG, "Cancel play");
                return;
            }
            PlayItem result = resolve(url);
            // Runs before the second cancel check, so the default timeout is restored even when
            // the result will be dropped.
            if (timeout != DEFAULT_TIMEOUT_MS) {
                timeoutMs = DEFAULT_TIMEOUT_MS;
                P2PManager.getInstance().setTimeout(timeoutMs);
            }

            if (cancelled) {
                Log.i(TAG, "Cancel play");
                return;
            }

            if (result != null) {
                result.setType(mode);
                if (sourceSelector == null) {
                    sourceSelector = new SourceSelector();
                }
                // A preferred URL overrides the requested mode with type 1.
                if (sourceSelector.isPreferred(url)) {
                    result.setType(1);
                }
            }

            // The result may be null; handleMessage treats that as a failed play.
            Message msg = handler.obtainMessage(MSG_PLAY_RESULT, result);
            handler.sendMessage(msg);
        }
    }

    public PlayController(Context context, PlayerListener listener) {
        this.context = context;
        this.listener = listener;

        // Creating StreamCacheStrategy also starts its data source loading channels.
        streamController = new StreamController();
        history = new StreamHistoryStore(context);
        cacheStrategy = new StreamCacheStrategy(context);
    }

    /**
     * Lets only the first list of a session start playback. Later deliveries, such as a network
     * result arriving after a cached one, only replace the lists. clearPlaybackState resets it.
     */
    private boolean streamsApplied = false;
    /**
     * Ignores callbacks for other channels. When channelId is empty, results for any id are
     * accepted.
     */
    private StreamListener loadListener = new StreamListener() {
        @Override
        public void onError(String id, Exception throwable) {
            if (TextUtils.isEmpty(channelId) || channelId.equals(id)) {
                applyFallbackStreams();
            }
        }

        @Override
        public void onStreams(String id, List<StreamOuterClass.Stream> streams, List<StreamOuterClass.TimeShift> timeShifts) {
            if (TextUtils.isEmpty(channelId) || channelId.equals(id)) {
                if (streams == null || streams.isEmpty()) {
                    applyFallbackStreams();
                } else {
                    applyStreams(streams, timeShifts);
                }
            }
        }

        // Used when loading fails or returns no streams. It builds a list from SpiderAgent's
        // default-stream JSON, or from the fail-stream JSON when the default is empty. It merges
        // that list with the cached streams, applies it and reports the ad fields. It does nothing
        // once streams have been applied.
        private void applyFallbackStreams() {
            if (streamsApplied) {
                return;
            }

            String streamsJson = SpiderAgent.getDefaultStream(channelId);
            if (TextUtils.isEmpty(streamsJson)) {
                streamsJson = SpiderAgent.getFailStream(channelId);
            }

            boolean streamsEmpty = true;
            if (!TextUtils.isEmpty(streamsJson)) {
                try {
                    JSONObject obj = new JSONObject(streamsJson);
                    if (obj != null) {
                        JSONArray array = obj.optJSONArray("streams");
                        if (array != null && array.length() > 0) {
                            Map<String, String> map = new HashMap<>();
                            map.put("adImg", obj.optString("adImg"));
                            map.put("adImgWidth", obj.optString("adImgWidth"));
                            map.put("adImgHeight", obj.optString("adImgHeight"));
                            List<StreamOuterClass.Stream> streams = new ArrayList<>();
                            JSONObject streamObj = null;
                            // Missing fields become empty strings through optString. Entries with
                            // an empty url are later skipped by selectCurrentStream.
                            for (int i = 0; i < array.length(); i++) {
                                streamObj = array.getJSONObject(i);
                                if (streamObj == null) {
                                    continue;
                                }
                                StreamOuterClass.Stream stream =
                                        StreamOuterClass.Stream.newBuilder().setUrl(streamObj.optString("url"))
                                                .setId(streamObj.optString("id"))
                                                .setDefinition(streamObj.optString("definition"))
                                                .build();
                                streams.add(stream);
                            }

                            List<StreamOuterClass.Stream> mergedStreams =
                                    StreamListMerger.mergeStreams(streams, cacheStrategy.getStreams(channelId), channelId);
                            applyStreams(mergedStreams, null);
                            streamsEmpty = false;
                            if (listener != null) {
                                listener.onAdInfo(map);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            // Still true when the JSON is empty, has no non-empty "streams" array, or throws while
            // parsing.
            if (streamsEmpty) {
                if (listener != null) {
                    listener.onNoStream();
                }
            }
        }
    };

    /**
     * Replaces both lists on every call, but selects an entry and schedules playback only on the
     * first call of a session. The mode is chosen by timeShift.
     */
    private void applyStreams(List<StreamOuterClass.Stream> list, List<StreamOuterClass.TimeShift> shifts) {
        streams = list;
        timeShifts = shifts;

        // On later calls index is left unchanged, so it now refers to that position in the new
        // list.
        if (streamsApplied) {
            return;
        }

        updateSourceSelector(streams);
        streamsApplied = true;

        if (timeShift > 0) {
            selectCurrentTimeShift();
            if (currentTimeShift != null) {
                scheduleSwitch();
            } else {
                if (listener != null) {
                    listener.onTimeShiftEmpty(channelId);
                }
            }
        } else {
            selectCurrentStream();
            if (currentStream != null) {
                scheduleSwitch();
            } else {
                if (listener != null) {
                    listener.onStreamsEmpty(channelId);
                }
            }
        }
    }

    /**
     * Creates the selector lazily and records the list. This happens only when the selector is
     * enabled for the context. Any exception is logged at verbose level and swallowed.
     */
    private void updateSourceSelector(List<StreamOuterClass.Stream> list) {
        if (SourceSelector.isEnabled(context)) {
            try {
                if (sourceSelector == null) {
                    sourceSelector = new SourceSelector();
                }
                sourceSelector.record(list, context);
            } catch (Exception e) {
                Log.v(TAG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Returns null for a missing list or an out-of-range index instead of throwing.
     */
    private StreamOuterClass.Stream getStream(int index) {
        if (streams != null && index < streams.size() && index >= 0) {
            return streams.get(index);
        }
        return null;
    }

    private StreamOuterClass.TimeShift getTimeShift(int index) {
        if (timeShifts != null && index < timeShifts.size() && index >= 0) {
            return timeShifts.get(index);
        }
        return null;
    }

    private static boolean isValidUrl(String url) {
        boolean valid = false;
        if (!StringUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                String authority = uri.getAuthority();
                if (!StringUtils.isEmpty(scheme)
                        && !StringUtils.isEmpty(authority)) {
                    valid = true;
                }
            } catch (Exception e) {
            }
        }

        return valid;
    }

    /**
     * A current time-shift entry takes precedence over the current stream. Nothing happens when
     * the chosen URL is empty.
     */
    private void startFetchTask(int mode) {
        String url = "";
        String id = "";
        if (currentTimeShift != null) {
            url = currentTimeShift.getUrl();
            id = currentTimeShift.getId();
        } else if (currentStream != null) {
            url = currentStream.getUrl();
            id = currentStream.getId();
        }

        if (!TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onStreamChanged(url, id);
            }
            // Example: if server time is 60000 ms past timeShift, shiftSeconds is 60 and
            // "&timeshift=-60" is appended. No parameter is added when timeShift is at or past the
            // clock.
            if (timeShift > 0) {
                long systemTime = SpiderAgent.getServerTime();
                // -1 means the server time is unavailable, so the device clock is used instead.
                if (systemTime == -1) {
                    systemTime = System.currentTimeMillis();
                }

                int shiftSeconds = (int) (systemTime - timeShift) / 1000;
                url += (shiftSeconds > 0) ? ("&timeshift=-" + shiftSeconds) : "";
            }

            // Cancelling the old task drops its result. A fresh task is created even when the URL
            // is the same.
            if (fetchTask != null) {
                fetchTask.cancel();
            }
            fetchTask = new StreamFetchTask();
            fetchTask.setMode(mode);
            fetchTask.setUrl(url);
            executor.submit(fetchTask);
        }
    }

    /**
     * Clears the lists, the selection and the time-shift request, but keeps channelId.
     */
    private void resetSession() {
        clearPlaybackState();
        resetTimeShift();
    }

    private void clearPlaybackState() {
        clearSavedSelection();

        streamsApplied = false;

        pendingStreams = null;
        hasPendingStreams = false;

        currentStream = null;
        currentTimeShift = null;
        streams = null;
        timeShifts = null;

        index = 0;

        // Restarts StreamController's counting of failed laps for the next session.
        streamController.reset();
    }

    private void startLoading() {
        // Cache-first load; results and errors come back through loadListener.
        cacheStrategy.load(channelId, loadListener, StreamCacheStrategy.TYPE_CACHE_FIRST);

        if (listener != null) {
            listener.onLoadingStart(channelId);
        }
    }

    /**
     * Remembers the entry active before jumping to the selector's pick, so onSourceFailed can
     * resume its circular walk from there.
     */
    private void saveSelection() {
        savedStream = currentStream;
        savedIndex = index;
    }

    private StreamOuterClass.Stream savedStream = null;
    private int savedIndex = -1;

    private void clearSavedSelection() {
        savedStream = null;
        savedIndex = -1;
    }

    /**
     * Returns true when there is nothing to navigate: streams is empty, or time-shift mode has no
     * time shifts. Streams must exist even in time-shift mode. On a non-idle cycle it calls
     * onSourceFailed, which calls this method again. Ending that chain depends on advanceCycle
     * eventually returning STATE_IDLE.
     */
    private boolean handleNoStreams() {
        if (streams == null || streams.size() <= 0 || (timeShift > 0 && (timeShifts == null || timeShifts.isEmpty()))) {
            if (streamController.advanceCycle() == StreamController.STATE_IDLE) {
                if (listener != null) {
                    listener.onStreamsEmpty(channelId);
                }
            } else {
                onSourceFailed();
            }

            return true;
        }

        return false;
    }

    /**
     * Wraps around: with 3 entries, index 2 moves to 0.
     */
    private void advanceTimeShift() {
        index++;
        if (index >= timeShifts.size()) {
            index = 0;
        }
        currentTimeShift = timeShifts.get(index);
    }

    private void resetTimeShift() {
        timeShift = -1L;
        currentTimeShift = null;
    }

    /**
     * Prefers the entry whose URL matches the channel's last saved URL. With no saved URL, it
     * takes the first entry with a non-empty URL. If the saved URL is not found, it falls back to
     * the first usable entry. Example: with [empty, B, C] and history C, index is 2; with history
     * X, index is 1. firstIndex is set to the same position.
     */
    private void selectCurrentStream() {
        if (streams == null || streams.isEmpty()) {
            return;
        }

        String url = history.getLastUrl(channelId);

        StreamOuterClass.Stream stream = null;
        int i = 0;
        int fallbackIndex = -1;

        for (i = 0; i < streams.size(); i++) {
            StreamOuterClass.Stream item = streams.get(i);
            if (item == null) {
                continue;
            }

            if (TextUtils.isEmpty(item.getUrl())) {
                continue;
            }

            if (TextUtils.isEmpty(url)) {
                index = i;
                firstIndex = i;
                currentStream = item;
                return;
            }

            if (url.equals(item.getUrl())) {
                index = i;
                firstIndex = i;
                currentStream = item;
                return;
            }

            if (stream == null) {
                stream = item;
                fallbackIndex = i;
            }
        }

        if (stream != null) {
            index = fallbackIndex;
            firstIndex = fallbackIndex;
            currentStream = stream;
        }
    }

    /**
     * Takes the first entry with a non-empty URL; no history is consulted for time shifts.
     */
    private void selectCurrentTimeShift() {
        if (timeShifts == null || timeShifts.isEmpty()) {
            return;
        }

        StreamOuterClass.TimeShift shift = null;
        for (int i = 0; i < timeShifts.size(); i++) {
            shift = timeShifts.get(i);
            if (shift == null) {
                continue;
            }

            if (TextUtils.isEmpty(shift.getUrl())) {
                continue;
            }

            index = i;
            firstIndex = i;
            currentTimeShift = shift;
            return;
        }
    }

    /**
     * Each call queues its own delayed message, so several calls inside 100 ms cause several
     * fetches. Each fetch cancels the previous one.
     */
    private void scheduleSwitch() {
        if (listener != null) {
            listener.onSwitching();
        }
        handler.sendEmptyMessageDelayed(MSG_PLAY_DELAYED, 100);
    }

    private void handleDelayedPlay() {
        startFetchTask(2);
    }

    /**
     * Returns 0 when a switch was scheduled and -100 otherwise. In time-shift mode an out-of-range
     * i still returns 0 and replays the current entry. In live mode an out-of-range i returns
     * -100. Only live mode records the URL in history.
     */
    @Override
    public int selectStream(int i) {
        int result = -100;

        do {
            if (handleNoStreams()) {
                break;
            }

            if (timeShift > 0) {
                StreamOuterClass.TimeShift shift = getTimeShift(i);
                if (shift != null) {
                    currentTimeShift = shift;
                    index = i;
                }
                clearSavedSelection();
                scheduleSwitch();
                result = 0;
                break;
            }

            StreamOuterClass.Stream stream = getStream(i);
            if (stream != null) {
                currentStream = stream;
                index = i;
                clearSavedSelection();
                scheduleSwitch();
                history.saveLastUrl(channelId, currentStream.getUrl());
                result = 0;
                break;
            }
        } while (false);

        return result;
    }

    /**
     * Also drops already-posted results, unlike stop. After a session has started, it clears the
     * lists and selection.
     */
    @Override
    public void pause() {
        handler.removeMessages(MSG_PLAY_DELAYED);
        handler.removeMessages(MSG_PLAY_RESULT);
        if (fetchTask != null) {
            fetchTask.cancel();
        }
        if (!idle) {
            resetSession();
        }
    }

    /**
     * Network-only load that only feeds the source selector; the current lists and index are not
     * changed.
     */
    @Override
    public void prefetch(String channelId) {
        cacheStrategy.load(channelId, new StreamListener() {
            @Override
            public void onError(String id, Exception throwable) {
            }

            @Override
            public void onStreams(String id, List<StreamOuterClass.Stream> streams, List<StreamOuterClass.TimeShift> timeShifts) {
                updateSourceSelector(streams);
            }
        }, StreamCacheStrategy.TYPE_NETWORK);
    }

    /**
     * A time above zero starts time-shift mode; any other value starts live mode. A running
     * session is torn down through pause first.
     */
    @Override
    public void start(String channelId, long time) {
        if (!idle) {
            pause();
        }

        idle = false;

        this.channelId = channelId;
        timeShift = time;
        startLoading();
    }

    /**
     * Consumed by the next open.
     */
    @Override
    public void setPendingStreams(List<StreamOuterClass.Stream> streams) {
        pendingStreams = streams;
        hasPendingStreams = true;
    }

    /**
     * Keeps the lists and any posted MSG_PLAY_RESULT, so a result already sent still reaches the
     * listener.
     */
    @Override
    public void stop() {
        handler.removeMessages(MSG_PLAY_DELAYED);
        if (fetchTask != null) {
            fetchTask.cancel();
        }
    }

    /**
     * Re-resolves the current entry at once with the given mode, without the 100 ms delay.
     */
    @Override
    public void restartWithMode(int mode) {
        if (listener != null) {
            listener.onSwitching();
        }
        startFetchTask(mode);
    }

    @Override
    public void open(String channelId) {
        // Read before pause, because pause nulls pendingStreams. The list is restored afterwards
        // only if it is non-empty.
        List<StreamOuterClass.Stream> list = pendingStreams;
        if (!idle) {
            pause();
            if (list != null && !list.isEmpty()) {
                pendingStreams = list;
                hasPendingStreams = true;
            }
        }

        idle = false;
        this.channelId = channelId;
        if (!hasPendingStreams) {
            startLoading();
        } else {
            List<StreamOuterClass.Stream> streams = cacheStrategy.getStreams(channelId);
            if (streams != null && !streams.isEmpty()) {
                // Mutates the list given to setPendingStreams. The cached streams take indices 0
                // to n-1, ahead of the pending ones.
                pendingStreams.addAll(0, streams);
            }
            applyStreams(pendingStreams, null);
            pendingStreams = null;
        }
    }

    /**
     * In live mode it first tries the selector's pick when that differs from the current index.
     * Otherwise it restores any saved selection and steps to the next entry circularly. Reaching
     * firstIndex again asks advanceCycle; a non-idle answer starts another lap.
     */
    @Override
    public void onSourceFailed() {
        Log.i(TAG, "源失效换源");
        do {
            if (handleNoStreams()) {
                break;
            }

            //第一次尝试选择的播放源
            if (timeShift <= 0
                    && sourceSelector != null
                    && sourceSelector.getSelectedIndex() != -1
                    && sourceSelector.getSelectedIndex() != index) {
                // The quick attempt on the preferred source uses the 500 ms timeout. The fetch
                // task restores 5000 afterwards.
                timeoutMs = FAST_TIMEOUT_MS;
                P2PManager.getInstance().setTimeout(timeoutMs);

                saveSelection();
                currentStream = sourceSelector.getSelectedStream();
                index = sourceSelector.getSelectedIndex();
                scheduleSwitch();
                break;
            }

            // After a failed selector jump, the walk resumes from the entry it left, so the jump
            // does not restart the lap.
            if (savedIndex != -1) {
                currentStream = savedStream;
                index = savedIndex;
                clearSavedSelection();
            }

            if (timeShift > 0) {
                int next = index + 1;
                next = next < timeShifts.size() ? next : 0;
                if (next == firstIndex) {
                    //所有时移的地址都已经失败
                    if (streamController.advanceCycle() == StreamController.STATE_IDLE) {
                        if (listener != null) {
                            listener.onTimeShiftEmpty(channelId);
                        }
                        break;
                    }
                }

                index = next;
                currentTimeShift = getTimeShift(index);
            } else {
                // Example: 3 streams with firstIndex 1; when index 0 fails, next is 1, which
                // equals firstIndex, so advanceCycle decides. If the answer is not idle, index
                // becomes 1 and another lap begins.
                int next = index + 1;
                next = next < streams.size() ? next : 0;
                if (next == firstIndex) {
                    if (streamController.advanceCycle() == StreamController.STATE_IDLE) {
                        if (listener != null) {
                            listener.onStreamsEmpty(channelId);
                        }
                        break;
                    }
                }

                index = next;
                currentStream = getStream(index);
            }

            scheduleSwitch();
        } while (false);
    }

    @Override
    public void nextStream() {
        do {
            if (handleNoStreams()) {
                break;
            }

            // Clearing the saved selection below keeps onSourceFailed from jumping back to the
            // entry saved before a selector try.
            if (timeShift > 0) {
                advanceTimeShift();
            } else {
                // Wraps past the end to 0; only live mode saves the URL to history.
                index++;
                if (index >= streams.size()) {
                    index = 0;
                }

                currentStream = getStream(index);
                history.saveLastUrl(channelId, currentStream.getUrl());
            }

            clearSavedSelection();
            scheduleSwitch();
        } while (false);
    }

    @Override
    public void previousStream() {
        do {
            if (handleNoStreams()) {
                break;
            }

            // Wraps below zero to the last entry: with 4 entries, index 0 moves to 3.
            index--;
            if (timeShift > 0) {
                index = index >= 0 ? index : (timeShifts.size() - 1);
                currentTimeShift = timeShifts.get(index);
            } else {
                index = index >= 0 ? index : (streams.size() - 1);
                currentStream = streams.get(index);
                history.saveLastUrl(channelId, currentStream.getUrl());
            }

            clearSavedSelection();
            scheduleSwitch();
        } while (false);
    }

    /**
     * Returns "name" and "rate" lists that run parallel to streams. An entry also present in the
     * cached list is labelled "源0", and several entries can share that label. Others are labelled
     * "源" plus their 1-based position. Returns null when there are no streams.
     */
    @Override
    public Map<String, List<String>> getStreamNames() {
        Map<String, List<String>> result = null;

        if (streams == null || streams.isEmpty()) {
            return result;
        }

        List<StreamOuterClass.Stream> cacheStreams = cacheStrategy.getStreams(channelId);
        result = new HashMap<String, List<String>>();
        List<String> nameList = new ArrayList<String>();
        List<String> rateList = new ArrayList<String>();
        StreamOuterClass.Stream stream = null;
        for (int i = 0; i < streams.size(); i++) {
            stream = streams.get(i);
            if (cacheStreams != null
                    && stream != null
                    && cacheStreams.contains(stream)) {
                nameList.add("源0");
            } else {
                nameList.add("源" + (i + 1));
            }
            rateList.add(stream == null ? "" : stream.getDefinition());
        }
        result.put("name", nameList);
        result.put("rate", rateList);

        return result;
    }

    /**
     * Time shifts carry no definition, so every rate is an empty string.
     */
    @Override
    public Map<String, List<String>> getTimeShiftNames() {
        Map<String, List<String>> result = null;

        if (timeShifts == null || timeShifts.isEmpty()) {
            return result;
        }

        result = new HashMap<>();
        List<String> rateList = new ArrayList<>();
        List<String> nameList = new ArrayList<>();
        for (int i = 0; i < timeShifts.size(); i++) {
            rateList.add("");
            nameList.add("源" + (i + 1));
        }
        result.put("name", nameList);
        result.put("rate", rateList);

        return result;
    }

    /**
     * During a quick try on the selector's pick, this is the selector's index rather than a step
     * of the circular walk.
     */
    @Override
    public int getCurrentIndex() {
        return index;
    }
}
