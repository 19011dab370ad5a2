/*
 * Shows the app's name and installed version under a header whose back arrow closes the screen.
 * All setup runs in initView, which BaseActivity calls from onCreate.
 */
package com.lorvalix.bk.ui.activity;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalix.bk.R;
import com.lorvalix.bk.ui.base.BaseActivity;

/**
 * 关于我们: the app's name and version name.
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivHeaderBack;
    private TextView tvTitle;
    private TextView tvAppName;
    private TextView tvVersion;

    @Override
    protected void initView() {
        super.initView();
        // The layout must be set before the findViewById calls below, or they would all return
        // null.
        setContentView(R.layout.activity_about_us);
        ivHeaderBack = findViewById(R.id.iv_header_back);
        tvTitle = findViewById(R.id.title);
        tvAppName = findViewById(R.id.tv_app_name);
        tvVersion = findViewById(R.id.tv_version);
        ivHeaderBack.setVisibility(View.VISIBLE);
        ivHeaderBack.setOnClickListener(this);
        tvTitle.setText("关于我们");

        tvAppName.setText(R.string.app_name);
        try {
            // Asks the package manager for this app's own package record, flags 0, and keeps only
            // its versionName.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tvVersion.setText("版本号：" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_header_back) {
            finish();
        }
    }
}
