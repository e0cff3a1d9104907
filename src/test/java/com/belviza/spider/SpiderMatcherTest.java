package com.belviza.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.belviza.spider.source.HttpSpider;
import com.belviza.spider.source.HljtvSource;
import com.belviza.spider.source.JxntvSpider;
import com.belviza.spider.source.JxtvSource;
import com.belviza.spider.source.MultiSourceProvider;
import com.belviza.spider.source.MyntvSpider;
import com.belviza.spider.source.PandaSpider;
import com.belviza.spider.source.PluginProxySource;
import com.belviza.spider.source.RelativePlaylistSource;
import com.belviza.spider.source.YntvAppSource;
import com.belviza.spider.source.YntvCdnSource;
import com.belviza.spider.source.CntvSpider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpiderMatcherTest {

    @Test
    public void schemeChoosesItsSpider() {
        // Schemes that contain another (webhljtv and hljtv, jxntv2 and jxntv, yntv2 and yntv) each
        // map to their own class. Surrounding spaces are ignored.
        Object[][] cases = {
                {" pandatv://cctv1 ", PandaSpider.class},
                {"webhljtv://hljws", RelativePlaylistSource.class},
                {"hljtv://hljws", HljtvSource.class},
                {"jxntv2://jxws", JxtvSource.class},
                {"jxntv://jxws", JxntvSpider.class},
                {"yntv2://ynws", YntvCdnSource.class},
                {"yntv://ynws", YntvAppSource.class},
                {"myntv://ws", MyntvSpider.class},
                {"shaoxing://news", MultiSourceProvider.class},
                {"plugin://42", PluginProxySource.class},
                {"http://origin.tv.example/live/a.m3u8", HttpSpider.class},
        };
        for (Object[] c : cases) {
            assertEquals((String) c[0], c[1], SpiderMatcher.getSpider((String) c[0]).getClass());
        }
        // cached spiders are created once
        assertSame(SpiderMatcher.getSpider("cntv://cctv1"), SpiderMatcher.getSpider("cntv://cctv2"));
        assertEquals(CntvSpider.class, SpiderMatcher.getSpider("cntv://cctv1").getClass());

        // An unsupported scheme and an empty string give null, not an exception.
        assertNull(SpiderMatcher.getSpider("ftp://origin.tv.example/a.ts"));
        assertNull(SpiderMatcher.getSpider(""));
    }
}
