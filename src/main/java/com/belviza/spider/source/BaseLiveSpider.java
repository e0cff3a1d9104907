package com.belviza.spider.source;

import android.content.Context;

import com.belviza.spider.Spider;
import com.belviza.util.StringUtils;

/**
 * base live spider: the channel id is what follows "scheme://",
 * and a simple source formats it (and the scheme, as %2$s) into its station's live url
 */
public abstract class BaseLiveSpider implements Spider {

    private final String liveUrlFormat;

    protected BaseLiveSpider() {
        this(null);
    }

    protected BaseLiveSpider(String liveUrlFormat) {
        this.liveUrlFormat = liveUrlFormat;
    }

    protected String getChannelId(String link) {
        String source = link.trim();
        // The link must contain "://". Surrounding whitespace is trimmed before the id is cut out.
        return source.substring(source.indexOf("://") + 3);
    }

    @Override
    public String crawl(Context context, String link) {
        String id = getChannelId(link);
        if (StringUtils.isBlank(id)) {
            return "";
        }
        String source = link.trim();
        return String.format(liveUrlFormat, id, source.substring(0, source.indexOf("://")));
    }

}
