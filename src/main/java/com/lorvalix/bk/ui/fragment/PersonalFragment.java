/*
 * Shows the user's nickname and integral from saved preferences and opens the invite, login,
 * account binding and about screens from its buttons. The sign-in button runs two requests in
 * order: a check keyed by device id, then, if that reports no sign-in yet, the sign-in itself
 * keyed by the saved user id. A successful sign-in saves the new integral and flag, then posts a
 * "change_integral" event that this fragment receives on the main thread to update its label. A
 * "user_login" event reloads both labels from preferences. EventBus registration lasts from
 * onAttach to onDetach.
 */
package com.lorvalix.bk.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpCallBack;
import com.lorvalix.bk.HttpModule.netHelper.Request;
import com.lorvalix.bk.HttpModule.netHelper.Response.IsSignInResponse;
import com.lorvalix.bk.HttpModule.netHelper.Response.SignInResponse;
import com.lorvalix.bk.R;
import com.lorvalix.bk.constant.SPKey;
import com.lorvalix.bk.event.EventMessage;
import com.lorvalix.bk.ui.activity.AboutUsActivity;
import com.lorvalix.bk.ui.activity.BindingAccountActivity;
import com.lorvalix.bk.ui.activity.InviteActivity;
import com.lorvalix.bk.ui.activity.LoginActivity;
import com.lorvalix.bk.utils.GlobalFunction;
import com.lorvalix.bk.utils.MobileInfoUtil;
import com.lorvalix.bk.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonalFragment extends Fragment implements View.OnClickListener {

    private Button btnInvite;
    private Button btnReward;
    private Button btnSignIn;
    private Button btnLogin;
    private TextView tvId;
    private ImageView ivGo;
    private TextView tvIntegral;

    /**
     * Integral read from preferences when the view is created; passed as the default to getValue
     * for change_integral events and not updated by them.
     */
    private int integra;

    public static PersonalFragment newInstance() {
        return new PersonalFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_personal, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnInvite = view.findViewById(R.id.btn_invite);
        btnReward = view.findViewById(R.id.btn_reward);
        btnSignIn = view.findViewById(R.id.btn_sign_in);
        btnLogin = view.findViewById(R.id.btn_login);

        tvId = view.findViewById(R.id.tv_id);
        ivGo = view.findViewById(R.id.iv_go);
        tvIntegral = view.findViewById(R.id.tv_integral);

        btnInvite.setOnClickListener(this);
        btnReward.setOnClickListener(this);
        btnSignIn.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        ivGo.setOnClickListener(this);

        // The cast needs the stored value to be an Integer; 0 when nothing was saved.
        integra = (int) SpUtils.getParam(SPKey.USER_INTEGRAL, 0);

        // The nickname default here is the string "0", while the user_login handler uses "".
        tvId.setText(String.valueOf(SpUtils.getParam(SPKey.USER_NICK_NAME, "0")));
        tvIntegral.setText(String.valueOf(integra));

    }

    // 判断是否签到
    private void getIsSignIn() {
        // The sign-in check is keyed by device id, not by user id.
        String deviceId = MobileInfoUtil.getDeviceId(getActivity().getApplicationContext());

        Request.getInstance().isNotAlreadyBinding(deviceId, new BaseHttpCallBack<IsSignInResponse>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(IsSignInResponse response) {
                // 0 means not yet signed in, which leads straight into signIn; any other value
                // only shows a toast.
                if (response.getIsSign() == 0) {
                    // 未签到
                    signIn();
                } else {
                    GlobalFunction.showToast("今日已签到过咯~明日再来哦~");
                }
            }

            @Override
            public void onFail(String msg) {
                GlobalFunction.showToast("网络异常，请稍后再试");
            }

            @Override
            public void onComplete() {

            }
        });

    }

    // 签到
    private void signIn() {
        // 0 is sent when no user id has been saved.
        int userId = (int) SpUtils.getParam(SPKey.USER_ID, 0);
        Request.getInstance().signIn(userId, new BaseHttpCallBack<SignInResponse>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(SignInResponse response) {
                GlobalFunction.showToast("签到成功，奖励" + response.getRandomIntegral() + "积分");
                // IS_SIGN_IN is saved as true only when the response reports 1.
                boolean isSing = (response.getIsSign() == 1) ? true : false;
                SpUtils.setParam(SPKey.IS_SIGN_IN, isSing);
                SpUtils.setParam(SPKey.USER_INTEGRAL, response.getNewIntegral());

                // Posting reaches every registered subscriber, including this fragment's own
                // onEventMainThread, which updates tvIntegral.
                EventMessage msg = new EventMessage();
                msg.setMessage("change_integral");
                msg.putValue("change_integral", response.getNewIntegral());
                EventBus.getDefault().post(msg);
            }

            @Override
            public void onFail(String msg) {
                GlobalFunction.showToast("网络异常，请稍后再试");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    // 接收事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage message) {
        // Both checks run for every event, so the two messages are handled independently.
        if (message.getMessage() == "change_integral") {
            tvIntegral.setText(""
                    + String.valueOf(message.getValue("change_integral", integra)));
        }
        if (message.getMessage() == "user_login") {
            // Values come from preferences rather than from the event, so the labels show whatever
            // was saved before the event was posted.
            String nick_name = (String) SpUtils.getParam(SPKey.USER_NICK_NAME, "");
            int integral = (int) SpUtils.getParam(SPKey.USER_INTEGRAL, 0);
            tvId.setText(nick_name);
            tvIntegral.setText(integral + "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_invite:
                startActivity(new Intent(getActivity(), InviteActivity.class));
                break;
            case R.id.btn_login: // 登录
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.btn_reward: // 绑定账号
                startActivity(new Intent(getActivity(), BindingAccountActivity.class));
                break;
            case R.id.btn_sign_in:
                getIsSignIn();
                break;
            case R.id.iv_go:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Pairs with the register in onAttach.
        EventBus.getDefault().unregister(this);
    }
}
