package com.belviza.util;

import android.util.Log;

import java.security.MessageDigest;

public class Md5Util {

    private static final String TAG = "Md5Util";

    private Md5Util() {
    }

    /**
     * lower-case hex MD5 of the text's UTF-8 bytes, "" when it cannot be computed
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // UTF-8 bytes make the hash the same on every device; the result is always 32 hex
            // digits. A null text throws inside the try, so it also gives "".
            return HexEncoder.encode(digest.digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            Log.e(TAG, "md5", e);
        }
        return "";
    }
}
