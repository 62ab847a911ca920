/*
 * Subclass of the Umeng WeChat callback activity that adds no behaviour.
 */
package app.share;

public class ShareConfig extends com.umeng.socialize.weixin.view.WXCallbackActivity {

    public ShareConfig() {
        super();
    }

}
