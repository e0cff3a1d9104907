package com.ralredor.plugin.task;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a worker thread and hands its result to onResponse on the main looper.
 */
public abstract class BackgroundTask<T> {
    private static final String TAG = "BackgroundTask";

    /**
     * Shared by every task. A cached pool runs tasks in parallel and reuses idle threads.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected T loadInBackground() {
        return null;
    }

    protected T doInBackground() {
        return loadInBackground();
    }

    protected void onResponse(T result) {
    }

    public void start() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                try {
                    result = doInBackground();
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
                final T response = result;
                // onResponse always runs on the main thread, even when the work failed.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResponse(response);
                    }
                });
            }
        });
    }
}
