/*
 * initView fills the header from the intent, wires the back arrow to finish, then hands the
 * WebView to showPage. Subclasses can override showPage to choose what the body shows.
 */
package com.lorvalix.bk.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalix.bk.R;
import com.lorvalix.bk.ui.base.BaseActivity;

/**
 * Shows an article: the extra "title" in the header and the HTML of the extra "content".
 */
public class DetailsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivHeaderBack;
    private TextView tvTitle;
    private WebView webView;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_details);
        ivHeaderBack = findViewById(R.id.iv_header_back);
        tvTitle = findViewById(R.id.title);
        webView = findViewById(R.id.web_view);
        ivHeaderBack.setVisibility(View.VISIBLE);
        ivHeaderBack.setOnClickListener(this);

        // A missing extra gives null, and TextView shows null as empty text.
        tvTitle.setText(getIntent().getStringExtra("title"));
        showPage(webView);
    }

    /** Loads the HTML of the extra "content". */
    protected void showPage(WebView webView) {
        String content = getIntent().getStringExtra("content");
        // With a null base URL, relative links in the HTML have only about:blank to resolve
        // against, so they don't reach any site.
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_header_back) {
            finish();
        }
    }
}
