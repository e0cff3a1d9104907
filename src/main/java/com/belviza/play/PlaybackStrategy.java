/*
 * Decides whether stream playback should use a hardware decoder, judged from the device brand and
 * model, the first non-Google AVC decoder the platform lists, and the stream URL. decoderType
 * classifies a URL by its protocol and substrings. mediaCodecCompat runs the device check once per
 * process and caches it in a static field, then checks the URL against a cached decoder name. Both
 * caches are static and filled on first use.
 */
package com.belviza.play;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.belviza.util.StringUtils;

public class PlaybackStrategy {
    private static final String TAG = "PlaybackStrategy";
    private static final int FLAG_UNSET = -1;
    private static final int FLAG_OFF = 0;
    private static final int FLAG_ON = 1;
    /**
     * Stays FLAG_UNSET until the first mediaCodecCompat call; isModelCompatible only returns
     * FLAG_ON or FLAG_OFF, so the check runs only once.
     */
    private static int cachedCompatFlag = FLAG_UNSET;
    /**
     * An empty value means either "not yet looked up" or "none found", so when no decoder exists
     * the lookup repeats on every call.
     */
    private static String cachedAvcDecoderName = "";

    private static int isModelCompatible() {
        String avcDecoderName = findAvcDecoderName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !TextUtils.isEmpty(avcDecoderName)) {
            // An empty model counts as compatible; otherwise one exact model name and two model
            // substrings turn hardware decoding off.
            return (TextUtils.isEmpty(Build.MODEL) || !(Build.MODEL.equals("MiBOX_mini") || Build.MODEL.contains("M330") || Build.MODEL.contains("INPHIC_H3"))) ? FLAG_ON : FLAG_OFF;
        }
        return FLAG_OFF;
    }

    private static int isCodecCompatibleForUrl(String url) {
        if (TextUtils.isEmpty(cachedAvcDecoderName)) {
            cachedAvcDecoderName = findAvcDecoderName();
        }
        // Only one decoder name, compared case-insensitively, combined with one URL substring
        // yields FLAG_OFF; every other pairing, including an empty decoder name, yields FLAG_ON.
        return (cachedAvcDecoderName.equalsIgnoreCase("omx.mtk.video.decoder.avc") && url.contains("huajiao")) ? FLAG_OFF : FLAG_ON;
    }

    // Name of the first non-Google AVC decoder, or an empty string if none is found.
    private static String findAvcDecoderName() {
        // API 21+ lists codecs through a MediaCodecList instance, API 16–20 uses the static
        // accessors, and anything older has no MediaCodec list at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
                int selectedIndex = -1;
                boolean isFound = false;
                int length = codecInfos.length;
                for (int i = 0; i < length; i++) {
                    MediaCodecInfo mediaCodecInfo = codecInfos[i];
                    if (!mediaCodecInfo.isEncoder() && !mediaCodecInfo.getName().startsWith("OMX.google.")) {
                        for (String supportedType : mediaCodecInfo.getSupportedTypes()) {
                            if (supportedType.equals("video/avc")) {
                                selectedIndex = i;
                                isFound = true;
                                break;
                            }
                        }
                        // The inner break only leaves the supported-types loop, so this second
                        // break keeps the first matching codec instead of the last.
                        if (isFound) {
                            break;
                        }
                    }
                }
                return isFound ? codecInfos[selectedIndex].getName() : "";
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "", e);
                try {
                    // The fallback asks for any decoder of a 1280x720 AVC format and rejects it if
                    // it is a Google software codec.
                    String decoderName = new MediaCodecList(MediaCodecList.ALL_CODECS).findDecoderForFormat(MediaFormat.createVideoFormat("video/avc", 1280, 720));
                    if (decoderName == null) {
                        return "";
                    }
                    return decoderName.startsWith("OMX.google.") ? "" : decoderName;
                } catch (Exception fallbackError) {
                    Log.e(TAG, "", fallbackError);
                    return "";
                }
            } catch (NoClassDefFoundError e) {
                Log.e(TAG, "", e);
                return "";
            } catch (Exception e) {
                Log.e(TAG, "", e);
                return "";
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return "";
        } else {
            try {
                int selectedIndex = -1;
                boolean isFound = false;
                int codecCount = MediaCodecList.getCodecCount();
                for (int i = 0; i < codecCount; i++) {
                    MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                    if (!codecInfo.isEncoder() && !codecInfo.getName().startsWith("OMX.google.")) {
                        for (String supportedType : codecInfo.getSupportedTypes()) {
                            if (supportedType.equals("video/avc")) {
                                selectedIndex = i;
                                isFound = true;
                                break;
                            }
                        }
                        if (isFound) {
                            break;
                        }
                    }
                }
                return isFound ? MediaCodecList.getCodecInfoAt(selectedIndex).getName() : "";
            } catch (NoClassDefFoundError e) {
                Log.e(TAG, "", e);
                return "";
            } catch (Exception e) {
                Log.e(TAG, "", e);
                return "";
            }
        }
    }

    public static int decoderType(String url) {
        // The brand check runs before the URL is looked at, so this brand always gets FLAG_OFF.
        if ("Huawei".equals(Build.BRAND)) {
            return FLAG_OFF;
        }
        if (StringUtils.isEmpty(url) || (!url.startsWith("rtmp://") && !url.startsWith("rtsp://") && (!url.contains("flv") || url.contains("m3u8")) && !url.contains("p2p_id") && !url.contains("Apple") && !url.contains("http://cache.ott.bestlive.itv.cmvideo.cn") && !url.contains("http://live.chinanetcenter.itv.cmvideo.cn") && !url.contains("jsll.cctv4g.com") && !url.contains("aishang") && !url.contains("qdtv"))) {
            return FLAG_UNSET;
        }
        return FLAG_ON;
    }

    /**
     * Returns only FLAG_ON or FLAG_OFF; a device that fails the model check gets FLAG_OFF without
     * the URL being examined.
     */
    public static int mediaCodecCompat(String url) {
        if (cachedCompatFlag == FLAG_UNSET) {
            cachedCompatFlag = isModelCompatible();
        }
        if (cachedCompatFlag == FLAG_OFF) {
            return FLAG_OFF;
        }
        return isCodecCompatibleForUrl(url);
    }
}
