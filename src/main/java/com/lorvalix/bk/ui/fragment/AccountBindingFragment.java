/*
 * Lets a signed-in user bind a phone number and password to the current account. The bind button
 * checks the three inputs locally, then asks the server whether the phone is already bound to
 * another user. If the number is free, it is saved locally with a hashed password, and an EventBus
 * message tells subscribers to switch views. If the number is taken, a dialog opens whose two
 * buttons both send the same credentials to a merge request, with choice 1 or 2. The agreement
 * checkbox gates the bind button, and both network paths report back through toasts.
 */
package com.lorvalix.bk.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalix.bk.HttpModule.HttpBase.BaseHttpCallBack;
import com.lorvalix.bk.HttpModule.netHelper.Request;
import com.lorvalix.bk.HttpModule.netHelper.Response.IntegralIsNotMergeResponse;
import com.lorvalix.bk.HttpModule.netHelper.Response.IsNotOtherUserBindingResponse;
import com.lorvalix.bk.R;
import com.lorvalix.bk.constant.SPKey;
import com.lorvalix.bk.event.EventMessage;
import com.lorvalix.bk.ui.activity.CustomerServiceActivity;
import com.lorvalix.bk.ui.activity.WebViewActivity;
import com.lorvalix.bk.ui.dialog.DialogTips;
import com.lorvalix.bk.utils.GlobalFunction;
import com.lorvalix.bk.utils.PasswordUtils;
import com.lorvalix.bk.utils.SpUtils;
import com.lorvalix.bk.utils.Validator;

import org.greenrobot.eventbus.EventBus;

/**
 * The class implements both listener interfaces itself, so every view registered in onViewCreated
 * reaches onClick or onCheckedChanged, and those methods branch on the view id.
 */
