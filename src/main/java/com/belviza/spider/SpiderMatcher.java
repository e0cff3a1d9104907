/*
 * Maps a source URL string to a Spider instance by testing the trimmed URL against a fixed,
 * ordered chain of scheme prefixes and substrings, where the first test that matches decides the
 * class. Some branches return a shared instance held in a static map keyed by class name and built
 * by reflection; the other branches build a fresh object on every call. The same map also holds
 * spiders built from a SourceInfo and keyed by its key, so both kinds of key share one namespace.
 * A URL that is null, empty or matches no test yields null.
 */
package com.belviza.spider;

import android.util.Base64;
import android.util.Log;

import com.belviza.util.StringUtils;
import com.belviza.spider.source.loop.BbloopSpider;
import com.belviza.spider.source.loop.DyloopSpider;
import com.belviza.spider.source.loop.HyloopSpider;
import com.belviza.spider.source.loop.MgtvlbSpider;
import com.belviza.spider.source.AhtvSource;
import com.belviza.spider.source.BaojiSpider;
import com.belviza.spider.source.BdtvSpider;
import com.belviza.spider.source.CbgLiveProvider;
import com.belviza.spider.source.CbgsjtvSpider;
import com.belviza.spider.source.CditvProvider;
import com.belviza.spider.source.CntvSpider;
import com.belviza.spider.source.LnbdSpider;
import com.belviza.spider.source.RelativePlaylistSource;
import com.belviza.spider.source.HljtvSource;
import com.belviza.spider.source.HntvSource;
import com.belviza.spider.source.CjyunSource;
import com.belviza.spider.source.HztvSpider;
import com.belviza.spider.source.RifestoneSource;
import com.belviza.spider.source.IptvSource;
import com.belviza.spider.source.JjntvSource;
import com.belviza.spider.source.JlntvSource;
import com.belviza.spider.source.JmtvSource;
import com.belviza.spider.source.JxtvSource;
import com.belviza.spider.source.JxntvSpider;
import com.belviza.spider.source.KszSpider;
import com.belviza.spider.source.KmtvSpider;
import com.belviza.spider.source.LotusSpider;
import com.belviza.spider.source.MeizhouSpider;
import com.belviza.spider.source.MgtvSpider;
import com.belviza.spider.source.Migu3Spider;
import com.belviza.spider.source.Migu4Spider;
import com.belviza.spider.source.Migu5Spider;
import com.belviza.spider.source.MiguwebSpider;
import com.belviza.spider.source.MstvSpider;
import com.belviza.spider.source.MuduSpider;
import com.belviza.spider.source.MyntvSpider;
import com.belviza.spider.source.NbtvSpider;
import com.belviza.spider.source.NctvSpider;
import com.belviza.spider.source.NntvSpider;
import com.belviza.spider.source.NttvSpider;
import com.belviza.spider.source.NxtvSpider;
import com.belviza.spider.source.P2pSpider;
import com.belviza.spider.source.PptvSpider;
import com.belviza.spider.source.PandaSpider;
import com.belviza.spider.source.QqSpider;
import com.belviza.spider.source.QingdaoSpider;
import com.belviza.spider.source.QingkSpider;
import com.belviza.spider.source.GsqytvSpider;
import com.belviza.spider.source.CutvSpider;
import com.belviza.spider.source.QztvSpider;
import com.belviza.spider.source.RizhaoSource;
import com.belviza.spider.source.PluginProxySource;
import com.belviza.spider.source.SctvSource;
import com.belviza.spider.source.GrtnSource;
import com.belviza.spider.source.SyiptvSource;
import com.belviza.spider.source.SetvSource;
import com.belviza.spider.source.SjzntvSource;
import com.belviza.spider.source.SnrtvSource;
import com.belviza.spider.source.SobeycloudSource;
import com.belviza.spider.source.StarsSpider;
import com.belviza.spider.source.SxrtvSpider;
import com.belviza.spider.source.SztvSpider;
import com.belviza.spider.source.ThreegtvSpider;
import com.belviza.spider.source.TianjinSpider;
import com.belviza.spider.source.UvideoSpider;
import com.belviza.spider.source.WunewSpider;
import com.belviza.spider.source.WasuSpider;
import com.belviza.spider.source.WhtvSpider;
import com.belviza.spider.source.WotvSpider;
import com.belviza.spider.source.WxtvSpider;
import com.belviza.spider.source.YanbianSpider;
import com.belviza.spider.source.AScheme;
import com.belviza.spider.source.YctvSpider;
import com.belviza.spider.source.YiwuSpider;
import com.belviza.spider.source.YntvCdnSource;
import com.belviza.spider.source.YntvAppSource;
import com.belviza.spider.source.TwentyOneYtvSource;
import com.belviza.spider.source.CztvCloudSource;
import com.belviza.spider.source.YzntvSource;
import com.belviza.spider.source.LiaozhaiSource;
import com.belviza.spider.source.CetvSpider;
import com.belviza.spider.source.ZhcsProvider;
import com.belviza.spider.source.MultiSourceProvider;
import com.belviza.spider.source.CztvProvider;
import com.belviza.spider.source.HttpSpider;
import com.belviza.spider.source.DltvProvider;
import com.belviza.spider.source.GdtvSpider;
import com.belviza.spider.source.GhtvSpider;
import com.belviza.spider.source.DsjSource;
import com.belviza.spider.source.GstvSpider;
import com.belviza.spider.source.GxtvSpider;
import com.belviza.spider.source.GzstvSpider;
import com.belviza.spider.source.HkkpSpider;
import com.belviza.spider.source.HabctvSpider;
import com.belviza.spider.source.HfbtvSpider;
import com.belviza.spider.source.HktvSpider;

