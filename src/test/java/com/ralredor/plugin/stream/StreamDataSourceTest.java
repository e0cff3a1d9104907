package com.ralredor.plugin.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralredor.plugin.Playback;
import com.ralredor.plugin.model.stream.StreamOuterClass.ChannelStream;
import com.ralredor.plugin.model.stream.StreamOuterClass.Response;
import com.ralredor.plugin.model.stream.StreamOuterClass.Stream;
import com.ralredor.plugin.model.stream.StreamOuterClass.TimeShift;
import com.ralredor.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** Where StreamDataSource takes a channel's list from when the network has none. */
@RunWith(RobolectricTestRunner.class)
public class StreamDataSourceTest {
    private Application app;

    /**
     * Keeps the last answer. failed tells an error apart from no answer yet.
     */
    private static class Recorder implements StreamDataSource.StreamListener {
        List<Stream> streams;
        Exception error;
        boolean failed;

        @Override
        public void onStreams(String id, List<Stream> streams, List<TimeShift> timeShifts) {
            this.streams = streams;
        }

        @Override
        public void onError(String id, Exception error) {
            this.error = error;
            failed = true;
        }
    }

    /**
     * A one-stream response with id 1.
     */
    private static Response list(String url) {
        return Response.newBuilder().setData(ChannelStream.newBuilder()
                .addStreams(Stream.newBuilder().setId("1").setUrl(url))).build();
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // Both lists are written before each test so each test finds them on disk.
        StreamsCache written = new StreamsCache(app);
        written.put("keptchan", list("http://kept.station.example/live.m3u8"));
        written.put("tvbuschan", list("p2p://tb_kept"));
    }

    @Test
    public void aListOnDiskIsServedAtOnceButNotATvbusOne() throws Exception {
        StreamDataSource source = new StreamDataSource(app);
        Recorder kept = new Recorder();
        source.loadStreamsCachedFirst("keptchan", kept);
        // The list on disk answers synchronously, with no looper turn.
        assertEquals("http://kept.station.example/live.m3u8", kept.streams.get(0).getUrl());

        Recorder tvbus = new Recorder();
        source.loadStreamsCachedFirst("tvbuschan", tvbus);
        // A tvbus list is not served from disk, so nothing has answered yet.
        assertNull(tvbus.streams);
        long end = System.currentTimeMillis() + 10000;
        while (!tvbus.failed && System.currentTimeMillis() < end) {
            Playback.advance(10);
            Thread.sleep(10);
        }
        // the server knows no such channel: its empty answer is an error, not an empty list
        assertNull(tvbus.streams);
        assertEquals("response data is null", tvbus.error.getMessage());
    }

    @Test
    public void fallbackToCacheAnswersTheCachedListElseTheError() {
        StreamDataSource source = new StreamDataSource(app);
        Recorder kept = new Recorder();
        // With a cached list, the fallback answers through onStreams and the error is not passed
        // on.
        source.fallbackToCache("keptchan", kept, new Exception("offline"));
        assertEquals(1, kept.streams.size());

        Recorder none = new Recorder();
        Exception offline = new Exception("offline");
        source.fallbackToCache("nochan", none, offline);
        // The very same exception object is handed back.
        assertSame(offline, none.error);

        // reads and writes of the disk copy leave no file open
        StreamsCache cache = new StreamsCache(app);
        // Counts this process's open descriptors through /proc/self/fd. One descriptor leaked per
        // put or get would add 100 to 200 over the loop, well past the allowance of 50.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 100; i++) {
            cache.putDisk("keptchan", list("http://kept.station.example/live.m3u8"));
            assertEquals(1, cache.getDisk("keptchan").getData().getStreamsCount());
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 50);
    }
}
