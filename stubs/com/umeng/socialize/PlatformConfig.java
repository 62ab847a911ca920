// Stand-in for the Umeng share SDK's PlatformConfig: keeps the key each share platform was given.
package com.umeng.socialize;

import com.umeng.socialize.b.d_2;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
    static final Map<d_2, String> APP_KEYS = new EnumMap<>(d_2.class);

    public static void setWeixin(String appId, String appSecret) {
        APP_KEYS.put(d_2.WEIXIN, appId);
        APP_KEYS.put(d_2.WEIXIN_CIRCLE, appId);
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        APP_KEYS.put(d_2.SINA, appKey);
    }

    public static void setQQZone(String appId, String appKey) {
        APP_KEYS.put(d_2.QQ, appId);
    }
}