import java.util.HashMap;
import java.util.Map;

/**
 * Only static members are declared; callers use getSpider and never need an instance.
 */
public class SpiderMatcher {
	/**
	 * Log tag used when reflective construction in getCachedSpider fails.
	 */
	private static final String TAG = "SpiderMatcher";
	/**
	 * Shared cache for every stored spider, keyed either by a fully qualified class name or by a
	 * SourceInfo key; entries are never removed, so a cached spider lives for the life of the
	 * class.
	 */
	private static Map<String, Spider> spiderCache = new HashMap<String, Spider>();

	/**
	 * 从sourceInfo生成spider，对于已经生成过的spider可以从缓冲池中取出来
	 */
	private static Spider obtainSpider(SourceInfo sourceInfo) {
		// A null SourceInfo yields null and leaves the cache unchanged.
		if (sourceInfo == null) {
			return null;
		}
		// A cached entry under the same key is reused, so the first SourceInfo seen for a key
		// decides the spider for all later calls with that key.
		Spider spider = findSpider(sourceInfo.getKey());
		if (spider == null) {
			// DefaultSpider wraps the given SourceInfo; it is stored under the key so later calls
			// skip construction.
			spider = new DefaultSpider(sourceInfo);
			putSpider(sourceInfo.getKey(), spider);
		}
		return spider;
	}

	/**
	 * 从缓存中获取spider，没有则反射创建并放入缓存
	 */
	private static Spider getCachedSpider(Class clazz) {
		// The class name is the cache key, so every caller asking for the same class shares one
		// instance.
		String clsName = clazz.getName();
		Spider spider = findSpider(clsName);
		if (spider == null) {
			try {
				// Reflective construction needs an accessible no-argument constructor; if it
				// throws, the exception is logged and spider stays null.
				spider = (Spider) clazz.newInstance();
			} catch (IllegalAccessException e) {
				Log.i(TAG, "", e);
			} catch (InstantiationException e) {
				Log.i(TAG, "", e);
			}

			// A null result is stored as well, but because findSpider then returns null for that
			// key, the next call tries construction again rather than caching the failure.
			putSpider(clsName, spider);
		}
		return spider;
	}

