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

    public void onPlayReport(String channelList, int reportTyoe, int channelNum, int decoderType) {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onProgress(int pos) {
    }

    public void onSourceChanged(String url) {
    }

    public void onStateChanged(int state) {
    }

    public void onErrorCode(int errorCode) {
    }

    public void onSwitchReport(String sourceName,String decoderType,String sourceUrl,String reason, int errorCode) {
    }

    protected void accumulateDuration(long now, DurationTimer timer) {
        if (timer != null && timer.startTime > 0) {
            timer.totalDuration += now - timer.startTime;
            timer.startTime = -1;
        }
    }

    public void setSources(List<SourceItem> sources) {
        this.sourceList = sources;
    }

    public int findSourceIndex(String sourceName) {
        int index = -1;
        if (sourceList != null && sourceList.size() > 0 && !TextUtils.isEmpty(sourceName)) {
            for (int i = 0; i < sourceList.size(); i++) {
                SourceItem sourceItem = sourceList.get(i);
                if (sourceItem != null && !TextUtils.isEmpty(sourceItem.getName()) && sourceName.equals(sourceItem.getName())) {
                    index = i + 1;
                    break;
                }
            }
        }
        return index;
    }
}
