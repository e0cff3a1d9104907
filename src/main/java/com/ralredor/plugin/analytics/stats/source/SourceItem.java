package com.ralredor.plugin.analytics.stats.source;

/**
 * 源列表项
 *
 */
public class SourceItem {

    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
