/*
 * Screen that receives WeChat pay results. onCreate shows the layout, creates the API object and
 * hands the launching intent to it, and the API routes the events to onReq and onResp. onNewIntent
 * repeats this hand-off for intents that reach an instance already running.
 */
package com.jaltatia.ipc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.tphome.R;

public class WXPayResultActivity extends Activity implements IWXAPIEventHandler {
    public static final String TAG = WXPayResultActivity.class.getName();

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_entry);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.handleIntent(getIntent(), this);

        initTitleBar();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps later getIntent calls in step with the intent just handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        req.getType();
    }

    @Override
    public void onResp(BaseResp resp) {
    }

    /**
     * Overriding without calling super means the back key does not close this screen.
     */
    @Override
    public void onBackPressed() {
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.wx_pay_result_titlebar);
        titleBar.setLeftImage(0, null);

        titleBar.setCenterText2(getString(R.string.cloud_buy_order));
    }
}
