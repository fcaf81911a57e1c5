/*
 * First screen of a two-purpose phone-verification flow: when the comeFrom extra is "regist" it
 * drives sign-up, and any other value, null included, drives password recovery. initView relabels
 * the header and step texts to suit the mode. Tapping the get-code button checks the phone field
 * and posts a GET_CODE request. The reply comes back through one of the two onEvent methods. A
 * JSON reply without an error opens RegistSecondActivity_ with the mode, the phone and the
 * server's time_left, while a network failure only closes the loading dialog.
 */
package com.bradatra.growup.activity.login_part;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.bradatra.growup.R;
import com.bradatra.growup.activity.BaseActivity;
import com.bradatra.growup.utils.CommonConstants;
import com.bradatra.growup.utils.ContainUtil;
import com.bradatra.growup.utils.RequestAddress;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@SuppressLint("ShowToast")
@EActivity(R.layout.activity_regist_first)
public class RegistFirstActivity extends BaseActivity{
	
	@ViewById
	Button btn_get_code;
	
	@ViewById
	ImageView left_img;
	
	@ViewById
	TextView header_title, step_1, step_3_text, step_4_text, phone_input_text;
	
	@ViewById
	EditText phone_number;
	
	@Extra
	String comeFrom;
	
	@Override
	public void initView() {
		// Comparing the literal first keeps a null comeFrom from throwing; null falls into the
		// recovery labels.
		if ("regist".equals(comeFrom)) {
			header_title.setText("注册");
		}else {
			step_3_text.setText("更改密码");
			step_4_text.setText("成功找回");
			header_title.setText("找回密码");
		}
		left_img.setVisibility(View.VISIBLE);
		step_1.setBackgroundResource(R.drawable.blue_circle_drawable);
		phone_input_text.setTextColor(getResources().getColor(R.color.blue_title));
	}
	
	@SuppressWarnings("deprecation")
	@UiThread
	public void onEvent(JsonData jsonData) {
		loadingDialog.close();
		if (ContainUtil.containError(this, jsonData)) {
			return;
		}
		// time_left becomes the timeLeft extra that starts the resend countdown on the second
		// screen.
		int timeLeft = jsonData.optInt("time_left");
		Intent intent = new Intent(this, RegistSecondActivity_.class);
		intent.putExtra("comeFrom", comeFrom);
		// The phone is read from the field again when the reply arrives, so an edit made while the
		// request was pending would be forwarded instead of the sent value.
		intent.putExtra("phone_number", phone_number.getText().toString());
		intent.putExtra("timeLeft", timeLeft);
		goToNextActivity(intent);
	}
	
	@UiThread
	public void onEvent(FailData failData) {
		loadingDialog.close();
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
	
	@Click({R.id.btn_get_code,R.id.left_img})
	public void viewClicked(View v) {
		switch (v.getId()) {
		case R.id.btn_get_code:
			MobclickAgent.onEvent(this, "regist_message_code");
			String phone = phone_number.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
				break;
			}else if (phone.length()!=11) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
				break;
			}
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("client_id", CommonConstants.client_id);
			dataMap.put("client_secret", CommonConstants.client_secret);
			dataMap.put("app_key", CommonConstants.app_key);
			dataMap.put("phone", phone);
			// The server is told which flow the code is for: register or password.
			if ("regist".equals(comeFrom)) {
				dataMap.put("type", "register");
			} else {
				dataMap.put("type", "password");
			}
			// The dialog is shown before posting; both onEvent handlers close it.
			loadingDialog.show();
			app.requestModel.postData(RequestAddress.GET_CODE, dataMap);
			break;
		case R.id.left_img:
			finish();
			break;
		default:
			break;
		}
	}
}
