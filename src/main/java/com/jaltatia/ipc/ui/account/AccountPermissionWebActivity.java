/*
 * Shows the page named by extra_url in a WebView, with a loading dialog that opens as the page
 * starts and closes when progress reaches 100. Back, from the title bar arrow or the key, first
 * walks the WebView's history and closes the screen only when there is none.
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
import com.jaltatia.ipc.common.CustomWebViewClient;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.tphome.R;

/**
 *
 * 账号权限协议界面
 */
public class AccountPermissionWebActivity extends AppCompatActivity implements View.OnClickListener{
    private TitleBar titleBar;
    private WebView webView;
    private String url;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_agreement);
        initData();

        initView();
    }

    /** loading dialog **/
    private void showLoading(String message) {
        // The dialog is created once and keeps its first message; later calls only show it again.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.newInstance(message);
        }
        // sIsShowing is a static flag on LoadingDialog, so it is shared with every other screen
        // using that dialog and keeps a second one from showing.
        if (!LoadingDialog.sIsShowing) {
            loadingDialog.show(getFragmentManager(), LoadingDialog.TAG);
            LoadingDialog.sIsShowing = true;
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && LoadingDialog.sIsShowing) {
            // The flag is cleared before dismissing, and dismissAllowingStateLoss lets this run
            // even after the activity state has been saved.
            LoadingDialog.sIsShowing = false;
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    private void initData(){
        // The one-argument start passes no extra, which leaves url null.
        url = getIntent().getStringExtra("extra_url");
    }

    private void initView(){
        titleBar = (TitleBar)findViewById(R.id.account_agreenment_title_bar);
        titleBar.setLeftBackIcon(this);

        webView = (WebView)findViewById(R.id.account_agreement_webview);
        webView.loadUrl(url);
        // The client is given the same url that is being loaded.
        webView.setWebViewClient(new CustomWebViewClient(this, url));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only full progress hides the dialog, so a page that never finishes leaves it
                // open.
                if (newProgress == 100) {
                    hideLoading();
                }
            }
        });
        // A wide viewport with overview mode scales the page to the screen width, and
        // LOAD_NO_CACHE fetches the page from the network every time.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);


        showLoading(getString(R.string.loading_tips_account_getting_agreement));
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.title_bar_left_back_iv:
                goBack();
                break;
            default:
                break;
        }
    }

    private void goBack(){
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Only a key-down with history left is consumed here; otherwise default handling
                // applies, which closes the activity on back.
                if (event.getAction() == KeyEvent.ACTION_DOWN && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                handled = super.onKeyDown(keyCode, event);
                break;
            }
            default: {
                handled = super.onKeyDown(keyCode, event);
            }
        }
        return handled;
    }

    /***********************************
     ********** interface **************
     **********************************/

    public static void start(Activity activity){
        activity.startActivity(new Intent(activity, AccountPermissionWebActivity.class));
    }

    public static void start(Context context, String url){
        // Only this starter supplies the page address.
        Intent intent = new Intent(context, AccountPermissionWebActivity.class);
        intent.putExtra("extra_url", url);
        context.startActivity(intent);
    }
}
