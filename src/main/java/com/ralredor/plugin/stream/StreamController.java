/*
 * Counts playback cycles against a limit that comes from PlayTimeouts or is set through the nested
 * Builder. The count is static, so every instance advances and clears the same counter while each
 * keeps its own limit.
 */
package com.ralredor.plugin.stream;

import android.util.Log;

import com.ralredor.plugin.PlayTimeouts;

public class StreamController {
    private static final String TAG = "StreamController";

    /**
     * Shared by every StreamController, so reset() on any instance clears it for all of them.
     */
    private static int cycleCount = 0;
    private int maxCycles = PlayTimeouts.getMaxCycles();
    private int attempts = 0;

    public StreamController() {
    }

    public StreamController(Builder builder) {
        this.maxCycles = builder.cycles;
    }

    public static int getCycleCount() {
        Log.d(TAG,"sCycled:" + cycleCount);
        return cycleCount;
    }

    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;

    public void reset() {
        cycleCount = 0;
        attempts = 0;
    }

    public int getAttempts() {
        return attempts;
    }

    public boolean isCycleComplete() {
        // Exact equality means this holds only while the count sits on the limit: with a limit of
        // 3, the counts 1 and 2 give false, 3 gives true and 4 gives false again.
        return cycleCount == maxCycles;
    }

    public int advanceCycle() {
        cycleCount++;
        // Increments first, then compares: with maxCycles 2, the first two calls return
        // STATE_ACTIVE and the third returns STATE_IDLE.
        return cycleCount <= maxCycles ? STATE_ACTIVE : STATE_IDLE;
    }

    public static class Builder {
        int cycles;

        public Builder() {
            cycles = PlayTimeouts.getMaxCycles();
        }

        public Builder setCycles(int count) {
            this.cycles = count;
            return this;
        }

        public StreamController build() {
            return new StreamController(this);
        }
    }
}
