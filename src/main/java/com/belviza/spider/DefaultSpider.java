package com.belviza.spider;

import com.belviza.spider.source.BaseLiveSpider;

/**
 * 按 SourceInfo 中的直播地址格式抓取的默认 spider
 */
public class DefaultSpider extends BaseLiveSpider {

    /**
     * Only the source's live url format is kept; its key is not used.
     */
    public DefaultSpider(SourceInfo sourceInfo) {
        super(sourceInfo.getLiveUrlFormat());
    }

}
