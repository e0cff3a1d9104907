package com.belviza.streamcheck;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches a play address for StreamProber: the answer's "code" and "body",
 * or, when the request fails, the failure message as "code".
 */
public class UrlFetcher {
    /**
     * Applies to the connect and to each read on its own, so a slow body can take longer than 5 s
     * in total.
     */
    private static final int TIMEOUT_MS = 5000;
    // a live stream never ends: only its head is read
    private static final int MAX_BODY_BYTES = 256 * 1024;

    /**
     * No extra headers are sent.
     */
    public static HashMap<String, String> fetch(String url) {
        return fetchWithHeaders(url, new HashMap<String, String>());
    }

    public static HashMap<String, String> fetchWithHeaders(String url, Map<String, ?> headers) {
        // Failures land in the map rather than being thrown; "body" is present only on success.
        HashMap<String, String> result = new HashMap<>();
        try {
            HttpRequest request = HttpRequest.get(url)
                    .connectTimeout(TIMEOUT_MS)
                    .readTimeout(TIMEOUT_MS);
            for (Map.Entry<String, ?> header : headers.entrySet()) {
                // Values are turned into text with String.valueOf, so a null value is sent as
                // "null".
                request.header(header.getKey(), String.valueOf(header.getValue()));
            }
            // code() sends the request, so every header has to be set before this line.
            result.put("code", String.valueOf(request.code()));
            result.put("body", readHead(request));
        } catch (HttpRequest.HttpRequestException e) {
            // The library wraps an IOException; the cause's message, such as a timeout, becomes
            // the code.
            result.put("code", e.getCause().getMessage());
        } catch (IOException e) {
            result.put("code", e.getMessage());
        }
        return result;
    }

    private static String readHead(HttpRequest request) throws IOException {
        InputStream in = request.stream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Size is checked before each read, so up to 8191 bytes past 262144 may be kept: at
            // most 270335 bytes.
            while (out.size() < MAX_BODY_BYTES && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            String charset = request.charset();
            // Falls back to UTF-8 when the response names no charset.
            return out.toString(charset != null ? charset : "UTF-8");
        } finally {
            // Closing and disconnecting drops the rest of a stream that never ends.
            in.close();
            request.disconnect();
        }
    }
}
