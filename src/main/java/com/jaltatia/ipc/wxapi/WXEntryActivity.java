/*
 * Umeng WeChat callback activity used as it is, with nothing added.
 */
package com.jaltatia.ipc.wxapi;

public class WXEntryActivity extends com.umeng.socialize.weixin.view.WXCallbackActivity {
}
