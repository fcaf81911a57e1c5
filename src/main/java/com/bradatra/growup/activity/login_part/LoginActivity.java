/*
 * Signs a user in with phone and password, then sends them to the next screen based on the
 * server's replies. A login click posts the credentials, and every reply comes back through the
 * two onEvent methods. requestIndex records which request is outstanding, so onEvent can read the
 * JSON as a login result (0), user info (1) or data for the next screen (2). handleLoginData
 * stores the tokens and requests user info. handleUserInfoData then picks the completion,
 * questionnaire or tab screen and fetches that screen's data first where it needs it. A
 * version-check reply passed in as the jsonData extra makes initView offer an upgrade.
 */
package com.bradatra.growup.activity.login_part;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.umeng.analytics.MobclickAgent;
import com.bradatra.growup.R;
import com.bradatra.growup.activity.BaseActivity;
import com.bradatra.growup.activity.TabHostActivity_;
import com.bradatra.growup.activity.WebViewActivity_;
import com.bradatra.growup.config.Global;
import com.bradatra.growup.crashhandler.util;
import com.bradatra.growup.service.UpdateService;
import com.bradatra.growup.utils.CommonConstants;
import com.bradatra.growup.utils.ContainUtil;
import com.bradatra.growup.utils.RequestAddress;
import com.bradatra.growup.utils.TActivityManager;
import com.bradatra.growup.utils.netstate.TANetworkStateReceiver;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

	@ViewById
	EditText input_phone, input_password;
	@ViewById
	Button btn_login, btn_regist;
	@ViewById
	TextView header_title, forgot_pwd;
	@ViewById
	ImageView agree_status_img;

	/**
	 * Kept from the login click so handleLoginData can store it as app.phone_number once the reply
	 * arrives.
	 */
	private String phone;

	/**
	 * Raw JSON of a version-check reply given by the launching screen; when it is null or empty,
	 * initView skips the check.
	 */
	@Extra
	String jsonData;
	/**
	 * Target screen chosen in handleUserInfoData and held until the reply for requestIndex 2
	 * arrives, which is attached to it as the jsonData extra.
	 */
	private Intent intent;
	/**
	 * Decides how onEvent reads the next reply: 0 is set on a login click, 1 after login succeeds,
	 * 2 once a questionnaire or task-list fetch is sent. It holds one value, so a second request
	 * sent before the first reply would route that reply the wrong way.
	 */
	private int requestIndex;
	/**
	 * Number of back presses inside the current 2-second window; a timer resets it.
	 */
	private int quitNumber;
	/**
	 * Starts true, so login is allowed until the agreement icon is tapped to clear it.
	 */
	private boolean agreeProtocol = true;
	private boolean goToMain;

	@Override
	public void initView() {
		header_title.setText("请先登陆");
		if (!TextUtils.isEmpty(jsonData)) {
			checkVersion(JsonData.create(jsonData));
		}
	}

	@UiThread
	public void onEvent(JsonData jsonData) {
		loadingDialog.close();
		if (requestIndex == 0) {
			if (!ContainUtil.containError(this, jsonData)) {
				handleLoginData(jsonData);
			}
		} else if (requestIndex == 1) {
			handleUserInfoData(jsonData);
		} else if (requestIndex == 2) {
			intent.putExtra("jsonData", jsonData.getRawData().toString());
			goToNextActivity(intent);
		}
	}

	@UiThread
	public void onEvent(FailData fail) {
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

	// 处理登录的返回数据
	private void handleLoginData(JsonData jsonData) {

		// Fills the shared app fields first, then writes them to SnappyDB. If the write throws,
		// the stack trace is printed and login carries on with the in-memory values.
		app.actor_id = ContainUtil.getContainedIntValue(jsonData, "actor_id");
		app.actor_type = ContainUtil.getContainedIntValue(jsonData, "actor_type");
		app.access_token = ContainUtil.getContainedStringValue(jsonData, "access_token");
		String refresh_token = ContainUtil.getContainedStringValue(jsonData, "refresh_token");
		app.phone_number = phone;

		Log.d("dure", "actor_id = " + app.actor_id);
		try {
			DB snappyDB = DBFactory.open(LoginActivity.this);
			snappyDB.putInt("actor_id", app.actor_id);
			snappyDB.put("access_token", app.access_token);
			snappyDB.put("refresh_token", refresh_token);
			snappyDB.putInt("actor_type", app.actor_type);
			snappyDB.put("phone_number", app.phone_number);
			snappyDB.close();
		} catch (SnappydbException e) {
			e.printStackTrace();
		}
		// Set before the request goes out so the reply is routed to handleUserInfoData.
		requestIndex = 1;
		Map<String, Object> dataMap = new HashMap<String, Object>();
		loadingDialog.show();
		app.requestModel.getData(RequestAddress.GET_USER_INFO, dataMap);
	}

	// 处理用户信息
	private void handleUserInfoData(JsonData jsonData) {
		if (!ContainUtil.containError(this, jsonData)) {
			// Status 20702 shows the server's desc and stays on this screen. 30002 moves on
			// without another request, and 0 reads the response. Any other status does nothing.
			int status = jsonData.optInt("status");
			if (status == 20702) {
				String desc = ContainUtil.getContainedStringValue(jsonData, "desc");
				Toast.makeText(this, desc, Toast.LENGTH_LONG).show();
			} else if (status == 30002) {
				// 30002 用户信息不完整
				intent = new Intent(this, CompleteInfoFirstActivity_.class);
				goToNextActivity(intent);
			} else if (status == 0) {
				JsonData responseData = jsonData.optJson("response");
				try {
					DB snappyDB = DBFactory.open(LoginActivity.this);
					// Copies the child's sex and birthday into the app fields only; nothing is
					// written to the opened database.
					app.child_sex = ContainUtil.getContainedStringValue(responseData, "child_sex");
					app.child_birthday = ContainUtil.getContainedStringValue(responseData, "child_birthday");
					snappyDB.close();
				} catch (SnappydbException e) {
					e.printStackTrace();
				}

				// Only payment_status 0 goes on. Any other value leaves the user here with the
				// dialog already closed.
				int payment_status = ContainUtil.getContainedIntValue(responseData, "payment_status");
				if (payment_status == 0) {
					requestIndex = 2;
					int question_status = ContainUtil.getContainedIntValue(responseData, "question_status");
					// Any value other than 1 sends the user to the questionnaire; the questions
					// are fetched first and handed over by onEvent.
					if (question_status != 1) {
						// 没有填写问卷
						intent = new Intent(this, QuestionnairActivity_.class);
						loadingDialog.show();
						app.requestModel.getData(RequestAddress.GET_QUESTIONNAIRS);
					} else {
						intent = new Intent(this, TabHostActivity_.class);
						loadingDialog.show();
						Map<String, Object> dataMap = new HashMap<String, Object>();
						app.requestModel.getData(RequestAddress.GET_TASK_LIST, dataMap);
					}
				}
			}
		}
	}

	/**
	 * Sets updateIsChecked first, so the check counts as done even when the reply is null, empty
	 * or an error. The version is compared as text with equals, so any difference, higher or
	 * lower, prompts an update. For example, a local "3" against a server "4" shows the dialog,
	 * while "4" against "4" deletes the leftover apk.
	 */
	public void checkVersion(JsonData map) {
		updateIsChecked = true;
		if (map != null && map.length() != 0) {
			if (ContainUtil.containError(this, map)) {
				return;
			}

			int status = ContainUtil.getContainedIntValue(map, "status");
			if (status == 0) {
				JsonData responseMap = map.optJson("response");
				if (responseMap != null && responseMap.length() > 0) {
					final String url = ContainUtil.getContainedStringValue(responseMap, "url");
					String last_version = ContainUtil.getContainedStringValue(responseMap, "last_version");
					String upgrade_desc = ContainUtil.getContainedStringValue(responseMap, "upgrade_desc");
					ContainUtil.getContainedBooleanValue(responseMap, "is_force");

					if (util.getVersionCode(this).equals(last_version) == false) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("软件升级").setMessage(upgrade_desc).setPositiveButton("更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								// The update service gets the download url and the app-name
								// resource id; this screen stays open while it runs.
								Intent intent = new Intent(LoginActivity.this, UpdateService.class);
								intent.putExtra("titleId", R.string.app_name);
								intent.putExtra("url", url);

								// 启动后台服务更新应用
								startService(intent);
							}
						}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

						builder.create().show();
					} else {
						// 不用升级了
						File updateFile = new File(Global.downloadDir, getResources().getString(R.string.app_name) + ".apk");
						if (updateFile.exists()) {
							updateFile.delete();
						}
					}
				}
			}
		}
	}

	@Click({ R.id.btn_login, R.id.btn_regist, R.id.protocol, R.id.forgot_pwd, R.id.agree_status_img })
	public void viewClicked(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// Reset before validation, so a rejected click still leaves the index at 0 for the
			// coming login reply.
			requestIndex = 0;
			phone = input_phone.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
				return;
			}
			if (phone.length() != 11) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
				return;
			}
			String password = input_password.getText().toString();
			if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
				return;
			}
			if (password.length() < 6) {
				Toast.makeText(this, "密码长度至少6位", Toast.LENGTH_LONG).show();
				return;
			}
			if (!agreeProtocol) {
				Toast.makeText(this, "请选择同意用户协议", Toast.LENGTH_LONG).show();
				return;
			}

			loadingDialog.show();
			Map<String, Object> dataMap = new HashMap<String, Object>();
			// The body follows the OAuth 2 password grant: the client credentials plus the phone
			// as identity and the password.
			dataMap.put("client_id", CommonConstants.client_id);
			dataMap.put("client_secret", CommonConstants.client_secret);
			dataMap.put("grant_type", "password");
			dataMap.put("identity", phone);
			dataMap.put("password", password);
			app.requestModel.postData(RequestAddress.LOGIN, dataMap);
			break;
		case R.id.btn_regist: {
			MobclickAgent.onEvent(this, "regist_regist");
			Intent intent = new Intent(this, RegistFirstActivity_.class);
			// forgot_pwd opens the same screen; only this comeFrom extra differs ("regist" here,
			// "reset" there).
			intent.putExtra("comeFrom", "regist");
			goToNextActivity(intent);
			break;
		}
		case R.id.forgot_pwd: {
			Intent intent = new Intent(this, RegistFirstActivity_.class);
			intent.putExtra("comeFrom", "reset");
			goToNextActivity(intent);
			break;
		}
		case R.id.protocol: {
			Intent intent = new Intent(this, WebViewActivity_.class);
			intent.putExtra("url", RequestAddress.PROTOCOL);
			intent.putExtra("title", "用户协议");
			// Opened with startActivity and a slide animation rather than goToNextActivity.
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
		case R.id.agree_status_img:
			// Flips the flag and swaps the icon to match; the flag is checked at the next login
			// click.
			agreeProtocol = !agreeProtocol;
			if (agreeProtocol) {
				agree_status_img.setImageResource(R.drawable.agreement_selected_icon);
			} else {
				agree_status_img.setImageResource(R.drawable.agreement_unselect_icon);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Each back press adds one and schedules its own timer that sets the count back to 0 after
		// 2000 ms. Presses at 0 s and 1.5 s reach 2 and exit. Presses at 0 s and 2.5 s each count
		// as 1 and only show the toast.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quitNumber++;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					quitNumber = 0;
					timer.cancel();
				}
			}, 2000);

			if (quitNumber != 2) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				// Returns without calling super, so the first press does not close the screen.
				return false;
			} else {
				// Exit finishes this screen, unregisters the network-state receiver, then asks the
				// activity manager to close the app.
				finish();
				TANetworkStateReceiver.unRegisterNetworkStateReceiver(this);
				TActivityManager.getAppManager().AppExit(this, true);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
