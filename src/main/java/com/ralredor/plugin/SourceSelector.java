package com.ralredor.plugin;

import android.content.Context;
import android.content.Intent;

import com.ralredor.plugin.model.stream.StreamOuterClass;
import com.ralredor.plugin.stream.StreamUtils;

import java.util.List;

/**
 * Picks the tvbus (P2P) stream of a channel's list, tried first when the playing source fails.
 * It is only used when the host app holds the P2P service.
 */
public class SourceSelector {
    private static final String P2P_SERVICE_CLASS = "com.ralredor.p2p.P2PService";

    /**
     * -1 and null while the list holds no tvbus stream.
     */
    private int selectedIndex = -1;
    private StreamOuterClass.Stream selectedStream;

    public static boolean isEnabled(Context context) {
        Intent intent = new Intent();
        // Only a service declared in this app's own package counts; resolveService gives null when
        // none is declared.
        intent.setClassName(context.getPackageName(), P2P_SERVICE_CLASS);
        return context.getPackageManager().resolveService(intent, 0) != null;
    }

    public void record(List<StreamOuterClass.Stream> streams, Context context) {
        // Reset first, so no stream from an earlier list stays selected.
        selectedIndex = -1;
        selectedStream = null;
        for (int i = 0; i < streams.size(); i++) {
            StreamOuterClass.Stream stream = streams.get(i);
            // null entries are skipped; the first tvbus stream of the list wins.
            if (stream != null && StreamUtils.isTvBusUrl(stream.getUrl())) {
                selectedIndex = i;
                selectedStream = stream;
                return;
            }
        }
    }

    public boolean isPreferred(String url) {
        // Exact string comparison; a url that differs in any character is not preferred.
        return selectedStream != null && selectedStream.getUrl().equals(url);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public StreamOuterClass.Stream getSelectedStream() {
        return selectedStream;
    }
}
