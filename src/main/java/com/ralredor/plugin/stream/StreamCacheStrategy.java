/*
 * Chooses how a channel's stream list is fetched from StreamDataSource: network only, cache first,
 * or a local list followed by a network fetch. On the local-then-network path, the network result
 * passes through one shared internal listener. That listener filters by the most recent channel id
 * and, on error, hands the request to the data source's cache fallback. The type of the last load
 * with a non-empty id is kept in a static field shared by all instances.
 */
package com.ralredor.plugin.stream;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralredor.plugin.model.stream.StreamOuterClass;
import com.ralredor.plugin.stream.StreamDataSource.StreamListener;

import java.util.List;

public class StreamCacheStrategy {
    private static final String TAG = "StreamCacheStrategy";

    public final static int TYPE_NETWORK = 1;
    public final static int TYPE_CACHE_FIRST = 2;
    public final static int TYPE_LOCAL_THEN_NETWORK = 3;

    /**
     * Readable through getCacheType.
     */
    private static int cacheType = TYPE_LOCAL_THEN_NETWORK;

    private Context context;
    private StreamDataSource dataSource;

    /**
     * channelId, listener and listenerType are set only in the last branch of load, and the
     * internal listener reads them when a callback arrives. A newer load of that kind therefore
     * redirects an earlier in-flight result to the new listener, or filters it out if the ids
     * differ.
     */
    private StreamListener internalListener;
    private StreamListener listener;
    private String channelId;
    private int listenerType;

    public StreamCacheStrategy(Context context) {
        this.context = context;
        dataSource = new StreamDataSource(context);
        dataSource.loadChannels();
    }

    public static int getCacheType() {
        return cacheType;
    }

    private void initListener() {
        if (internalListener == null) {
            internalListener = new StreamListener() {
                @Override
                public void onError(String id, Exception throwable) {
                    if (TextUtils.isEmpty(channelId) || channelId.equals(id)) {
                        // For a type other than 1 to 3, the error is forwarded unchanged.
                        if (listenerType == TYPE_LOCAL_THEN_NETWORK) {
                            dataSource.fallbackToCache(id, listener, throwable);
                        } else {
                            listener.onError(id, throwable);
                        }
                    }
                }

                @Override
                public void onStreams(String id, List<StreamOuterClass.Stream> streams, List<StreamOuterClass.TimeShift> timeShifts) {
                    if (TextUtils.isEmpty(channelId) || channelId.equals(id)) {
                        if (listener != null) {
                            listener.onStreams(id, streams, timeShifts);
                        }
                    }
                }
            };
        }
    }

    public List<StreamOuterClass.Stream> getStreams(String channelId) {
        if (dataSource != null) {
            return dataSource.getStreams(channelId);
        }

        return null;
    }

    /**
     * An empty id is ignored. Types 1 and 2 delegate straight to the data source with the caller's
     * listener and no channel filter. Any other type stores the request state.
     */
    public void load(String id, StreamListener listener, int type) {
        Log.i(TAG, "cacheType:" + type);
        if (!TextUtils.isEmpty(id)) {
            cacheType = type;

            if (type == TYPE_NETWORK) {
                dataSource.fetchStreams(id, listener);
            } else if (type == TYPE_CACHE_FIRST) {
                dataSource.loadStreamsCachedFirst(id, listener);
            } else {
                this.channelId = id;
                this.listener = listener;
                this.listenerType = type;
                initListener();

                // cacheType equals type here, so only TYPE_LOCAL_THEN_NETWORK starts any load. The
                // local list goes directly to the caller, while the network result goes through
                // internalListener.
                if (cacheType == TYPE_LOCAL_THEN_NETWORK) {
                    dataSource.loadLocalStreams(id, listener);
                    dataSource.fetchStreams(id, internalListener);
                }
            }
        }
    }
}
