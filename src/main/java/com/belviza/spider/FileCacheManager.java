package com.belviza.spider;

import android.content.Context;
import android.util.Log;

import com.belviza.util.FileUtils;

import java.io.File;

/**
 * removes what older versions left on disk: the cde cache and the downloaded .so libraries
 */
public class FileCacheManager {

    private static final String TAG = "FileCacheManager";

    private FileCacheManager() {
    }

    /**
     * deletes the cde cache directory and everything in it
     */
    public static void clearCdeCache(Context context) {
        // getDir creates the directory if it is absent, so an empty one may be made here only to
        // be deleted.
        File cdeCache = context.getDir("cde_cache", Context.MODE_PRIVATE);
        FileUtils.deleteFile(cdeCache);
        Log.i(TAG, "deleted " + cdeCache);
    }

    /**
     * deletes the downloaded .so libraries (and their .temp / .upgrade copies) in the data dir
     */
    public static void clearSoLibraries(Context context) {
        File dataDir = context.getDir("datas", Context.MODE_PRIVATE);
        File[] files = dataDir.listFiles();
        // listFiles gives null when the path is not a directory or cannot be read, and then there
        // is nothing to delete.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // The check is contains, not endsWith, so "x.so.temp" and "x.so.upgrade" match too, as
            // does any name with ".so" anywhere in it.
            if (file.getName().contains(".so")) {
                FileUtils.deleteFile(file);
                Log.i(TAG, "deleted " + file);
            }
        }
    }
}
