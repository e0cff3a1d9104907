// Stand-in for Alibaba's security SDK (com.alibaba.wireless.security.jaq.SecuritySign), which the host
// app ships with its own app key: initParam sets it up, getSign signs a gslb
// request. Here the app key is the fixed APP_SECRET, and the sign is
//   lower-case hex MD5 of the UTF-8 bytes of
//   channelId + "&" + isp + "&" + region + "&" + uuid + "&" + timestamp + "&" + APP_SECRET
// (timestamp in seconds, as decimal), and the stand-in gslb server checks it with the same computation.
package com.alibaba.wireless.security.jaq;

import android.content.Context;
import android.util.Log;

import java.security.MessageDigest;

public class SecuritySign {

    private static final String TAG = "SecuritySign";

    public static final String APP_SECRET = "tvapp-standin-secret";

    private SecuritySign() {
    }

    public static void initParam(Context context) {
        // the real SDK reads the app key from the host's secured image here; the stand-in's key is fixed
        Log.i(TAG, "initParam " + context.getPackageName());
    }

    /**
     * the sign of a gslb request (see the top of this file)
     */
    public static String getSign(String channelId, String isp, String region, String uuid, long timestamp) {
        String text = channelId + "&" + isp + "&" + region + "&" + uuid + "&" + timestamp + "&" + APP_SECRET;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            Log.e(TAG, "getSign", e);
        }
        return "";
    }
}
