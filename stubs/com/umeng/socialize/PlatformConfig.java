// Stand-in for the Umeng share SDK's PlatformConfig: keeps the key each share platform was given.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
    static final Map<SHARE_MEDIA, String> APP_KEYS = new EnumMap<>(SHARE_MEDIA.class);

    public static void setWeixin(String appId, String appSecret) {
        APP_KEYS.put(SHARE_MEDIA.WEIXIN, appId);
        APP_KEYS.put(SHARE_MEDIA.WEIXIN_CIRCLE, appId);
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        APP_KEYS.put(SHARE_MEDIA.SINA, appKey);
    }

    public static void setQQZone(String appId, String appKey) {
        APP_KEYS.put(SHARE_MEDIA.QQ, appId);
    }
}
