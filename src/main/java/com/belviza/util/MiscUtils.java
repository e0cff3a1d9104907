package com.belviza.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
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
        InputStream in = MiscUtils.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "read " + name, e);
        } finally {
            try {
                in.close();
            } catch (IOException ignore) {
            }
        }
        return "";
    }
}
