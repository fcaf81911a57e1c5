/*
 * Final screen of the flow. In sign-up mode it sends a user name and password with the phone and
 * code from the second screen to REGIST_FINISH; in recovery mode it sends a new password, entered
 * twice, to RESET_FINISH. The request map is kept in a field so the retry dialog shown after a
 * network failure can post it again unchanged. A successful sign-up stores the account ids and
 * tokens on app and in SnappyDB, shows a success note and opens CompleteInfoFirstActivity_ one
 * second later. A successful reset (status 0) offers a dialog that leads to LoginActivity_, and
 * any other status shows a toast.
 */
package com.bradatra.growup.activity.login_part;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.umeng.analytics.MobclickAgent;
import com.bradatra.growup.R;
import com.bradatra.growup.activity.BaseActivity;
import com.bradatra.growup.utils.CommonConstants;
import com.bradatra.growup.utils.ContainUtil;
import com.bradatra.growup.utils.RequestAddress;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@SuppressLint("ShowToast")
@SuppressWarnings("deprecation")
@EActivity(R.layout.activity_regist_third)
public class RegistThirdActivity extends BaseActivity {

	@ViewById
	TextView step_3, step_4, header_title, step_3_text, step_4_text;

	@ViewById
	ImageView left_img;

	@ViewById
	EditText user_name, password, reset_pwd, reset_pwd_again;

	@ViewById
	RelativeLayout btn_next_step, regist_success_text_layout;

	@ViewById
	LinearLayout regist_layout, reset_layout;

	@Extra
	String comeFrom;

	/**
	 * Phone and code come from the Intent extras of the second screen and are sent back with the
	 * final request.
	 */
	String phoneNumberStr;
	String codeStr;

	/**
	 * Built at each valid submit; the retry dialog reposts this exact map, so it holds the last
	 * values sent.
	 */
	private HashMap<String, Object> map;

	@Override
	public void initView() {
		step_3.setBackgroundResource(R.drawable.blue_circle_drawable);
		step_3_text.setTextColor(getResources().getColor(R.color.blue_title));
		Intent intent = getIntent();
		if (intent != null) {
			phoneNumberStr = intent.getStringExtra("phone_number");
			codeStr = intent.getStringExtra("code");
		}
		// Sign-up labels are the default; any comeFrom other than "regist" swaps in the reset
		// fields and recovery texts.
		header_title.setText("注册");
		if (!"regist".equals(comeFrom)) {
			header_title.setText("找回密码");
			regist_layout.setVisibility(View.GONE);
			reset_layout.setVisibility(View.VISIBLE);
			step_3_text.setText("更改密码");
			step_4_text.setText("成功找回");
		}
		left_img.setVisibility(View.VISIBLE);
	}

