package com.ralredor.plugin;

import static org.junit.Assert.assertEquals;

import com.ralredor.plugin.stream.StreamController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayTimeoutsTest {
    /**
     * Its cycle count changes what PlayTimeouts returns. It is reset after each test so later
     * tests start from the base values.
     */
    private final StreamController cycles = new StreamController();

    @After
    public void tearDown() {
        cycles.reset();
    }

    @Test
    public void timeoutsGrowOnceTheStreamsHaveCycledAndP2pGetsFiveSecondsMore() {
        cycles.reset();
        assertEquals(4000, PlayTimeouts.getLoadTimeout("http://a.example/x.m3u8"));
        assertEquals(9000, PlayTimeouts.getLoadTimeout("p2p://tb_x"));
        assertEquals(9000, PlayTimeouts.getLoadTimeout("p2phd://x"));
        assertEquals(4500, PlayTimeouts.getConnectTimeout());
        assertEquals(15000, PlayTimeouts.getReadTimeout());
        assertEquals(0, PlayTimeouts.getEnhancedFlag());

        // After one full cycle, load goes from 4000 to 8000 and p2p stays 5000 above it (13000).
        // Connect goes from 4500 to 10000, and read goes from 15000 to 30000.
        cycles.advanceCycle();
        assertEquals(8000, PlayTimeouts.getLoadTimeout("http://a.example/x.m3u8"));
        assertEquals(13000, PlayTimeouts.getLoadTimeout("p2p://tb_x"));
        assertEquals(10000, PlayTimeouts.getConnectTimeout());
        assertEquals(30000, PlayTimeouts.getReadTimeout());
        assertEquals(5 * 60 * 1000L, PlayTimeouts.getStatsInterval());
        assertEquals(1, PlayTimeouts.getEnhancedFlag());
    }
}
