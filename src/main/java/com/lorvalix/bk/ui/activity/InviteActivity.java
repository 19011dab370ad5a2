/*
 * Shows the stored user ID as an invite code under a header whose back arrow finishes the screen.
 * It reads local storage only and sends no request.
 */
package com.lorvalix.bk.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalix.bk.R;
import com.lorvalix.bk.constant.SPKey;
import com.lorvalix.bk.ui.base.BaseActivity;
import com.lorvalix.bk.utils.SpUtils;

/**
 * 邀请好友: shows the user's ID (the server's showId, stored as USER_NICK_NAME) to share.
 */
public class InviteActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivHeaderBack;
    private TextView tvTitle;
    private TextView tvInviteCode;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_invite);
        ivHeaderBack = findViewById(R.id.iv_header_back);
        tvTitle = findViewById(R.id.title);
        tvInviteCode = findViewById(R.id.tv_invite_code);
        ivHeaderBack.setVisibility(View.VISIBLE);
        ivHeaderBack.setOnClickListener(this);
        tvTitle.setText("邀请好友");

        // "" is passed as the fallback argument, so when nothing is stored the label ends right
        // after the colon.
        tvInviteCode.setText("我的邀请码：" + SpUtils.getParam(SPKey.USER_NICK_NAME, ""));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_header_back) {
            finish();
        }
    }
}
