/*
 * Checks a phone number and password typed on the account binding layout against the account and
 * password saved in preferences, and closes the screen once both match. initView wires the back
 * area, help icon, agreement and privacy links and the bind button to onClick, and the consent
 * checkbox to onCheckedChanged. The bind button runs getData, and the checkbox enables that button
 * only while it is ticked. Two server helpers also live here: one asks whether the number is bound
 * to another user, and the merge choice from its dialog goes to the other.
 */
package com.lorvalix.bk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.lorvalix.bk.ui.base.BaseActivity;
import com.lorvalix.bk.ui.dialog.DialogTips;
import com.lorvalix.bk.utils.GlobalFunction;
import com.lorvalix.bk.utils.PasswordUtils;
import com.lorvalix.bk.utils.SpUtils;
import com.lorvalix.bk.utils.Validator;

/**
 * 登录
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private EditText et_phone;
	private EditText et_password, et_password_again;
	private TextView tv_bind_tip, tv_yinsi, tv_xieyi;
	private Button btn_binding;

	private RelativeLayout rl_back;
	private CheckBox chk_ok;
	private ImageView ivRight;
	/**
	 * Assigned only from a successful binding reply where the number is free, and read there only
	 * for the log line.
	 */
	private int newIntegral;   // 合并的积分

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.activity_account_binding);
		et_phone = findViewById(R.id.et_phone);
		et_password = findViewById(R.id.et_password);
		et_password_again = findViewById(R.id.et_password_again);
		tv_bind_tip = findViewById(R.id.tv_bind_tip);
		tv_yinsi = findViewById(R.id.tv_yinsi);
		tv_xieyi = findViewById(R.id.tv_xieyi);
		btn_binding = findViewById(R.id.btn_binding);
		rl_back = findViewById(R.id.rl_back);
		chk_ok = findViewById(R.id.chk_ok);
		ivRight = findViewById(R.id.iv_right);
		rl_back.setOnClickListener(this);
		btn_binding.setOnClickListener(this);
		tv_xieyi.setOnClickListener(this);
		tv_yinsi.setOnClickListener(this);
		chk_ok.setOnCheckedChangeListener(this);
		// Starts with consent given, so the bind button is usable until the user unticks the box.
		chk_ok.setChecked(true);
		ivRight.setOnClickListener(this);
	}


	/**
	 * Runs its checks in a fixed order and stops at the first failure, showing that message in
	 * tv_bind_tip: empty phone, empty password, phone format, phone equal to the saved account,
	 * then password against the saved value. For example, an empty phone with a wrong password
	 * reports only the empty phone.
	 */
	private void getData() {
		String phone = et_phone.getText().toString();
		String password = et_password.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			tv_bind_tip.setText("手机号不能为空");
			tv_bind_tip.setVisibility(View.VISIBLE);
			return;
		}

		if (TextUtils.isEmpty(password)) {
			tv_bind_tip.setText("密码不能为空");
			tv_bind_tip.setVisibility(View.VISIBLE);
			return;
		}

		if (!Validator.isMobile(phone)) {
			tv_bind_tip.setText("手机号格式不正确，请重新输入");
			tv_bind_tip.setVisibility(View.VISIBLE);
			return;
		}

		// Only a number equal to the account saved in preferences passes, so a well-formed but
		// different number stops here.
		if (!phone.equals(SpUtils.getParam(SPKey.USER_ACCOUNT_ID, 0))) {
			tv_bind_tip.setText("手机号错误，请重新输入");
			tv_bind_tip.setVisibility(View.VISIBLE);
			return;
		}


		// Reached only after the phone matched, so a wrong password is reported only for the right
		// account number.
		if (!PasswordUtils.matches(password, SpUtils.getParam(SPKey.USER_PASSWORD, 0))) {
			tv_bind_tip.setText("密码错误，请重新输入");
			tv_bind_tip.setVisibility(View.VISIBLE);
			return;
		}

		// Clears any earlier error before the stored password is rewritten and the screen closes.
		tv_bind_tip.setVisibility(View.INVISIBLE);
		// A password kept as it is by an earlier version is replaced by its hash.
		SpUtils.setParam(SPKey.USER_PASSWORD, PasswordUtils.hash(password));
		//成功
		GlobalFunction.showToast(getApplicationContext(), "登录成功");
		finish();
	}

	@Override
	public void onClick(View v) {
		// Only the bind button runs the credential checks; the other controls just open or close
		// screens.
		switch (v.getId()) {
			case R.id.btn_binding:
				getData();
				break;
			case R.id.iv_right:
				startActivity(new Intent(this, CustomerServiceActivity.class));
				break;
			case R.id.rl_back:
				finish();
				break;
			case R.id.tv_xieyi:
				Intent intent = new Intent(this, WebViewActivity.class);
				// WebViewActivity gets type "1" for the user agreement and "2" for the privacy
				// policy, each with its matching title.
				intent.putExtra("type", "1");
				intent.putExtra("title", "用户协议");
				startActivity(intent);
				break;
			case R.id.tv_yinsi:
				Intent intent2 = new Intent(this, WebViewActivity.class);
				intent2.putExtra("type", "2");
				intent2.putExtra("title", "隐私政策");
				startActivity(intent2);
				break;
			default:
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.chk_ok:
				// Unticking disables the bind button and shows the consent reminder; ticking again
				// hides the tip, which also clears any credential error shown there.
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


	/**
	 * 账号是否有其他用户绑定
	 */
	private void isNotOtherUserBinding(final String mobile, final String password, final String passwordAgain) {
		// Sends the saved user id, or 0 if none is saved, with the number and both password
		// fields. Code 0 with a flag of 0 means the number is free, so newIntegral is kept and a
		// toast is shown. A nonzero flag opens a merge dialog whose confirm passes 1 and whose
		// cancel passes 2 to integralIsNotMerge. Any other code shows the server message, and
		// failures show nothing.
		int userId = (int) SpUtils.getParam(getApplicationContext(), SPKey.USER_ID, 0);
		Request.getInstance().isNotOtherUserBinding(userId,mobile, password, passwordAgain, new BaseHttpCallBack<IsNotOtherUserBindingResponse>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(IsNotOtherUserBindingResponse response) {
				if (response.getCode() == 0) {
					if (response.getIsNotOtherUserBinding() == 0) {
						newIntegral = response.getNewIntegral();
						Log.e("newIntegral123===", String.valueOf(newIntegral));
						GlobalFunction.showToast(getApplicationContext(), "绑定成功");

					} else {
						GlobalFunction.showToast(getApplicationContext(), "已被其他用户绑定");
						// 弹框提醒
						final DialogTips dialogTips = new DialogTips(LoginActivity.this, R.style.MyMiddleDialogStyle);
						dialogTips.show();
						dialogTips.setContentText("账号已存在，是否合并账号");
						dialogTips.setSureBtnText("确定");
						dialogTips.setCancelBtnText("取消");
						dialogTips.setOnTipDialogSureClick(new DialogTips.OnTipDialogSureClick() {
							@Override
							public void onTipDialogSureClick() {
								integralIsNotMerge(mobile, password, passwordAgain, 1);
							}
						});
						dialogTips.setOnTipDialogCancelClick(new DialogTips.OnTipDialogCancelClick() {
							@Override
							public void onTipDialogCancelClick() {
								integralIsNotMerge(mobile, password, passwordAgain, 2);
							}
						});
					}

				} else {
					GlobalFunction.showToast(getApplicationContext(), response.getMsg());
				}
			}

			@Override
			public void onFail(String message) {

			}

			@Override
			public void onComplete() {

			}
		});
	}

	/**
	 * 是否合并积分
	 */
	private void integralIsNotMerge(String mobile, String password, String passwordAgain, int isNotMerge) {
		// Sends the merge choice (1 to merge, 2 to decline) with the same credentials and user id;
		// the server message is toasted whatever the code.
		int userId = (int) SpUtils.getParam(getApplicationContext(), SPKey.USER_ID, 0);
		Request.getInstance().integralIsNotMerge(userId,mobile, password, passwordAgain, isNotMerge, new BaseHttpCallBack<IntegralIsNotMergeResponse>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(IntegralIsNotMergeResponse response) {
				if (response.getCode() == 0) {
					GlobalFunction.showToast(getApplicationContext(), response.getMsg());

				} else {
					GlobalFunction.showToast(getApplicationContext(), response.getMsg());
				}
			}

			@Override
			public void onFail(String message) {

			}

			@Override
			public void onComplete() {

			}
		});
	}


}
