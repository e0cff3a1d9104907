/*
 * Base for statistics collectors. Its lifecycle and playback callbacks do nothing here, for
 * subclasses to override. It holds the context, source list and executor for them, and offers two
 * helpers: one adds elapsed time into a DurationTimer, the other finds a source's 1-based position
 * by id.
 */
package com.ralredor.plugin.analytics.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralredor.plugin.analytics.stats.source.SourceItem;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 统计数据收集基类
 *
 */
public class BaseStatsCollector {

    protected Context context;
    // 源列表
    protected List<SourceItem> sourceList;
    // 线程池
    protected ExecutorService executor;

    public Context getContext() {
        return context;
    }

    public void onStart() {
    }

    public void onStreamLoad(String streamUrl, int streamIndex, int cycleCount, int retryCount) {
    }

    public void onStop() {
    }

    public void onBufferingStart() {
    }

    public void onBufferingEnd() {
    }

    public void onProgress(int pos) {
    }

    public void onDecoderSelected(String decoder) {
    }

    public void setReason(int reason) {
    }

    public void onErrorCode(int reason) {
    }

    public void setChannelInfo(String channelId, String channelNum, String channelArea, String categoryType, int reason) {
    }

    /**
     * Adds the time since timer.startTime to totalDuration, then sets startTime back to -1, so a
     * second call before the timer restarts adds nothing. Example: start 1000, now 4000 adds 3000.
     * A null timer, or a start of 0 or below, is ignored.
     */
    protected void accumulateDuration(long now, DurationTimer timer) {
        if (timer != null && timer.startTime > 0) {
            timer.totalDuration += now - timer.startTime;
            timer.startTime = -1;
        }
    }

    public void setSources(List<SourceItem> sources) {
        this.sourceList = sources;
    }

    /**
     * Returns the 1-based position of the first source whose id equals id; for example, a match at
     * list index 0 gives 1. Returns -1 when nothing matches, when the list is null or empty, or
     * when id is empty.
     */
    public int findSourceIndex(String id) {
        int index = -1;
        if (sourceList != null && sourceList.size() > 0 && !TextUtils.isEmpty(id)) {
            for (int i = 0; i < sourceList.size(); i++) {
                SourceItem sourceItem = sourceList.get(i);
                if (sourceItem != null && !TextUtils.isEmpty(sourceItem.getId()) && id.equals(sourceItem.getId())) {
                    index = i + 1;
                    break;
                }
            }
        }
        return index;
    }
}
