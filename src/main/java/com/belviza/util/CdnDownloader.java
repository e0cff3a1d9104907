package com.belviza.util;

import android.content.Context;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.belviza.spider.SpiderUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * downloads one file from the CDN into a target file, unpacking it when it is gzipped;
 * the bytes go to a temporary file in the cache dir first, so the target never holds half a file
 */
public class CdnDownloader {

    private static final String TAG = "CdnDownloader";

    private final Context context;
    private final String url;
    private final File target;
    private boolean gzip;

    public CdnDownloader(Context context, String url, File target) {
        this.context = context;
        this.url = url;
        this.target = target;
    }

    public CdnDownloader setGzip(boolean gzip) {
        this.gzip = gzip;
        return this;
    }

    /**
     * @return whether the target now holds the downloaded file
     */
    public boolean download() {
        // The temp name comes only from the target's file name, so two downloads to targets with
        // the same name share one temp file.
        File temp = new File(context.getCacheDir(), target.getName() + ".download");
        InputStream in = null;
        OutputStream out = null;
        try {
            HttpRequest request = HttpRequest.get(url).connectTimeout(5000).readTimeout(15000);
            if (!request.ok()) {
                Log.w(TAG, "download " + url + " answered " + request.code());
                return false;
            }
            in = gzip ? new GZIPInputStream(request.stream()) : request.stream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Closed and cleared before the rename so all bytes are on disk first, and the finally
            // block does not close the stream twice.
            out.close();
            out = null;
            // The old target is removed first so the rename is not blocked by an existing file.
            if (target.exists()) {
                target.delete();
            }
            return temp.renameTo(target);
        } catch (Exception e) {
            Log.e(TAG, "download " + url, e);
            return false;
        } finally {
            SpiderUtils.closeQuietly(in);
            SpiderUtils.closeQuietly(out);
            // After a good rename the temp no longer exists; on any failure the partial temp is
            // removed here.
            if (temp.exists()) {
                temp.delete();
            }
        }
    }
}
