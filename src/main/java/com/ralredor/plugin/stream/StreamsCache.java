/*
 * Caches channel Responses in two tiers. The first is an in-memory LruCache of up to 200 entries,
 * each marked to expire one minute after insertion. The second is a DiskLruCache in the app cache
 * directory, capped at 1 MiB. put writes both tiers, and get prefers memory, then falls back to
 * disk, where a response with a TvBus stream url is discarded. Expiry exists only in memory
 * through isFresh, because disk entries carry no timestamp.
 */
package com.ralredor.plugin.stream;

import android.content.Context;
import android.util.Log;
import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;
import com.ralredor.plugin.model.stream.StreamOuterClass.ChannelStream;
import com.ralredor.plugin.model.stream.StreamOuterClass.Response;
import com.ralredor.plugin.model.stream.StreamOuterClass.Stream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class StreamsCache {
    private static final String TAG = "StreamsCache";
    /**
     * One minute in milliseconds.
     */
    private final static long EXPIRE_MILLIS = 60L * 1000L;
    private final static int MAX_DISK_BYTES = 1024 * 1024;
    private LruCache<String, CacheEntry> memCache;
    private DiskLruCache diskCache;
    private Context context;

    public StreamsCache(Context context) {
        this.context = context;
        initCaches(context);
    }

    public void initCaches(Context context) {
        // Every entry weighs 1, so the limit of 200 is a count of entries.
        memCache = new LruCache<String, CacheEntry>(200) {
            @Override
            protected int sizeOf(String key, CacheEntry entry) {
                return weightOf(key,entry);
            }

            protected int weightOf(String key, CacheEntry entry) {
                return 1;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, CacheEntry oldValue, CacheEntry newValue) {
                Log.i(TAG, "entryRemoved:" + key);
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };

        try {
            // Uses app version 1 and one value per key. If opening fails, diskCache stays null,
            // and later disk reads and writes throw inside their try blocks and are only logged.
            diskCache = DiskLruCache.open(context.getCacheDir(), 1, 1, MAX_DISK_BYTES);
        } catch (IOException e) {
            Log.w(TAG,  "", e);
        }
    }

    public void put(String id, Response response) {
        putMemory(id, response);
        putDisk(id, response);
    }

    /**
     * True if any stream url starts with the TvBus prefix. A null response, null data or an empty
     * stream list gives false.
     */
    public boolean hasTvBusStream(Response response) {
        if (response == null) {
            return false;
        }
        ChannelStream channelStream = response.getData();
        if (channelStream == null) {
            return false;
        }
        List<Stream> streams = channelStream.getStreamsList();
        if (streams == null || streams.isEmpty()) {
            return false;
        }
        for (Stream stream : streams) {
            if (stream != null && StreamUtils.isTvBusUrl(stream.getUrl())) {
                Log.i(TAG, "filter tvbus.");
                return true;
            }
        }
        return false;
    }

    /**
     * Checks memory only, so an id held only on disk reports not fresh.
     */
    public boolean isFresh(String id) {
        CacheEntry entry = memCache.get(id);
        return entry != null && entry.getExpireTime() > System.currentTimeMillis();
    }

    /**
     * A memory hit is returned even after expireAt has passed. Only responses read from disk are
     * checked for TvBus streams.
     */
    public Response get(String id) {
        CacheEntry entry = memCache.get(id);
        Response response = null;
        if (entry != null) {
            response = entry.getResponse();
        } else {
            response = getDisk(id);
            if (hasTvBusStream(response)) {
                response = null;
            }
        }
        return response;
    }

    public void putMemory(String id, Response response) {
        // Expiry is absolute wall-clock time: an entry inserted at t stays fresh until t + 60000
        // ms.
        CacheEntry entry = new CacheEntry(response, System.currentTimeMillis() + EXPIRE_MILLIS);
        memCache.put(id, entry);
    }

    public Response getDisk(String id) {
        Response response = null;
        Log.i(TAG, "getDisk2" + "\uFF1A" + id);
        try {
            // DiskLruCache accepts only keys that match its key pattern. Any other id throws here,
            // is logged, and reads as a miss.
            DiskLruCache.Snapshot snapshot = diskCache.get(id);
            if (snapshot != null) {
                Response parsed = Response.parseFrom(snapshot.getInputStream(0));
                snapshot.close();
                if (parsed != null) {
                    Log.v(TAG, id + "getDisk.getStreams:");
                    response = parsed;
                }
            }
        } catch (Exception ex) {
            Log.w(TAG, "", ex);
        }
        return response;
    }

    public void putDisk(String id, Response response) {
        Log.i(TAG, "||putDisk" + "\uFF1A" + id);

        DiskLruCache.Editor edit = null;
        try {
            // edit returns null while another edit of the same key is open. The exception that
            // follows is caught and logged.
            edit = diskCache.edit(id);
            OutputStream out = edit.newOutputStream(0);
            response.writeTo(out);
            out.close();
            edit.commit();
        } catch (Exception ex) {
            Log.w(TAG, "", ex);
            if (edit != null) {
                // Aborting throws away the partial write, so the last committed value stays
                // readable.
                edit.abortUnlessCommitted();
            }
        }
    }

    /**
     * Pairs a response with the absolute time in milliseconds after which isFresh reports it
     * stale.
     */
    public static class CacheEntry {

        private long expireAt;
        private Response response;

        public CacheEntry(Response response, long expireAt) {
            this.response = response;
            this.expireAt = expireAt;
        }

        public long getExpireTime() {
            return expireAt;
        }

        public Response getResponse() {
            return response;
        }
    }
}
