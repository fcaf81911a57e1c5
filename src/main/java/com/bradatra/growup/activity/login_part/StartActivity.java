/*
 * Decides where the app goes at launch. On first run it records a flag in SnappyDB and opens the
 * lead screen after a delay. Otherwise it loads the saved login into app and chains requests
 * through app.requestModel, whose replies come back to the onEvent methods. requestIndex tells
 * each reply which step it answers, and the field intent holds the screen picked before the last
 * request so that reply can be passed to it. A failed request goes to the login screen.
 */
package com.bradatra.growup.activity.login_part;

import android.content.Intent;
import android.widget.Toast;

import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.umeng.analytics.MobclickAgent;
import com.bradatra.growup.R;
import com.bradatra.growup.activity.BaseActivity;
import com.bradatra.growup.activity.TabHostActivity_;
import com.bradatra.growup.utils.ContainUtil;
import com.bradatra.growup.utils.RequestAddress;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity(R.layout.activity_start)
public class StartActivity extends BaseActivity {

	/**
	 * True only when this launch found no firstUse key in the database.
	 */
	private boolean firstUse = false;
	Intent intent ;
	/**
	 * Version-check reply, kept from step 0 so step 2 can pass it on with the final data.
	 */
	private JsonData updateJsonData;
	/**
	 * Which reply the next onEvent expects: 0 for the version check, 1 for user info, 2 for the
	 * questionnaire or task list.
	 */
	private int requestIndex;

	@Override
	public void initView() {
		MobclickAgent.onEvent(this, "init");
		try{
			DB snappydb = DBFactory.open(this);
			if(!snappydb.exists("firstUse")){
				firstUse = true;
				// Stores the key so later launches take the else branch; only its existence is
				// checked, never its value.
				snappydb.put("firstUse", false);
				//进入欢迎页
				intent = new Intent(this, LeadActivity_.class);
				// Runs on the UI thread after a 1000 ms delay, then finishes this screen.
				changeActivity();
			}else{
				//获取用户编号
				app.actor_id = snappydb.exists("actor_id") ? snappydb.getInt("actor_id") : 0;
				//access_token
				app.access_token = snappydb.exists("access_token") ? snappydb.get("access_token") : "";
				//获取手机号码
				app.phone_number = snappydb.exists("phone_number") ? snappydb.get("phone_number") : "";

				// Set before sending so the reply is read as the version check.
				requestIndex = 0;
				//进行版本检测
				Map<String,Object> dataMap = new HashMap<String, Object>();
				dataMap.put("device_type", "android");
				dataMap.put("current_version", app.version);
				app.requestModel.getData(RequestAddress.CHECK_UPDATE, dataMap);
			}
			snappydb.close();
		}catch(SnappydbException e){
			e.printStackTrace();
			// The stored login cannot be read: go to login, as after a failed request.
			goToNextActivity(new Intent(this, LoginActivity_.class));
		}

	}

	public void onEvent(JsonData jsonData) {
		loadingDialog.close();
		if (!ContainUtil.containError(this, jsonData)) {
			// Step 0: an actor_id of 0 means no saved user, so the login screen gets the update
			// reply instead of user info being fetched.
			if (requestIndex == 0) {
				updateJsonData = jsonData;
				if(!firstUse){
					if(app.actor_id != 0) {
						requestIndex = 1;
						app.requestModel.getData(RequestAddress.GET_USER_INFO);
					}else{
						//没有编号，跳转到登录界面
						Intent intent = new Intent(this, LoginActivity_.class);
						intent.putExtra("jsonData", jsonData.getRawData().toString());
						goToNextActivity(intent);
					}
				}
			} else if (requestIndex == 1) {
				handleData(jsonData);
			}else if(requestIndex == 2) {
				intent.putExtra("jsonData", jsonData.getRawData().toString());
				intent.putExtra("updateJsonData", updateJsonData.getRawData().toString());
				goToNextActivity(intent);
			}
		}
	}

	/**
	 * Any failed request, at any step, ends at the login screen.
	 */
	public void onEvent(FailData failData) {
		loadingDialog.close();
		goToNextActivity(new Intent(this, LoginActivity_.class));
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

	private void handleData(JsonData jsonData) {
		if (!ContainUtil.containError(this, jsonData)) {
			// Only statuses 20702, 30002 and 0 are handled; with 20702 the screen stays and shows
			// the server's desc text.
			int status = jsonData.optInt("status");
			if (status == 20702) {
				String desc = ContainUtil.getContainedStringValue(jsonData, "desc");
				Toast.makeText(this, desc, Toast.LENGTH_LONG).show();
			} else if (status == 30002) {
				intent = new Intent(this, CompleteInfoFirstActivity_.class);
				goToNextActivity(intent);
				finish();
			} else if (status == 0) {
				JsonData responseData = jsonData.optJson("response");
				try{
					DB snappydb = DBFactory.open(this);
					// 获取孩子性别和生日
					app.child_sex = ContainUtil.getContainedStringValue(responseData, "child_sex");
					app.child_birthday = ContainUtil.getContainedStringValue(responseData, "child_birthday");

					snappydb.close();
				}catch(SnappydbException e){
					e.printStackTrace();
				}
				// A payment_status of 0 moves to step 2; question_status then picks both the next
				// screen and the request whose reply it gets, e.g. 1 gives the tab host and the
				// task list.
				int payment_status = ContainUtil.getContainedIntValue(responseData, "payment_status");
				if (payment_status == 0) {
					requestIndex = 2;
					int question_status = ContainUtil.getContainedIntValue(responseData, "question_status");
					if (question_status != 1) {//未做问卷
						intent = new Intent(this, QuestionnairActivity_.class);
						app.requestModel.getData(RequestAddress.GET_QUESTIONNAIRS);
					} else {
						intent = new Intent(this, TabHostActivity_.class);

						Map<String,Object> dataMap = new HashMap<String, Object>();
						app.requestModel.getData(RequestAddress.GET_TASK_LIST, dataMap);
					}
				}
			}
		}
	}

	@UiThread(delay = 1000)
	public void changeActivity() {
		goToNextActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back on this screen ends the whole process rather than returning to a previous one.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
}
