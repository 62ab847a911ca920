package com.jaltatia.ipc.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the pages of the given page's site in the web view; links to other sites and other
 * schemes (tel:, mailto: ...) go to the app the system picks for them.
 */
public class CustomWebViewClient extends WebViewClient {
    private final Activity activity;
    private final String url;

    public CustomWebViewClient(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String link) {
        Uri uri = Uri.parse(link);
        String host = Uri.parse(url).getHost();
        if (host != null && host.equalsIgnoreCase(uri.getHost())) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }
}
