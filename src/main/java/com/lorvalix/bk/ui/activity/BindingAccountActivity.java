/*
 * Hosts an AccountBindingFragment in fl_container under a header whose back arrow finishes the
 * activity. Setup runs in initView, which BaseActivity calls right after super.onCreate.
 */
package com.lorvalix.bk.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalix.bk.R;
import com.lorvalix.bk.ui.base.BaseActivity;
import com.lorvalix.bk.ui.fragment.AccountBindingFragment;

/**
 * 绑定账号: a fresh AccountBindingFragment under the header (MainActivity may host the shared one).
 */
public class BindingAccountActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivHeaderBack;
    private TextView tvTitle;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_binding_account);
        ivHeaderBack = findViewById(R.id.iv_header_back);
        tvTitle = findViewById(R.id.title);
        ivHeaderBack.setVisibility(View.VISIBLE);
        ivHeaderBack.setOnClickListener(this);
        tvTitle.setText("绑定账号");

        // On re-creation the fragment manager has already restored the earlier fragment during
        // super.onCreate. Checking the container first keeps a second copy from being stacked on
        // top of it.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, new AccountBindingFragment())
                    .commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_header_back) {
            finish();
        }
    }
}
