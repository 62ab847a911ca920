/*
 * Shows a service web page in a WebView and turns tel: and mailto: links on it into a contact
 * dialog instead of letting the page load them. The part of the link after the scheme goes into a
 * ContactDialogBinder, which fills the dialog text and attaches a ContactClickListener; that
 * listener dials or copies the value and then dismisses the shared dialog held in mContactDialog.
 * A loading tip is shown at the end of initViews and removed when page progress reaches 100. Back
 * navigation steps through the web history before closing the screen.
 */
package com.jaltatia.ipc.ui.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.CustomWebViewClient;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.ui.common.CommonDialogBuilder;
import com.jaltatia.tphome.R;

public class AccountLogoffActivity extends BaseActivity {

    public static final int TYPE_PHONE = 0;
    public static final int TYPE_EMAIL = 1;

    private static final String SERVICE_URL = "https://service.example/accountoff";

    public static final String TEL_SCHEME = "tel:";
    public static final String MAILTO_SCHEME = "mailto:";

    /**
     * Package-private and built once; each showContactDialog sets a new binder on it, and
     * ContactClickListener dismisses it through this field.
     */
    CommonDialogBuilder mContactDialog;
    private WebView mWebView;
    private TitleBar mTitleBar;

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        this.mContactDialog = CommonDialogBuilder.newInstance();
        this.mContactDialog.setLayoutId(R.layout.dialog_account_logoff_contact)
                .setDimAmount(0.3f)
                .setCancelable(true);

        this.mTitleBar = (TitleBar) findViewById(R.id.account_agreenment_title_bar);
        this.mTitleBar.setLeftImage(R.drawable.selector_close_page, this);
        this.mTitleBar.setDividerVisible(View.GONE);
        this.mWebView = (WebView) findViewById(R.id.account_agreement_webview);
        this.mWebView.loadUrl("https://service.example/accountoff");
        this.mWebView.setWebViewClient(new CustomWebViewClient(this, SERVICE_URL) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean intercept = false;
                // The substrings use the prefix lengths, 4 for "tel:" and 7 for "mailto:", so
                // "tel:123" gives "123". Types 0 and 1 equal TYPE_PHONE and TYPE_EMAIL. Returning
                // true stops the WebView from loading the link, while other URLs load normally.
                if (url.startsWith("tel:")) {
                    showContactDialog(0, url.substring(4));
                    intercept = true;
                } else if (url.startsWith("mailto:")) {
                    showContactDialog(1, url.substring(7));
                    intercept = true;
                }
                return intercept;
            }
        });
        this.mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Fires only when loading is complete, to end the loading tip shown in
                // initViews.
                if (newProgress == 100) {
                    dismissLoading();
                }
            }
        });
        this.mWebView.getSettings().setUseWideViewPort(true);
        this.mWebView.getSettings().setJavaScriptEnabled(true);
        this.mWebView.getSettings().setLoadWithOverviewMode(true);
        // The page is always fetched from the network.
        this.mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        showLoading(getString(R.string.loading_tips_account_getting_agreement));
    }

    /**
     * The title bar close icon steps back through the page history first and closes the screen
     * only when no history is left.
     */
    private void goBackOrFinish() {
        if (this.mWebView.canGoBack()) {
            this.mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_left_back_iv) {
            goBackOrFinish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_agreement);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // keyCode 4 is KEYCODE_BACK and action 0 is ACTION_DOWN, so the back key goes back in the
        // WebView when it can; otherwise the default handling applies.
        if (keyCode == 4 && event.getAction() == 0 && this.mWebView.canGoBack()) {
            this.mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showContactDialog(int contactType, String account) {
        this.mContactDialog.setViewListener(new ContactDialogBinder(this, contactType, account)).show(getSupportFragmentManager());
    }

    public static void dial(Context context, String phoneNum) {
        // ACTION_DIAL opens the dialer with the number filled in; no call is placed until the user
        // starts it there.
        Intent intent = new Intent("android.intent.action.DIAL");
        intent.setData(Uri.parse("tel:" + phoneNum));
        context.startActivity(intent);
    }

    public static void start(Activity from) {
        from.startActivity(new Intent(from, AccountLogoffActivity.class));
    }
}
