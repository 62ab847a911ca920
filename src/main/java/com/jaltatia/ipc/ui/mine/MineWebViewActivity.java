/*
 * Reads the address extra, sets the back icon, and loads that address in a WebView whose client is
 * a CustomWebViewClient given the same address.
 */
package com.jaltatia.ipc.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltatia.ipc.common.CustomWebViewClient;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.tphome.R;

/**
 * Shows the web page whose address MineAboutActivity hands over in "mine_webview_url".
 */
public class MineWebViewActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_webview);
        // Null when the extra is missing, and passed on unchanged to both the client and loadUrl.
        String url = getIntent().getStringExtra("mine_webview_url");
        ((TitleBar) findViewById(R.id.mine_webview_title_bar)).setLeftBackIcon(this);
        WebView webView = findViewById(R.id.mine_webview);
        webView.setWebViewClient(new CustomWebViewClient(this, url));
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is wired here.
        finish();
    }
}
