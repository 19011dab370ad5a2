/*
 * Shows two buttons: one opens LoginActivity, and the other opens ExchangeListActivity with the
 * extra "type" set to "exchange".
 */
package com.lorvalix.bk.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorvalix.bk.R;
import com.lorvalix.bk.ui.activity.ExchangeListActivity;
import com.lorvalix.bk.ui.activity.LoginActivity;

/**
 * 个人中心，积分兑换
 * */
public class UserCenterFragment extends Fragment implements View.OnClickListener {

    private Button btnRewardRecord;
    private Button btnNewUserReward;

    public static UserCenterFragment newInstance() {
        UserCenterFragment fragment = new UserCenterFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_user_center, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 查询兑换记录
        btnRewardRecord = view.findViewById(R.id.btn_reward_record);
        // 新用户奖励
        btnNewUserReward = view.findViewById(R.id.btn_new_user_reward);

        // The fragment is the listener for both buttons, so onClick tells them apart by view id.
        btnRewardRecord.setOnClickListener(this);
        btnNewUserReward.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Ids other than these two fall through the switch and do nothing.
            case R.id.btn_new_user_reward:
                startActivity(new Intent(getActivity(), LoginActivity.class));

                break;
            case R.id.btn_reward_record:
                // The "type" extra is the only data passed to the exchange list screen.
                Intent intent = new Intent(getActivity(), ExchangeListActivity.class);
                intent.putExtra("type", "exchange");
                startActivity(intent);
                break;
        }
    }

}
