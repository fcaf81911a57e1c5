/*
 * Second screen: shows a resend countdown and sends the entered code for verification.
 * requestIndex records the last request sent (1 for verify, 0 for resend), so the shared
 * onEvent(JsonData) can tell the two replies apart. prapareTask builds a fresh Timer and TimerTask
 * that tick once a second on the timer's thread and call countDown, which runs on the UI thread.
 * At zero, cancelTask restores the resend button. The gettingCode flag is shared by the timer
 * thread and the UI thread, and it decides both whether ticks still count down and whether a
 * failed request may unlock resend.
 */
package com.bradatra.growup.activity.login_part;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_regist_second)
public class RegistSecondActivity extends BaseActivity {

	@ViewById
	TextView header_title, step_2, step_3_text, step_4_text, send_info, code_input_text;

	@ViewById
	ImageView left_img;
	
	@ViewById
	EditText code;
	
	@ViewById
	Button btn_get_code;
	
	@ViewById
	RelativeLayout btn_next_step;
	
	@Extra
	String comeFrom;

	/**
	 * Starting value of the countdown in seconds, supplied as the timeLeft extra from the first
	 * screen's time_left.
	 */
	@Extra
	int timeLeft = 60;
	
	/**
	 * 1 while the last request sent was a verify, 0 for a resend; read in onEvent(JsonData) to
	 * pick the branch.
	 */
	private int requestIndex;
	
	private String phoneNumberStr;
	private String codeStr;
	
	/**
	 * True from prapareTask until cancelTask, so it stays true while a countdown is running.
	 */
	private boolean gettingCode;
	private Timer timer;
	private TimerTask timerTask;
	
	@Override
	public void initView() {
		Log.d("dure", "timeLeft = "+timeLeft);
		left_img.setVisibility(View.VISIBLE);
		step_2.setBackgroundResource(R.drawable.blue_circle_drawable);
		code_input_text.setTextColor(getResources().getColor(R.color.blue_title));
		Intent intent = getIntent();
		if (intent!=null) {
			phoneNumberStr = intent.getStringExtra("phone_number");
		}
		// The layout text of send_info is used as a format string, and the phone number fills its
		// placeholder.
		send_info.setText(String.format(send_info.getText().toString(), phoneNumberStr));
		// The pressed colour marks the button as locked during the countdown.
		btn_get_code.setBackgroundColor(getResources().getColor(R.color.red_pressed));
		if ("regist".equals(comeFrom)) {
			header_title.setText("注册");
		} else {
			step_3_text.setText("更改密码");
			step_4_text.setText("成功找回");
			header_title.setText("找回密码");
		}
		prapareTask();
		// Locked like after a resend, so no second countdown starts while this one runs.
		btn_get_code.setClickable(false);
		// Delay 0 and period 1000 ms: with timeLeft 60 the ticks show 60, 59 … 1, and the 61st
		// tick (count 0) ends the countdown after about 60 seconds.
		timer.schedule(timerTask, 0, 1000);
	}

	@SuppressWarnings("deprecation")
	@UiThread
	public void onEvent(JsonData jsonData) {
		loadingDialog.close();
		if (ContainUtil.containError(this, jsonData)) {
			unlockResend();
			return;
		}
		// A successful verify hands the phone, the verified code and the mode to the third screen,
		// which sends the code again with the final request.
		if (requestIndex == 1) {
			Intent intent = new Intent(this, RegistThirdActivity_.class);
			intent.putExtra("phone_number", phoneNumberStr);
			intent.putExtra("code", codeStr);
			intent.putExtra("comeFrom", comeFrom);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			// The resend reply's time_left restarts the countdown, as the first step's reply started it.
			if (jsonData.has("time_left")) {
				timeLeft = jsonData.optInt("time_left");
			}
			// prapareTask must run before schedule because a cancelled Timer cannot be scheduled
			// again.
			prapareTask();
			timer.schedule(timerTask, 0, 1000);
			btn_get_code.setClickable(false);
			btn_get_code.setBackgroundColor(getResources().getColor(R.color.red_pressed));
		}

	}

	@UiThread
	public void onEvent(FailData failData) {
		loadingDialog.close();
		unlockResend();
	}

	/** After a refused or failed request: the verify locked resend, and no countdown will unlock it. */
	private void unlockResend() {
		// While a countdown runs, cancelTask unlocks the button at zero instead.
		if (!gettingCode) {
			btn_get_code.setClickable(true);
		}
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

	@Click({ R.id.btn_next_step, R.id.left_img, R.id.btn_get_code })
	public void clicked(View v) {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		switch (v.getId()) {
		case R.id.btn_next_step:
			MobclickAgent.onEvent(this, "regist_check_message");
			codeStr = code.getText().toString();
			if (TextUtils.isEmpty(codeStr)) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else {
				requestIndex = 1;
				// Resend stays locked while the verify is pending; unlockResend reopens it on an
				// error or failure.
				btn_get_code.setClickable(false);
				loadingDialog.show();
				dataMap.put("client_id", CommonConstants.client_id);
				dataMap.put("client_secret", CommonConstants.client_secret);
				dataMap.put("app_key", CommonConstants.app_key);
				dataMap.put("phone", phoneNumberStr);
				dataMap.put("confirm_code", codeStr);
				app.requestModel.postData(RequestAddress.VERIFY_CODE, dataMap);
			}
			break;
		case R.id.btn_get_code:
			MobclickAgent.onEvent(this, "regist_message_code_again");
			// Marks the reply as a resend so onEvent restarts the countdown instead of moving on.
			requestIndex = 0;
			loadingDialog.show();
			dataMap.put("client_id", CommonConstants.client_id);
			dataMap.put("client_secret", CommonConstants.client_secret);
			dataMap.put("app_key", CommonConstants.app_key);
			dataMap.put("phone", phoneNumberStr);
			if ("regist".equals(comeFrom)) {
				dataMap.put("type", "register");
			} else {
				dataMap.put("type", "password");
			}
			app.requestModel.postData(RequestAddress.GET_CODE, dataMap);
			break;
		case R.id.left_img:
			finish();
			break;
		default:
			break;
		}
	}
	
	@UiThread
	public void countDown(int count) {
		// A count of 0 ends the countdown.
		if (count>0) {
			btn_get_code.setText("重新获取(" + count + ")");
		} else {
			cancelTask();
		}
	}
	
	private void prapareTask() {
		gettingCode = true;
		// A countdown still running stops, so only the new one ticks.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timerTask = new TimerTask() {
			// The start value is captured when the task is built, so a timeLeft changed later only
			// affects the next task.
			int count = timeLeft;
			@Override
			public void run() {
				// Once cancelTask clears gettingCode, a tick that is still queued does nothing.
				if (gettingCode) {
					countDown(count);
					count--;
				}
			}
		};
	}
	
	/**
	 * Runs on the UI thread through countDown; it resets the label and colour and stops both the
	 * task and the timer's thread.
	 */
	private void cancelTask() {
		gettingCode = false;
		btn_get_code.setText("重新获取");
		btn_get_code.setClickable(true);
		btn_get_code.setBackgroundColor(getResources().getColor(R.color.red_btn));
		timerTask.cancel();
		timer.cancel();
	}
	
}
