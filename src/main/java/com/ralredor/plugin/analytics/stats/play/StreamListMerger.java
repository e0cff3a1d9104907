/*
 * Combines stream lists for playback statistics. mergeStreams builds a fresh list with the
 * existing streams first, then the new ones. The lookups always return null.
 */
package com.ralredor.plugin.analytics.stats.play;

import com.ralredor.plugin.model.stream.StreamOuterClass;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 流列表合并器
 *
 */
public class StreamListMerger {

    private static Map<Integer, String[]> codeCache;
    private static String[] pendingKeys = null;
    private static StreamOuterClass.Stream previousStream;
    private static StreamOuterClass.Stream currentStream;

    public static StreamOuterClass.Stream findStream(String key) {
        return null;
    }

    public static StreamOuterClass.Stream findStreamByKey(String key) {
        return null;
    }

    public static List<StreamOuterClass.Stream> mergeStreams(
            List<StreamOuterClass.Stream> newStreams,
            List<StreamOuterClass.Stream> existingStreams,
            String key) {
        // 组合列表
        List<StreamOuterClass.Stream> result = new ArrayList<>();

        // 添加现有的流
        if (existingStreams != null && !existingStreams.isEmpty()) {
            // Existing entries keep their positions: existing [A, B] with new [C] gives [A, B, C].
            // Null or empty inputs are skipped, so two nulls give an empty list, never null.
            result.addAll(existingStreams);
        }

        // 添加新的流
        if (newStreams != null && !newStreams.isEmpty()) {
            result.addAll(newStreams);
        }

        return result;
    }

    private static void clearCache() {
    }
}
