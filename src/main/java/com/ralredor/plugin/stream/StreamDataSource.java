/*
 * Resolves the playable streams for a channel id from three sources: an in-memory channel map
 * filled by loadChannels from a JSON document, a StreamsCache of earlier server responses, and a
 * signed network request made through StreamUtils. Results reach a StreamListener, which may be
 * called more than once for one id. loadStreamsCachedFirst answers from the cache or the map
 * first, then always starts fetchStreams, whose background result is delivered in onResponse.
 * Network responses that carry streams are written to the cache, and fallbackToCache lets a caller
 * answer from that cache after an error. streamMap is replaced on a background thread and is
 * volatile, so other threads see the new reference.
 */
package com.ralredor.plugin.stream;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralredor.plugin.analytics.stats.play.StreamListMerger;
import com.ralredor.plugin.model.stream.StreamOuterClass.Response;
import com.ralredor.plugin.model.stream.StreamOuterClass.Stream;
import com.ralredor.plugin.model.stream.StreamOuterClass.TimeShift;
import com.ralredor.plugin.task.BackgroundTask;
import com.belviza.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class StreamDataSource {
    private static final String TAG = "StreamDataSource";
    /**
     * onStreams can arrive twice for the same id: once with cached or local data and again with
     * network data.
     */
    public interface StreamListener {
        void onStreams(String streamId, List<Stream> streams, List<TimeShift> timeShifts);
        void onError(String streamId, Exception error);
    }

    private Context context;
    /**
     * Maps a channel id to its locally configured streams. It stays null until loadChannels parses
     * a non-empty channel array.
     */
    private volatile Map<String, List<Stream>> streamMap;
    private StreamsCache cache;

    public StreamDataSource(Context context) {
        this.context = context;
        this.cache = new StreamsCache(context);
    }

    /**
     * Streams from streamMap go first and the response's streams follow. With 2 local and 3
     * fetched streams, the listener gets 5 streams with the local ones first. With no local
     * streams, the response's own list is passed on. Time shifts always come from the response.
     */
    private void deliverStreams(Response response, StreamDataSource.StreamListener listener, String streamId, boolean assumeFresh) {
        if (listener == null) {
            return;
        }
        List<Stream> list = null;
        List<Stream> localStreams = getStreams(streamId);
        if (localStreams != null && !localStreams.isEmpty()) {
            list = new ArrayList<>();
            list.addAll(localStreams);
            list.addAll(response.getData().getStreamsList());
        } else {
            list = response.getData().getStreamsList();
        }
        listener.onStreams(streamId, list, response.getData().getTimeShiftsList());
    }

    /**
     * Cache failures are logged and swallowed, so a good fetch still reaches the listener.
     */
    private void cacheResponse(String streamId, Response response) {
        try {
            cache.put(streamId, response);
        } catch (Exception ex) {
            Log.w(TAG, "", ex);
        }
    }

    /**
     * Returns null both on a cache miss and when the cache throws.
     */
    private Response readCachedResponse(String streamId) {
        Response cached = null;
        try {
            cached = cache.get(streamId);

        } catch (Exception ex) {
            Log.w(TAG, "", ex);
        }
        return cached;
    }

    /**
     * Any exception is reported as false, so a cache error counts as expired.
     */
    private boolean isMemoryNotExpired(String streamId) {
        Log.i(TAG, "memoryNoExpired");
        boolean notExpired = false;
        try {
            notExpired = cache.isFresh(streamId);
        } catch (Exception ex) {
            Log.w(TAG, "", ex);
        }
        return notExpired;
    }

    /**
     * Returns null for an empty id, before loadChannels has set the map, or for an id the map
     * lacks.
     */
    public List<Stream> getStreams(String streamId) {
        return (!TextUtils.isEmpty(streamId) && streamMap != null) ? streamMap.get(streamId) : null;
    }

    /**
     * Returns at once: the download and parse run on a BackgroundTask. Any exception is logged and
     * ends the parse.
     */
    public void loadChannels() {
        new BackgroundTask<Void>() {
            @Override
            protected Void loadInBackground() {
                try {
                    String channelsString = HttpUtil.fetchString("http://172.16.100.253/channels.json", null);
                    if (!TextUtils.isEmpty(channelsString)) {
                        JSONObject jsonObject = new JSONObject(channelsString);
                        if (jsonObject != null) {
                            JSONArray channelArray = jsonObject.getJSONArray("channels");
                            if (channelArray != null && channelArray.length() > 0) {

                                // A new map is created only for a non-empty channel array, so an
                                // empty or unreadable download leaves the previous map in place.
                                streamMap = new ConcurrentHashMap<>();

                                for (int i = 0; i < channelArray.length(); i++) {
                                    JSONObject channelObject = channelArray.getJSONObject(i);
                                    if (channelObject != null) {
                                        // getString and getJSONArray throw when a key is missing.
                                        // That ends the whole parse through the outer catch rather
                                        // than skipping one channel.
                                        String id = channelObject.getString("id");
                                        JSONArray streamsArray = channelObject.getJSONArray("streams");
                                        // Channels with an empty id or no streams are left out of
                                        // the map.
                                        if (!TextUtils.isEmpty(id) && streamsArray != null && streamsArray.length() > 0) {

                                            List<Stream> streams = new ArrayList<>();
                                            for (int j = 0; j < streamsArray.length(); j++) {
                                                JSONObject streamObject = streamsArray.getJSONObject(j);
                                                if (streamObject != null) {
                                                    String url = streamObject.getString("url");
                                                    String definition = streamObject.getString("definition");
                                                    // Entries without a url are dropped. The definition
                                                    // is stored as read.
                                                    if (!TextUtils.isEmpty(url)) {
                                                        Stream stream = Stream.newBuilder()
                                                                .setUrl(url)
                                                                .setDefinition(definition)
                                                                .build();
                                                        streams.add(stream);
                                                    }
                                                }
                                            }

                                            // A repeated channel id replaces the list stored for
                                            // the earlier entry.
                                            streamMap.put(id, streams);
                                        }
                                    }
                                }

                            }
                        }
                    }

                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
                return null;
            }
        }.start();
    }

    /**
     * An empty id is rejected at once through onError. Any other id is fetched in the background.
     */
    public void fetchStreams(final String streamId, final StreamDataSource.StreamListener listener) {

        if (TextUtils.isEmpty(streamId)) {
            if (listener != null) {
                listener.onError(streamId, new Exception("id is null"));
            }
            return;
        }

        new BackgroundTask<Response>() {
            // Set by loadInBackground and read by onResponse to explain a null result.
            private Exception error;
            @Override
            protected Response loadInBackground() {
                Response response = null;
                try {
                    byte[] bytes = StreamUtils.fetchStreamBytes(context, streamId);
                    if (bytes != null) {
                        response = Response.parseFrom(bytes);
                    }

                    // A response counts only if it holds at least one stream. A missing or
                    // streamless body becomes a null result with an error and is not cached.
                    if (response != null && response.getData() != null && response.getData().getStreamsCount() > 0) {
                        cacheResponse(streamId, response);
                    } else {
                        response = null;
                        error = new Exception("response data is null");
                    }

                } catch (Exception ex) {
                    Log.e(TAG, "error:", ex);
                    error = ex;
                }
                return response;
            }

            @Override
            protected void onResponse(Response response) {

                // Null means the fetch failed or returned no streams; error holds which.
                if (response == null) {
                    if  (listener != null) {
                        listener.onError(streamId, error);
                    }

                } else {
                    // Local channel streams are placed ahead of the fetched ones.
                    deliverStreams(response, listener, streamId, false);
                }
            }

        }.start();
    }

    /**
     * Does nothing for an empty id or a null listener. Otherwise it answers from a cached response
     * that has at least one stream, combined with the local streams through StreamListMerger, or
     * passes the given error to onError.
     */
    public void fallbackToCache(String streamId, StreamDataSource.StreamListener listener, Exception error) {
        if (TextUtils.isEmpty(streamId)) {
            return;
        }
        if (listener == null) {
            return;
        }
        Response cachedResponse = readCachedResponse(streamId);
        if (cachedResponse != null && cachedResponse.getData() != null && cachedResponse.getData().getStreamsList() != null && !cachedResponse.getData().getStreamsList().isEmpty()) {
            Log.i(TAG, "cache");
            listener.onStreams(
                    streamId,
                    StreamListMerger.mergeStreams(cachedResponse.getData().getStreamsList(), getStreams(streamId), streamId),
                    cachedResponse.getData().getTimeShiftsList());

        } else {
            listener.onError(streamId, error);
        }
    }

    public void loadStreamsCachedFirst(final String streamId,final StreamDataSource.StreamListener listener) {
        if (TextUtils.isEmpty(streamId)) {
            if (listener != null) {
                listener.onError(streamId, new Exception("id is null"));
            }
            return;
        }

        // With a null listener nothing happens, not even the network fetch.
        if (listener != null) {
            // Serve the cached response first, else the locally loaded streams
            Response firstReadableCached = readCachedResponse(streamId);
            // Freshness is not checked here, so an expired cached response is still delivered
            // before the network result.
            if (firstReadableCached != null) {
                Log.i(TAG, "cache");
                deliverStreams(firstReadableCached, listener, streamId, true);

            } else {
                List<Stream> localStreams = getStreams(streamId);
                if (localStreams != null && localStreams.size() > 0) {
                    List<Stream> list = new ArrayList<Stream>();
                    list.addAll(localStreams);
                    // Passes null time shifts, unlike deliverStreams, so listeners must accept
                    // null there.
                    listener.onStreams(streamId, list, null);
                }
            }

            // Always refresh from the network as well
            fetchStreams(streamId, listener);
        }
    }

    /**
     * An empty id returns silently. The listener must be non-null whenever the id has local
     * streams.
     */
    public void loadLocalStreams(String streamId, StreamDataSource.StreamListener listener) {
        if (TextUtils.isEmpty(streamId)) {
            return;
        }
        List<Stream> local = getStreams(streamId);
        if (local != null && local.size() > 0) {
            List<Stream> list = new ArrayList<Stream>();
            list.addAll(local);
            listener.onStreams(streamId, list, null);
        }
    }
}
