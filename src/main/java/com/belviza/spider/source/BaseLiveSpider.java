package com.belviza.spider.source;

import android.content.Context;

import com.belviza.spider.Spider;
import com.belviza.util.StringUtils;

/**
 * base live spider: the channel id is what follows "scheme://",
 * and a simple source formats it into its station's live url
 */
public abstract class BaseLiveSpider implements Spider {

    private final String liveUrlFormat;

    protected BaseLiveSpider() {
        this(null);
    }

    protected BaseLiveSpider(String liveUrlFormat) {
        this.liveUrlFormat = liveUrlFormat;
    }

    protected String getScheme(String link) {
        String source = link.trim();
        return source.substring(0, source.indexOf("://"));
    }

    protected String getChannelId(String link) {
        String source = link.trim();
        return source.substring(source.indexOf("://") + 3);
    }

    @Override
    public String crawl(Context context, String link) {
        String id = getChannelId(link);
        if (StringUtils.isBlank(id)) {
            return "";
        }
        return String.format(liveUrlFormat, id);
    }

}