public class AccountBindingFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private RelativeLayout rl_back;
    private ImageView ivRight;
    private EditText et_phone, et_password, et_password_again;
    private TextView tv_bind_tip, tv_yinsi, tv_xieyi;
    private Button btn_binding;
    private CheckBox chk_ok;

    /**
     * Holds the new points figure that comes back with a successful bind; only the bind callback
     * sets it.
     */
    private int newIntegral;
    public static AccountBindingFragment newInstance() {
        return new AccountBindingFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_account_binding, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are looked up here, so the fields stay null until the view exists, and every
        // listener below depends on this having run first.
        et_phone = view.findViewById(R.id.et_phone);
        et_password = view.findViewById(R.id.et_password);
        et_password_again = view.findViewById(R.id.et_password_again);
        tv_bind_tip = view.findViewById(R.id.tv_bind_tip);
        tv_yinsi = view.findViewById(R.id.tv_yinsi);
        tv_xieyi = view.findViewById(R.id.tv_xieyi);
        btn_binding = view.findViewById(R.id.btn_binding);
        chk_ok = view.findViewById(R.id.chk_ok);
        ivRight = view.findViewById(R.id.iv_right);

        btn_binding.setOnClickListener(this);
        tv_xieyi.setOnClickListener(this);
        tv_yinsi.setOnClickListener(this);
        // A checked-change listener fires only on changes, so the button keeps the enabled state
        // the layout gives it until the box is first toggled.
        chk_ok.setOnCheckedChangeListener(this);
        ivRight.setOnClickListener(this);

    }

    /**
     * Reads the three fields and stops at the first rule that fails, showing that rule's message
     * in tv_bind_tip. Only when every rule passes is the tip hidden and the server check started.
     * Text is sent as typed, without trimming.
     */
    private void getData() {
        String sPhone = et_phone.getText().toString();
        String sPassword = et_password.getText().toString();
        String sPasswordAgain = et_password_again.getText().toString();

        if (TextUtils.isEmpty(sPhone)) {

            tv_bind_tip.setText("手机号不能为空");
            tv_bind_tip.setVisibility(View.VISIBLE);
            return;
        } else if (TextUtils.isEmpty(sPassword)) {
            tv_bind_tip.setText("密码不能为空");
            tv_bind_tip.setVisibility(View.VISIBLE);
            return;

        } else if (TextUtils.isEmpty(sPasswordAgain)) {
            tv_bind_tip.setText("确认密码不能为空");
            tv_bind_tip.setVisibility(View.VISIBLE);
            return;
        } else if (!Validator.isMobile(sPhone)) {
            tv_bind_tip.setText("手机号格式不正确，请重新输入");
            tv_bind_tip.setVisibility(View.VISIBLE);
            return;
        } else if (!sPassword.equals(sPasswordAgain)) {
            tv_bind_tip.setText("两次密码不一致，请重新输入");
            tv_bind_tip.setVisibility(View.VISIBLE);
            return;
        } else {
            // INVISIBLE rather than GONE keeps the tip's space in the layout, so the form does not
            // shift when a message appears or clears.
            tv_bind_tip.setVisibility(View.INVISIBLE);
        }

        // The confirm password is forwarded too, so the server receives both copies even though
        // they were just found equal.
        isNotOtherUserBinding(sPhone, sPassword, sPasswordAgain);


    }

    @Override
    public void onClick(View view) {
        // Only the four ids registered in onViewCreated arrive here; any other id falls through
        // the switch with no action.
        switch (view.getId()) {
            case R.id.tv_xieyi:
                Intent intent_xieyi=new Intent(getActivity(), WebViewActivity.class);
                // Both links open the same WebViewActivity and differ only in the extras: "type"
                // is "1" here and "2" for the privacy link, plus a different title.
                intent_xieyi.putExtra("type","1");
                intent_xieyi.putExtra("title","用户协议");
                startActivity(intent_xieyi);
                break;
            case R.id.tv_yinsi:
                Intent intent_yinsi=new Intent(getActivity(), WebViewActivity.class);
                intent_yinsi.putExtra("type","2");
                intent_yinsi.putExtra("title","隐私政策");
                startActivity(intent_yinsi);
                break;
            case R.id.btn_binding:
                getData();
                break;
            case R.id.iv_right:
                startActivity(new Intent(getActivity(), CustomerServiceActivity.class));
                break;
        }

    }

    /**
     * 判断是否有其他账号绑定
     *
     * @param username
     * @param password
     * @param password2
     */
    private void isNotOtherUserBinding(String username, String password, String password2) {
        // The stored user id is read with 0 passed as the default, cast to int, and sent with the
        // request alongside the typed credentials.
        int userId = (int) SpUtils.getParam(getContext(), SPKey.USER_ID, 0);
        Request.getInstance().isNotOtherUserBinding(userId, username, password,
                password2, new BaseHttpCallBack<IsNotOtherUserBindingResponse>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete() {
                    }

                    // A network failure shows only a generic toast; the inputs and tip stay as
                    // they were, so the user can tap bind again.
                    @Override
                    public void onFail(String error) {
                        GlobalFunction.showToast(getContext(), "网络异常，请稍后再试");
                    }

                    @Override
                    public void onSuccess(IsNotOtherUserBindingResponse response) {
                        // Code 0 means the request was accepted, and the separate binding flag
                        // then chooses between binding and the merge prompt. Any other code shows
                        // the server's msg.
                        if (response.getCode() == 0) {
                            // Only a flag of exactly 0 binds; any other value is treated as the
                            // number being bound elsewhere.
                            if (response.getIsNotOtherUserBinding() == 0) {
                                // 绑定
                                SpUtils.setParam(SPKey.USER_ACCOUNT_ID,username);
                                // Only a hash of the password is kept locally, next to the phone
                                // number stored as the account id.
                                SpUtils.setParam(SPKey.USER_PASSWORD, PasswordUtils.hash(password));
                                newIntegral = response.getNewIntegral();
                                Log.e("newIntegral123===", String.valueOf(newIntegral));
                                GlobalFunction.showToast(getContext(), "绑定成功");
                                // The "change_fragment_view" message goes to the default EventBus,
                                // and whichever subscriber receives it decides what replaces this
                                // form.
                                EventMessage msg = new EventMessage();
                                msg.setMessage("change_fragment_view");
                                EventBus.getDefault().post(msg);
                            } else {
                                GlobalFunction.showToast(getContext(), "已被其他用户绑定");
                                // The dialog is shown before its text and button labels are set,
                                // so those setters fill in a dialog that is already visible.
                                final DialogTips dialogTips = new DialogTips(getContext(), R.style.MyMiddleDialogStyle);
                                dialogTips.show();
                                dialogTips.setContentText("账号已存在，是否合并账号");
                                dialogTips.setSureBtnText("确定");
                                dialogTips.setCancelBtnText("取消");
                                // Confirm sends merger 1 and cancel sends merger 2, so declining
                                // still makes a request rather than just closing. Both use the
                                // username and passwords that passed getData's checks.
                                dialogTips.setOnTipDialogSureClick(new DialogTips.OnTipDialogSureClick() {
                                    @Override
                                    public void onTipDialogSureClick() {
                                        // 合并
                                        integralIsNotMerge(username, password, password2, 1);
                                    }
                                });
                                dialogTips.setOnTipDialogCancelClick(new DialogTips.OnTipDialogCancelClick() {
                                    @Override
                                    public void onTipDialogCancelClick() {
                                        // 不合并
                                        integralIsNotMerge(username, password, password2, 2);
                                    }
                                });
                            }
                        } else {
                            GlobalFunction.showToast(getContext(), response.getMsg());
                        }
                    }
                });


    }

    /**
     * 是否合并
     */
    private void integralIsNotMerge(String username, String password, String password2, int merger) {
        // Uses the same stored-id lookup as the bind check, with 0 as the default, and passes
        // merger through unchanged.
        int userId = (int) SpUtils.getParam(getContext(), SPKey.USER_ID, 0);
        Request.getInstance().integralIsNotMerge(userId, username, password, password2, merger, new BaseHttpCallBack<IntegralIsNotMergeResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {

            }

            // A failed merge call shows nothing, unlike the bind check.
            @Override
            public void onFail(String error) {

            }

            @Override
            public void onSuccess(IntegralIsNotMergeResponse response) {
                // Both branches show the server's msg, so success and failure differ to the user
                // only by that text.
                if (response.getCode() == 0) {
                    GlobalFunction.showToast(getContext(), response.getMsg());
                } else {
                    GlobalFunction.showToast(getContext(), response.getMsg());
                }
            }
        });


    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only chk_ok is registered for checked changes, so this switch has one live case.
        switch (compoundButton.getId()) {
            case R.id.chk_ok:
                // Checking the box enables binding and clears any tip, including an earlier
                // validation message. Unchecking disables binding and replaces the tip with the
                // agreement reminder.
                if (isChecked) {
                    btn_binding.setEnabled(true);
                    tv_bind_tip.setVisibility(View.INVISIBLE);
                } else {
                    btn_binding.setEnabled(false);
                    tv_bind_tip.setText("请阅读并同意《用户协议》和《隐私政策》");
                    tv_bind_tip.setVisibility(View.VISIBLE);
                }
                break;
        }

    }
}
