package com.belviza.spider.source;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.belviza.util.RandomUtil;

import org.json.JSONObject;

/**
 * qingdao live spider
 */
public class QingdaoSpider extends BaseLiveSpider {

    public QingdaoSpider() {
    }

    @Override
    public String crawl(Context context, String link) {
        try {
            String id = getChannelId(link);
            if ("sdqdtv8".equals(id)) {
                return "http://pili-live-hls.56.i2863.com/i2863-56/live_56_307317.m3u8";
            }
            String url = "http://yingyong.aiqd.com.cn/api/v4/telecasts/channels/iqingdao?city_id=370200&uid=0&platform=2&nonce=123456&client_ver=5.0&device_id=9be5940516ad19bd1af87a81f04f32c2&client_id=370200&type=1&deviceId=9be5940516ad19bd1af87a81f04f32c2&";
            switch (id) {
                case "sdqdtv1":
                    url += "timestamp=1516088787&signature=4fd1319af774e3b885d6c1642b7c2744f1bb36d497e48e63221de13bc4b94203&channel_id=782435920325386245";
                    break;
                case "sdqdtv2":
                    url += "timestamp=1516088768&signature=335a979d9f92cadf3d66d1a47b0d0b5bfe4b850cdc4401bd16721f085d219820&channel_id=782435872518709253";
                    break;
                case "sdqdtv3":
                    url += "timestamp=1516088800&signature=c2a6e7471865d7f7ad0061dc708a5c89a5d0b21c8ce11f9052b4c9eee6b4bbcb&channel_id=782435817883705349";
                    break;
                case "sdqdtv4":
                    url += "timestamp=1516088810&signature=40ad7542ba8cfdcb49e3015076823fdf52fb1b9d8f96d82f661779492c35e79a&channel_id=782435770118971397";
                    break;
                case "sdqdtv5":
                    url += "timestamp=1516088823&signature=a12573b94341d837f310b2fc333231793de5c0eba02494a57e198f481e5a52bc&channel_id=782435723360870405";
                    break;
                case "sdqdtv6":
                    url += "timestamp=1516088834&signature=91d373c6f493807262ba2b16c27e7e7dde8d63c06c2fda8ef60d951081d00985&channel_id=782435677038977029";
                    break;
            }
            String json = HttpRequest.get(url).userAgent(RandomUtil.randomUserAgent()).body();
            JSONObject result = new JSONObject(json);
            return result.optInt("status") == 200 ? result.optJSONObject("data").optJSONObject("channel").optString("play_url") : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
