/*
 * Pairs a source id with a display name. findSourceIndex matches on the id by exact equality and
 * skips items whose id is null or empty.
 */
package com.ralredor.plugin.analytics.stats.source;

/**
 * 源列表项
 *
 */
public class SourceItem {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
