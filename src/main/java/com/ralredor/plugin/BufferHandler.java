/*
 * Watches buffering stalls on the main looper using two delayed messages posted by start. A long
 * stall that is never cancelled ends in error 500. Stalls that keep recurring within a counting
 * period end in error 400. Callers are expected to call cancel when buffering ends and reset to
 * clear the count and reread the timeouts.
 */
package com.ralredor.plugin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.belviza.tracker.TrackerAgent;

class BufferHandler extends Handler {

    private static final String LOG_TAG = "StreamController";


    private static final int MSG_BUFFER_TIMEOUT = 1;
    private static final int MSG_BUFFER_COUNT = 2;

    /**
     * Read once at construction; refreshConfig and reset do not reread it.
     */
    private int maxBufferFrequency = PlayTimeouts.getRetryLimit();

    private long bufferTimeoutMs;
    private long bufferCountDelayMs;
    private long bufferPeriodMs;

    private int bufferCount;

    /**
     * Start of the current counting period; with 0, the first count always opens a new period.
     */
    private long lastBufferTime = 0;

    public BufferHandler() {
        super(Looper.getMainLooper());

        refreshConfig();
    }

    public void refreshConfig() {
        bufferTimeoutMs = PlayTimeouts.getReadTimeout();
        bufferCountDelayMs = PlayTimeouts.getConnectTimeout();
        bufferPeriodMs = PlayTimeouts.getStatsInterval();

        Log.d(LOG_TAG, "mMaxFrequency :  " + maxBufferFrequency);
        Log.d(LOG_TAG, "time out :" + bufferTimeoutMs);
        Log.d(LOG_TAG, "time out count:" + bufferCountDelayMs + ", period:" + bufferPeriodMs);
    }

    /**
     * Removing pending messages first means repeated calls restart both timers rather than
     * stacking duplicates.
     */
    public void start() {
        cancel();
        sendEmptyMessageDelayed(MSG_BUFFER_TIMEOUT,
                bufferTimeoutMs);
        sendEmptyMessageDelayed(
                MSG_BUFFER_COUNT,
                bufferCountDelayMs);
    }


    public void cancel() {
        removeMessages(MSG_BUFFER_TIMEOUT);
        removeMessages(MSG_BUFFER_COUNT);
    }

    public void reset() {
        bufferCount = 0;
        cancel();
        refreshConfig();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_BUFFER_COUNT) {
            // Example with period 60000 and limit 3: counts at 0s, 10s, 20s and 30s reach 4 and
            // raise error 400; a count at 70s would instead reset to 1.
            if (System.currentTimeMillis() - lastBufferTime > bufferPeriodMs) {
                bufferCount = 0;
            }
            bufferCount += 1;
            Log.d(LOG_TAG, "Buffer count : " + bufferCount);
            if (bufferCount <= 1) { // first buffering of a new counting period
                lastBufferTime = System.currentTimeMillis();
            }
            // After the error the count starts again from zero.
            if (bufferCount > maxBufferFrequency) {
                bufferCount = 0;
                LivePlugin.handleError(-20000, 400);
            }
            TrackerAgent.getInstance().onBufferCheck();
        }


        if (msg.what == MSG_BUFFER_TIMEOUT) {
            Log.d(LOG_TAG, "Buffer timeout");
            bufferCount = 0; //超时必然换台，buff 时间直接置 0
            LivePlugin.handleError(-20000, 500);
            TrackerAgent.getInstance().onBufferCheck();
        }
    }

}
