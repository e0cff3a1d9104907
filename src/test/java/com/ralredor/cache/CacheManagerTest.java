package com.ralredor.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The string cache: memory copy with an expiry, disk copy without. */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    @Test
    public void aValueIsKeptOnDiskAfterItsMemoryCopyExpires() throws Exception {
        CacheManager cache = CacheManager.getInstance();
        cache.initDiskCache(RuntimeEnvironment.getApplication());
        cache.put("channel:cctv1", "{\"streams\":[1,2]}");
        assertEquals("{\"streams\":[1,2]}", cache.getMemory("channel:cctv1"));
        assertEquals("{\"streams\":[1,2]}", cache.getDisk("channel:cctv1"));
        // A key that was never put reads as null from memory.
        assertNull(cache.getMemory("channel:cctv2"));

        // The last argument is an expiry short enough that 5 ms on both clocks passes it.
        cache.putMemory("short", "v", 1);
        // the expiry is read on the wall clock; move Robolectric's clock too
        Thread.sleep(5);
        SystemClock.sleep(5);
        assertNull(cache.getMemory("short"));
        assertEquals("{\"streams\":[1,2]}", cache.getDisk("channel:cctv1"));

        // a write leaves no file open
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 100; i++) {
            cache.putDisk("channel:cctv1", "{}");
        }
        // Reads the process's descriptor table, which needs a Linux JVM; 100 writes that each left
        // a file open would add 100, and the margin of 50 allows for unrelated descriptors.
        assertTrue(new File("/proc/self/fd").list().length < open + 50);
    }
}
