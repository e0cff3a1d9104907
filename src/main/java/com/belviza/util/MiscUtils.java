package com.belviza.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class MiscUtils {

    private static final String TAG = "MiscUtils";

    private MiscUtils() {
    }

    public static void logError(Throwable e) {
        Log.e(TAG, "", e);
    }

    /**
     * text (UTF-8) of a file packed with the plug-in, "" when it is not there
     */
    public static String readFile(String name) {
        // The name is resolved by the plug-in's own class loader, as a resource path without a
        // leading slash.
        InputStream in = MiscUtils.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            return "";
        }
        try {
            // readText closes the stream, on error too.
            return FileUtils.readText(in);
        } catch (IOException e) {
            Log.e(TAG, "read " + name, e);
        }
        return "";
    }
}
