package com.lorvalix.bk.ui.activity;

import android.webkit.WebView;

/**
 * The details screen showing the user agreement (type "1") or the privacy policy (type "2") from
 * assets/.
 */
public class WebViewActivity extends DetailsActivity {

    @Override
    protected void showPage(WebView webView) {
        String type = getIntent().getStringExtra("type");
        if ("1".equals(type)) {
            webView.loadUrl("file:///android_asset/user_agreement.html");
        } else if ("2".equals(type)) {
            webView.loadUrl("file:///android_asset/privacy_policy.html");
        }
    }
}
