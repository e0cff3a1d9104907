/*
 * Holds a source list split into primary, backup, cached and failed groups, each exposed as a
 * getter and setter pair. The setters store the list reference they are given, so later changes to
 * that list show through the getters. Any group not yet set reads as null.
 */
package com.ralredor.plugin.analytics.stats.source;

import java.util.List;

/**
 * 分组后的源列表数据
 *
 */


public class SourceGroups {
    // 各种源 name:url
    private List<SourceItem> primarySources;
    private List<SourceItem> backupSources;
    private List<SourceItem> cachedSources;
    private List<SourceItem> failedSources;

    public List<SourceItem> getPrimarySources() {
        return primarySources;
    }

    public void setPrimarySources(List<SourceItem> primarySources) {
        this.primarySources = primarySources;
    }

    public List<SourceItem> getBackupSources() {
        return backupSources;
    }

    public void setBackupSources(List<SourceItem> backupSources) {
        this.backupSources = backupSources;
    }

    public List<SourceItem> getCachedSources() {
        return cachedSources;
    }

    public void setCachedSources(List<SourceItem> cachedSources) {
        this.cachedSources = cachedSources;
    }

    public List<SourceItem> getFailedSources() {
        return failedSources;
    }

    public void setFailedSources(List<SourceItem> failedSources) {
        this.failedSources = failedSources;
    }
}