	/**
	 * Resolves a spider for a source URL; the if/else chain is ordered and stops at the first
	 * match, so moving a branch can change which class handles a URL whose text satisfies more
	 * than one test.
	 */
	public static Spider getSpider(String sourceUrl) {
		Spider spider = null;
		// Null or empty input skips all matching and returns null.
		if (!StringUtils.isEmpty(sourceUrl)) {
			sourceUrl = sourceUrl.trim(); // 去掉字符串头尾的空格
			// Branches that call getCachedSpider share one instance across calls, while branches
			// that use new create a separate object each time.
			if (sourceUrl.startsWith("cntv://")) {
				spider = getCachedSpider(CntvSpider.class);
			} else if (sourceUrl.startsWith("pplive2://")) {
				spider = getCachedSpider(PptvSpider.class);
			} else if (sourceUrl.startsWith("p2p://")) {
				spider = getCachedSpider(P2pSpider.class);
			} else if (sourceUrl.startsWith("dsj://")) {
				spider = new DsjSource();
			} else if (sourceUrl.startsWith("cetv://")) {
				spider = getCachedSpider(CetvSpider.class);
			} else if (sourceUrl.startsWith("migu3://")) {
				spider = getCachedSpider(Migu3Spider.class);
			} else if (sourceUrl.startsWith("migu4://")) {
				spider = getCachedSpider(Migu4Spider.class);
			} else if (sourceUrl.startsWith("migu5://")) {
				spider = getCachedSpider(Migu5Spider.class);
			} else if (sourceUrl.startsWith("miguweb://")) {
				spider = new MiguwebSpider();
			} else if (sourceUrl.startsWith("cbgtv://")) {
				spider = new CbgLiveProvider();
			} else if (sourceUrl.startsWith("cbgsjtv://")) {
				spider = new CbgsjtvSpider();
			} else if (sourceUrl.startsWith("ghtv://")) {
				spider = new GhtvSpider();
			} else if (sourceUrl.startsWith("wotv://")) {
				spider = new WotvSpider();
			} else if (sourceUrl.startsWith("nbtv://")) {
				spider = new NbtvSpider();
			} else if (sourceUrl.startsWith("habctv://")) {
				spider = new HabctvSpider();
			} else if (sourceUrl.startsWith("cztv://")) {
				spider = new CztvProvider();
			} else if (sourceUrl.startsWith("gdtv://")) {
				spider = new GdtvSpider();
			} else if (sourceUrl.startsWith("ksz://")) {
				spider = new KszSpider();
			} else if (sourceUrl.startsWith("sxrtv://")) {
				spider = new SxrtvSpider();
			} else if (sourceUrl.startsWith("shijiazhuang://")) {
				spider = new SjzntvSource();
			} else if (sourceUrl.startsWith("ahtv://")) {
				spider = new AhtvSource();
			} else if (sourceUrl.startsWith("mgtv://")) {
				spider = new MgtvSpider();
            } else if (sourceUrl.startsWith("webyongzhou://")) {
                spider = new TwentyOneYtvSource();
			} else if (sourceUrl.startsWith("hntv://")) {
				spider = new HntvSource();
			} else if (sourceUrl.startsWith("sctv://")) {
				spider = new SctvSource();
			} else if (sourceUrl.startsWith("gxtv://")) {
				spider = new GxtvSpider();
			} else if (sourceUrl.startsWith("hubtv://")) {
				spider = new CjyunSource();
			} else if (sourceUrl.startsWith("nntv://")) {
				spider = getCachedSpider(NntvSpider.class);
			} else if (sourceUrl.startsWith("jlntv://")) {
				spider = getCachedSpider(JlntvSource.class);
			} else if (sourceUrl.contains("wasu://")) {
				spider = new WasuSpider();
			} else if (sourceUrl.contains("wunew://")) {
				spider = new WunewSpider();
			} else if (sourceUrl.contains("yctv://")) {
				spider = new YctvSpider();
			}  else if (sourceUrl.contains("sytv://")) {
				spider = new SyiptvSource();
            } else if (sourceUrl.contains("hztv://")) {
                spider = new HztvSpider();
            } else if (sourceUrl.contains("dltv://")) {
                spider = new DltvProvider();
            } else if (sourceUrl.contains("cstv://")) {
            	spider = new ZhcsProvider();
            } else if (sourceUrl.contains("wxtv://")) {
            	spider = new WxtvSpider();
            } else if (sourceUrl.contains("whtv://")) {
            	spider = new WhtvSpider();
            } else if (sourceUrl.contains("hktv://")) {
				spider = new HktvSpider();
			} else if (sourceUrl.contains("cdtv://")) {
				spider = new CditvProvider();
			} else if (sourceUrl.contains("qqhr://")) {
				spider = new CutvSpider();
			} else if (sourceUrl.contains("kmtv://")) {
				spider = new KmtvSpider();
			} else if (sourceUrl.contains("nctv://")) {
				spider = new NctvSpider();
			} else if (sourceUrl.contains("gstv://")) {
				spider = new GstvSpider();
			} else if (sourceUrl.contains("nxtv://")) {
				spider = new NxtvSpider();
			} else if (sourceUrl.contains("myntv://")) {
				spider = new MyntvSpider();
			} else if (sourceUrl.contains("lnbd://")) {
				spider = new LnbdSpider();
			} else if (sourceUrl.contains("yntv://")) {
				spider = new YntvAppSource();
			} else if (sourceUrl.contains("yntv2://")) {
				spider = new YntvCdnSource();
			} else if (sourceUrl.contains("stars://")) {
				spider = new StarsSpider();
			} else if (sourceUrl.contains("tianjin://")) {
				spider = new TianjinSpider();
            } else if (sourceUrl.contains("mgtvlb://")) {
                spider = new MgtvlbSpider();
            } else if (sourceUrl.contains("hfbtv://")) {
                spider = new HfbtvSpider();
            } else if (sourceUrl.contains("snrtv://")) {
                spider = new SnrtvSource();
            } else if (sourceUrl.contains("gzstv://")) {
                spider = new GzstvSpider();
            } else if (sourceUrl.contains("yzntv://")) {
                spider = new YzntvSource();
            } else if (sourceUrl.contains("yiwu://")) {
                spider = new YiwuSpider();
            } else if (sourceUrl.startsWith("webhljtv://")) {
				spider = new RelativePlaylistSource();
			} else if (sourceUrl.contains("hljtv://")) {
				spider = new HljtvSource();
			} else if (sourceUrl.contains("qqlive://")) {
				spider = new QqSpider();
			} else if (sourceUrl.contains("qingk://")) {
				spider = new QingkSpider();
			} else if (sourceUrl.startsWith("iptv://")) {
				spider = new IptvSource();
			} else if (sourceUrl.startsWith("rzapp://")) {
				spider = new RizhaoSource();
			} else if (sourceUrl.startsWith("jxntv2://")) {
		        spider = new JxtvSource();
            } else if (sourceUrl.startsWith("jxntv://")) {
                spider = new JxntvSpider();
            } else if (sourceUrl.startsWith("jiaxing://")| sourceUrl.startsWith("shaoxing://")
                    | sourceUrl.startsWith("taizhou://")
                    | sourceUrl.startsWith("qinghai://")|sourceUrl.startsWith("neimenggu://")
                    |sourceUrl.startsWith("chifeng://")|sourceUrl.startsWith("xizang://")
                    |sourceUrl.startsWith("weifang://")|sourceUrl.startsWith("lanzhou://")
                    |sourceUrl.startsWith("deqing://")|sourceUrl.startsWith("hainan://")
                    |sourceUrl.startsWith("jntv://") |sourceUrl.startsWith("weinan://")
                    |sourceUrl.startsWith("wlcb://") |sourceUrl.startsWith("yongzhou://")
                    |sourceUrl.startsWith("jinchang://")){
                // The condition above joins its startsWith results with the non-short-circuit |
                // operator, so every test runs, but the boolean outcome is the same as with ||;
                // any one of the listed prefixes selects MultiSourceProvider.
                spider = new MultiSourceProvider();
            } else if (sourceUrl.startsWith("shantou://")) {
		    	spider = new GrtnSource();
            } else if (sourceUrl.startsWith("sztv://")) {
                spider = new SztvSpider();
            } else if (sourceUrl.startsWith("pandatv://")) {
				spider = new PandaSpider();
			} else if (sourceUrl.startsWith("uvideo://")) {
                spider = new UvideoSpider();
            } else if (sourceUrl.startsWith("qingdao://")) {
                spider = new QingdaoSpider();
            } else if (sourceUrl.startsWith("hkkp://")) {
                spider = new HkkpSpider();
            } else if (sourceUrl.startsWith("jmtv://")) {
                spider = new JmtvSource();
            } else if (sourceUrl.startsWith("nttv://")) {
                spider = new NttvSpider();
            } else if (sourceUrl.startsWith("mstv://")) {
                spider = new MstvSpider();
            } else if (sourceUrl.startsWith("yytv://")) {
                spider = new CztvCloudSource();
            } else if (sourceUrl.startsWith("a://")) {
                spider = new AScheme();
            } else if (sourceUrl.startsWith("yulin://") | sourceUrl.startsWith("jieyang://") | sourceUrl.startsWith("xinjiang://")
                    | sourceUrl.startsWith("chongzuo://")) {
                // As with the earlier group, | evaluates all four prefix tests, and a match on any
                // of them selects SobeycloudSource.
                spider = new SobeycloudSource();
            } else if (sourceUrl.startsWith("ipsd://")) {
				spider = new RifestoneSource();
			} else if(sourceUrl.startsWith("mudu://")) {
                spider = new MuduSpider();
            }else if(sourceUrl.startsWith("threegtv://")) {
                spider = new ThreegtvSpider();
            } else if(sourceUrl.startsWith("bdtv://")) {
                spider = new BdtvSpider();
            }else if(sourceUrl.startsWith("shjy://")) {
                spider = new SetvSource();
            }else if(sourceUrl.startsWith("yanbian://")) {
                spider = new YanbianSpider();
            }else if(sourceUrl.startsWith("meizhou://")) {
                spider = new MeizhouSpider();
			// 插件化的源
			} else if (PluginProxySource.isSupported(sourceUrl) ||  sourceUrl.contains(new String(Base64.decode("dGVzdDEuZGlhbnNoaWhvbWUuY29tL3Rlc3QxP3N0cmVhbV9pZA==",Base64.NO_WRAP)))) {
				// Chosen when PluginProxySource.isSupported accepts the URL or the URL contains
				// the text decoded from the Base64 constant in the condition; that text is decoded
				// again on every call that reaches this branch, and because the branch sits before
				// the http test, such URLs never reach HttpSpider.
				spider = new PluginProxySource();

            } else if(sourceUrl.startsWith("http://")) {
                spider = new HttpSpider();
            } else if(sourceUrl.startsWith("lotus://")) {
                spider = new LotusSpider();
			} else if (sourceUrl.startsWith("zibo://")) {
				spider = new LiaozhaiSource();
            } else if(sourceUrl.startsWith("qingyang://")) {
                spider = new GsqytvSpider();
            } else if(sourceUrl.startsWith("bbloop://")) {
                spider = new BbloopSpider();
            } else if(sourceUrl.startsWith("dyloop://")) {
                spider = new DyloopSpider();
            } else if(sourceUrl.startsWith("hyloop")) {
                // This prefix has no "://", so any trimmed URL that begins with "hyloop" selects
                // HyloopSpider, including values such as "hyloopx".
                spider = new HyloopSpider();
            } else if(sourceUrl.startsWith("quanzhou://")) {
                spider = new QztvSpider();
            } else if(sourceUrl.startsWith("jiujiang://")) {
                spider = new JjntvSource();
            } else if(sourceUrl.startsWith("baoji://")) {
                spider = new BaojiSpider();
            }
		}
		// Null when the input was empty or no branch matched; callers must check before use.
		return spider;
	}

	private static void putSpider(String key, Spider spider) {
		// A later put with the same key replaces the stored spider.
		spiderCache.put(key, spider);
	}

	private static Spider findSpider(String key) {
		// Returns null both for a missing key and for a key stored with a null value, and
		// getCachedSpider treats the two cases alike.
		return spiderCache.get(key);
	}
}
