// Stand-in for the Umeng share SDK's platform list, under the obfuscated name the app imports.
package com.umeng.socialize.b;

public enum d_2 {
    WEIXIN, WEIXIN_CIRCLE, QQ, SINA
}
