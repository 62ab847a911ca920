/*
 * Shows either the user agreement or the privacy policy in a WebView. The choice comes from the
 * intent's "user_protocol" extra, and the URL comes from app preferences with built-in defaults. A
 * loading dialog stays up until the WebView reports 100% progress. Back, from the title bar icon
 * or the hardware key, steps through the WebView's history before it closes the activity.
 */
package com.jaltatia.ipc.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltatia.foundation.dialog.LoadingDialog;
import com.jaltatia.ipc.app.AppPreferences;
import com.jaltatia.ipc.common.CustomWebViewClient;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.tphome.R;

public class AccountAgreementActivity extends AppCompatActivity implements View.OnClickListener {

    public static final int TYPE_USER_PROTOCOL = 0;
    public static final int TYPE_PRIVACY_POLICY = 1;

    private LoadingDialog loadingDialog;
    private TitleBar titleBar;
    private WebView webView;
    private String url;
    private int agreementType;

    /**
     * LoadingDialog.sIsShowing is a static flag shared by all users of LoadingDialog, so a dialog
     * already marked as showing elsewhere blocks this one. The message is only used when the
     * dialog is first created.
     */
    private void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.newInstance(message);
        }
        if (!LoadingDialog.sIsShowing) {
            loadingDialog.show(getFragmentManager(), LoadingDialog.TAG);
            LoadingDialog.sIsShowing = true;
        }
    }

    /**
     * The shared flag is cleared before dismissing. dismissAllowingStateLoss lets this run even
     * after the activity's state has been saved.
     */
    private void hideLoading() {
        if (loadingDialog != null && LoadingDialog.sIsShowing) {
            LoadingDialog.sIsShowing = false;
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    private void initViews() {
        titleBar = findViewById(R.id.account_agreenment_title_bar);
        titleBar.setLeftBackIcon(this);
        webView = findViewById(R.id.account_agreement_webview);
        webView.loadUrl(url);
        webView.setWebViewClient(new CustomWebViewClient(this, url));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The dialog is hidden only when progress reaches exactly 100.
                if (newProgress == 100) hideLoading();
            }
        });
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE fetches the page from the network on every load instead of from the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        showLoading(getString(R.string.loading_tips_account_getting_agreement));
    }

    private void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv://返回
                goBackOrFinish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_agreement);
        // A missing extra falls back to the user protocol, which is the case for start(Activity).
        agreementType = getIntent().getIntExtra("user_protocol", TYPE_USER_PROTOCOL);
        resolveUrl(savedInstanceState);
        initViews();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when the WebView has history to return to; otherwise
        // default handling finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    private void resolveUrl(Bundle savedInstanceState) {
        // Only TYPE_PRIVACY_POLICY selects the privacy URL, and any other type gets the user
        // protocol. A value stored in preferences overrides the built-in default.
        if (agreementType == TYPE_PRIVACY_POLICY) {
            url = AppPreferences.getString(this, "agreement_privacy_policy_url", "http://src.cloud.example/privacyagreement.html");
        } else {
            url = AppPreferences.getString(this, "agreement_user_protocol_url", "http://src.cloud.example/agreement.html");
        }
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AccountAgreementActivity.class);
        activity.startActivity(intent);
    }

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, AccountAgreementActivity.class);
        // The type passed here is read back in onCreate under the same "user_protocol" key.
        intent.putExtra("user_protocol", type);
        context.startActivity(intent);
    }
}