	@UiThread
	public void onEvent(JsonData jsonData) {
		loadingDialog.close();
		if (ContainUtil.containError(this, jsonData)) {
			return;
		}
		// The step indicator moves to step 4 for either mode before the reply body is checked, so
		// an empty reply still shows step 4.
		step_3.setBackgroundResource(R.drawable.gray_circle_drawable);
		step_3_text.setTextColor(getResources().getColor(R.color.gray_description));
		step_4.setBackgroundResource(R.drawable.blue_circle_drawable);
		step_4_text.setTextColor(getResources().getColor(R.color.blue_title));
		if ("regist".equals(comeFrom)) {
			if (jsonData == null || jsonData.length() == 0) {
				return;
			}
			app.actor_id = ContainUtil.getContainedIntValue(jsonData, "actor_id");
			app.actor_type = ContainUtil.getContainedIntValue(jsonData, "actor_type");
			String access_token = ContainUtil.getContainedStringValue(jsonData, "access_token");
			// The profile screens that follow send app.access_token, as after a login.
			app.access_token = access_token;
			String refresh_token = ContainUtil.getContainedStringValue(jsonData, "refresh_token");
			app.phone_number = phoneNumberStr;
			// If SnappyDB throws, the error is only logged; the values on app are already set and
			// the flow continues.
			DB snappyDB;
			try {
				snappyDB = DBFactory.open(this);
				snappyDB.putInt("actor_id", app.actor_id);
				snappyDB.put("access_token", access_token);
				snappyDB.put("refresh_token", refresh_token);
				snappyDB.putInt("actor_type", app.actor_type);
				// Together with the tokens, this stored phone number outlives the Activity in
				// SnappyDB.
				snappyDB.put("phone_number", app.phone_number);
				snappyDB.close();
			} catch (SnappydbException e) {
				e.printStackTrace();
			}
			regist_success_text_layout.setVisibility(View.VISIBLE);
			regist_layout.setVisibility(View.GONE);
			btn_next_step.setVisibility(View.GONE);
			// The task runs once on the timer's thread after 1000 ms; cancelling inside run ends
			// that thread.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					goToNextActivity(new Intent(RegistThirdActivity.this, CompleteInfoFirstActivity_.class));
					timer.cancel();
				}
			}, 1000);
		} else {
			step_4_text.setText("成功找回");
			if (jsonData == null || jsonData.length() == 0) {
				return;
			}
			// Only status 0 counts as a successful reset; every other value shows the failure
			// toast.
			int status = ContainUtil.getContainedIntValue(jsonData, "status");
			loadingDialog.close();
			if (status == 0) {
				showDialog();
			} else {
				Toast.makeText(this, "密码重置失败", Toast.LENGTH_LONG).show();
			}
		}

	}

	@UiThread
	public void onEvent(FailData failData) {
		loadingDialog.close();
		showReloadDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void showReloadDialog() {
		// Reuses the confirm layout: the login button is relabelled as retry and the confirm
		// button is hidden.
		View layoutView = inflater.inflate(R.layout.dialog_confirm_layout, null);
		TextView bigText = (TextView) layoutView.findViewById(R.id.big_text);
		TextView smallText = (TextView) layoutView.findViewById(R.id.small_text);
		LinearLayout layout = (LinearLayout) layoutView.findViewById(R.id.button_layout);
		Button btn_cancel = (Button) layoutView.findViewById(R.id.btn_cancel);
		Button btn_login = (Button) layoutView.findViewById(R.id.btn_login);
		Button btn_confirm = (Button) layoutView.findViewById(R.id.btn_confirm);
		ImageView icon = (ImageView) layoutView.findViewById(R.id.icon);
		icon.setImageResource(R.drawable.red_warning_icon);
		layout.setVisibility(View.VISIBLE);
		btn_confirm.setVisibility(View.GONE);
		bigText.setText("网络加载失败");
		smallText.setText("请重试");
		btn_login.setText("重试");
		final Dialog dialog = new Dialog(this, R.style.dialog);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				loadingDialog.show();
				// retry the request that failed: registration or password reset
				if ("regist".equals(comeFrom)) {
					// The mode decides the endpoint, and the same map as the failed attempt is
					// sent again.
					app.requestModel.postData(RequestAddress.REGIST_FINISH, map);
				} else {
					app.requestModel.postData(RequestAddress.RESET_FINISH, map);
				}
			}
		});
		// Touching outside dismisses this dialog, unlike the reset-success dialog below.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(layoutView);
		dialog.show();
	}

	@Click({ R.id.left_img, R.id.btn_next_step })
	public void viewClicked(View v) {
		switch (v.getId()) {
		case R.id.btn_next_step:
			MobclickAgent.onEvent(this, "regist_input_password");
			if ("regist".equals(comeFrom)) {
				// Both fields are only checked for being empty; there are no length or character
				// rules.
				String userNameStr = user_name.getText().toString();
				String passwordStr = password.getText().toString();
				if (TextUtils.isEmpty(userNameStr)) {
					Toast.makeText(this, "请输入您的用户名", Toast.LENGTH_LONG).show();
				} else if (TextUtils.isEmpty(passwordStr)) {
					Toast.makeText(this, "请输入您的密码", Toast.LENGTH_LONG).show();
				} else {
					map = new HashMap<String, Object>();
					map.put("client_id", CommonConstants.client_id);
					map.put("client_secret", CommonConstants.client_secret);
					map.put("app_key", CommonConstants.app_key);
					map.put("display_name", userNameStr);
					map.put("phone", phoneNumberStr);
					map.put("password", passwordStr);
					map.put("confirm_code", codeStr);
					loadingDialog.show();
					app.requestModel.postData(RequestAddress.REGIST_FINISH, map);
				}
			} else {
				String newPwd = reset_pwd.getText().toString();
				String newPwdSame = reset_pwd_again.getText().toString();
				if (TextUtils.isEmpty(newPwd)) {
					Toast.makeText(this, "请输入您的新密码", Toast.LENGTH_LONG).show();
				} else if (TextUtils.isEmpty(newPwdSame)) {
					Toast.makeText(this, "请再次输入密码", Toast.LENGTH_LONG).show();
				} else if (!newPwd.equals(newPwdSame)) {
					// Exact, case-sensitive comparison: "abc" and "ABC" count as different
					// entries.
					Toast.makeText(this, "两次密码输入不一致， 请重新输入", Toast.LENGTH_LONG).show();
				} else {
					map = new HashMap<String, Object>();
					// Unlike the registration map, the reset map carries no client_id,
					// client_secret or app_key.
					map.put("password", newPwdSame);
					map.put("confirm_code", codeStr);
					map.put("phone", phoneNumberStr);
					DB snappyDB;
					try {
						snappyDB = DBFactory.open(this);
						// With no stored token, or if opening or reading SnappyDB fails, the request
						// is still sent, just without access_token.
						if (snappyDB.exists("access_token")) {
							map.put("access_token", snappyDB.get("access_token"));
						}
						snappyDB.close();
					} catch (SnappydbException e) {
						e.printStackTrace();
					}
					loadingDialog.show();
					app.requestModel.postData(RequestAddress.RESET_FINISH, map);
				}
			}
			break;
		case R.id.left_img:
			finish();
			break;
		default:
			break;
		}
	}

	private void showDialog() {
		View layoutView = inflater.inflate(R.layout.dialog_confirm_layout, null);
		Button btn_cancel = (Button) layoutView.findViewById(R.id.btn_cancel);
		Button btn_login = (Button) layoutView.findViewById(R.id.btn_login);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		// Outside touches are ignored, so the user must pick cancel or go to login.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(layoutView);
		dialog.show();
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				Intent intent = new Intent(RegistThirdActivity.this, LoginActivity_.class);
				goToNextActivity(intent);
				// Finishing this screen means Back from the login screen does not return to the
				// finished reset form.
				finish();
			}
		});
	}
}
