/*
 * Last profile screen. It collects the mother's, father's and expected child heights, then posts
 * the whole profile to COMPLETE_INFO with the actor id and access token. On success it requests
 * HEIGHT_PREDICT and opens HeightPredictActivity_ with the raw JSON reply. Both replies and both
 * failures come through the same onEvent handlers, and requestIndex tells them which request is in
 * flight. The retry dialog uses requestIndex too, and dataMap is kept so a retry resends the same
 * payload.
 */
package com.bradatra.growup.activity.login_part;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.bradatra.growup.R;
import com.bradatra.growup.activity.BaseActivity;
import com.bradatra.growup.utils.ContainUtil;
import com.bradatra.growup.utils.RequestAddress;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_complete_info_third)
public class CompleteInfoThirdActivity extends BaseActivity{
	@ViewById
	ImageView left_img;
	@ViewById
	TextView header_title;
	@ViewById
	RelativeLayout parent_layout,btn_next_step;
	@ViewById
	EditText input_mother_height,input_father_height,input_expect_height;
	@Extra
	String gender,birthday,birthHeight,pregnant,currentHeight,currentWeight;
	/**
	 * Built fresh on each valid submit and reused only by the retry button.
	 */
	private HashMap<String, Object> dataMap;
	// 0: submitting the profile, 1: fetching the height prediction
	private int requestIndex;
	
	@Override
	public void initView() {
		left_img.setVisibility(View.VISIBLE);
		header_title.setText("完善资料");
		
		BitmapDrawable backDrawable = app.imageProvider.getBitmapFromMemCache("completeInfoThirdStep");
		if (backDrawable == null) {
			Bitmap readBitmap = app.imageProvider.decodeSampledBitmapFromResource(R.drawable.info_3_bg);
			backDrawable = app.imageProvider.createBitmapDrawable(getResources(), readBitmap);
			app.imageProvider.addBitmapToMemCache("completeInfoThirdStep", backDrawable);
		}
		parent_layout.setBackgroundDrawable(backDrawable);
	}
	
	public void onEvent(JsonData jsonData) {
		// The loading dialog is closed for every reply, before the error check.
		loadingDialog.close();
		// When containError reports an error, neither branch runs and requestIndex keeps its
		// value.
		if(!ContainUtil.containError(CompleteInfoThirdActivity.this, jsonData)){
			if(requestIndex == 0){
				// Set before the prediction request is issued, so its reply and any retry take the
				// second branch.
				requestIndex = 1;
				// The server holds the profile now, so the app knows the child's sex and birthday.
				app.child_sex = gender;
				app.child_birthday = birthday;
				loadingDialog.show();
				app.requestModel.getData(RequestAddress.HEIGHT_PREDICT);
			}else if(requestIndex == 1){
				Intent intent = new Intent(this,HeightPredictActivity_.class);
				// The whole reply body is passed on as a string extra under "jsonData".
				intent.putExtra("jsonData", jsonData.getRawData().toString());
				goToNextActivity(intent);
			}
		}
	}
	
	/**
	 * Handles a failure of either request. Because requestIndex still names the failed request,
	 * the retry button resends the right one.
	 */
	public void onEvent(FailData failData) {
		loadingDialog.close();
		showReloadDialog();
	}
	
	/**
	 * Reuses the confirm layout: the single confirm button is hidden, the two-button row is shown,
	 * and btn_login is relabelled as retry.
	 */
	private void showReloadDialog(){
		View dialogLayout = inflater.inflate(R.layout.dialog_confirm_layout, null);
		TextView big_text = (TextView) dialogLayout.findViewById(R.id.big_text);
		TextView small_text = (TextView) dialogLayout.findViewById(R.id.small_text);
		LinearLayout button_layout = (LinearLayout) dialogLayout.findViewById(R.id.button_layout);
		Button btn_cancel = (Button) dialogLayout.findViewById(R.id.btn_cancel);
		Button btn_login = (Button) dialogLayout.findViewById(R.id.btn_login);
		Button btn_confirm = (Button) dialogLayout.findViewById(R.id.btn_confirm);
		ImageView icon = (ImageView) dialogLayout.findViewById(R.id.icon);
		icon.setImageResource(R.drawable.red_warning_icon);
		button_layout.setVisibility(View.VISIBLE);
		btn_confirm.setVisibility(View.GONE);
		big_text.setText("网络加载失败");
		small_text.setText("请重试");
		btn_login.setText("重试");

		final Dialog dialog = new Dialog(this, R.style.dialog);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only dismisses the dialog. Pressing next step later resets requestIndex to 0 and
				// submits the profile again from the start.
				dialog.cancel();
			}
		});
		// Retry whichever request failed
		btn_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				if(requestIndex == 0){
					loadingDialog.show();
					app.requestModel.postData(RequestAddress.COMPLETE_INFO, dataMap);
				}else if(requestIndex == 1){
					loadingDialog.show();
					app.requestModel.getData(RequestAddress.HEIGHT_PREDICT);
				}
			}
		});
		
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(dialogLayout);
		dialog.show();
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
	
	@Click({R.id.btn_next_step,R.id.left_img})
	public void viewClicked(View v){
		switch (v.getId()) {
		case R.id.btn_next_step:
			// The analytics event is logged on every press, including presses that then fail
			// validation.
			MobclickAgent.onEvent(CompleteInfoThirdActivity.this, "regist_click_complete_info");
			// Reset on each press, so every new submit starts with the profile request.
			requestIndex = 0;
			String mother_height = input_mother_height.getText().toString();
			// The three heights are checked in order, and the first empty one stops the submit
			// with a toast.
			if(TextUtils.isEmpty(mother_height)){
				Toast.makeText(this, "请输入母亲身高", Toast.LENGTH_LONG).show();
				break;
			}
			String father_height = input_father_height.getText().toString();
			if(TextUtils.isEmpty(father_height)){
				Toast.makeText(this, "请输入父亲身高", Toast.LENGTH_LONG).show();
				break;
			}
			String expect_height = input_expect_height.getText().toString();
			if(TextUtils.isEmpty(expect_height)){
				Toast.makeText(this, "请输入孩子期望身高", Toast.LENGTH_LONG).show();
				break;
			}
			// Values from earlier screens and these inputs are sent as the raw strings entered.
			// The keys here are the request's field names, not the extra names.
			dataMap = new HashMap<String, Object>();
			dataMap.put("child_sex", gender);
			dataMap.put("child_birthday", birthday);
			dataMap.put("birth_height", birthHeight);
			dataMap.put("child_birth_week", pregnant);
			dataMap.put("child_height", currentHeight);
			dataMap.put("child_weight", currentWeight);
			dataMap.put("mother_height", mother_height);
			dataMap.put("father_height", father_height);
			dataMap.put("wish_height", expect_height);
			// Concatenating with an empty string turns actor_id into a String, whatever its type.
			dataMap.put("actor_id", "" + app.actor_id);
			dataMap.put("access_token", app.access_token);
			loadingDialog.show();
			app.requestModel.postData(RequestAddress.COMPLETE_INFO, dataMap);
			break;
		case R.id.left_img:
			// Closes this screen without sending anything.
			finish();
			break;

		default:
			break;
		}
	}
}
