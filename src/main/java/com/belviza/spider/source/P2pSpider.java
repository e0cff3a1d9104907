package com.belviza.spider.source;

import android.content.Context;

import com.ralredor.p2p.P2PManager;

/**
 * p2p spider
 */
public class P2pSpider extends BaseLiveSpider{

    public P2pSpider() {
    }

    @Override
    public String crawl(Context context, String link) {
        return P2PManager.getInstance().crawl(link);
    }

}
