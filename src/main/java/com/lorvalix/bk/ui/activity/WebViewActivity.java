package com.lorvalix.bk.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalix.bk.R;
import com.lorvalix.bk.ui.base.BaseActivity;

/**
 * Shows the user agreement (type "1") or the privacy policy (type "2") from assets/.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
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

        tvTitle.setText(getIntent().getStringExtra("title"));
        String type = getIntent().getStringExtra("type");
        if ("1".equals(type)) {
            webView.loadUrl("file:///android_asset/user_agreement.html");
        } else if ("2".equals(type)) {
            webView.loadUrl("file:///android_asset/privacy_policy.html");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_header_back) {
            finish();
        }
    }
}
