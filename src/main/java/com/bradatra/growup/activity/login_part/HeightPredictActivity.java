/*
 * Shows a child's height and weight assessment and then leads on to a questionnaire. The data
 * comes either from the jsonData extra or from a HEIGHT_PREDICT request, and showData fills the
 * views from it. Two handlers receive request results: onEvent(JsonData) for successes and
 * onEvent(FailData) for failures. The shared requestIndex tells both handlers, and the retry
 * dialog, which request is in flight: 0 for the prediction, 1 for the questionnaire list that the
 * next button asks for. A successful questionnaire response opens QuestionnairActivity_ and closes
 * this screen.
 */
package com.bradatra.growup.activity.login_part;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.bradatra.growup.R;
import com.bradatra.growup.activity.BaseActivity;
import com.bradatra.growup.utils.ContainUtil;
import com.bradatra.growup.utils.RequestAddress;
import com.bradatra.growup.utils.TActivityManager;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

import java.util.Calendar;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_height_predict)
public class HeightPredictActivity extends BaseActivity {

	@ViewById
	TextView header_title;
	@ViewById
	TextView date;
	@ViewById
	TextView current_height;
	@ViewById
	TextView current_weight;
	@ViewById
	TextView ba_height;
	@ViewById
	ImageView face_img;
	@ViewById
	ImageView ba_instruction_img;
	@ViewById
	TextView evaluate;
	@ViewById
	TextView bmi_score;
	@ViewById
	TextView height_score;
	@ViewById
	TextView bmi_level;
	@ViewById
	TextView height_level;
	@ViewById
	TextView expert_mention;
	@ViewById
	LinearLayout btn_next;
	@ViewById
	ImageView red_question;
	@ViewById
	ImageView left_img;

	/**
	 * Defaults to 0, so the first response is treated as prediction data. viewClicked sets it to 1
	 * before requesting questionnaires, and it is never reset.
	 */
	private int requestIndex;

	@Extra
	String comeFrom;
	@Extra
	String jsonData;

	/**
	 * Fills the header and the current month label, then either shows passed-in data at once or
	 * starts the prediction request.
	 */
	@Override
	public void initView() {
		header_title.setText("身高分析");
		// With comeFrom "analyze" the back arrow is shown and the next button hidden. Any other
		// value, null included, calls finishOtherActivity with LoginActivity_ instead.
		if ("analyze".equals(comeFrom)) {
			left_img.setVisibility(View.VISIBLE);
			btn_next.setVisibility(View.GONE);
		}else {
			TActivityManager.getAppManager().finishOtherActivity(LoginActivity_.class);
		}
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so in March get returns 2 and the label reads "…年3月".
		int month = calendar.get(Calendar.MONTH) + 1;
		date.setText(year + "年" + month + "月");
		// TextUtils.isEmpty is true for null or "". Without the extra, showData runs later from
		// onEvent(JsonData); with it, no request is made.
		if (TextUtils.isEmpty(jsonData)) {
			loadingDialog.show();
			app.requestModel.getData(RequestAddress.HEIGHT_PREDICT);
		}else {
			showData(JsonData.create(jsonData));
		}
	}

	/**
	 * Handles a successful response by using requestIndex to decide whether to display it or
	 * forward it to the questionnaire screen.
	 */
	public void onEvent(JsonData data) {
		loadingDialog.close();
		// The loading dialog is closed first in every case. Responses that
		// ContainUtil.containError flags go no further.
		if (!ContainUtil.containError(this, data)) {
			if (requestIndex == 0) {
				showData(data);
			} else if (requestIndex == 1) {

				Intent toQuestionnairActivityIntent = new Intent(this,
						QuestionnairActivity_.class);
				// The whole raw response is passed on as a string under the same "jsonData" key
				// this screen reads. Finishing afterwards takes this screen off the back stack.
				toQuestionnairActivityIntent.putExtra("jsonData", data.getRawData().toString());
				goToNextActivity(toQuestionnairActivityIntent);
				finish();

			}
		}
	}
	
	/**
	 * A failed request of either kind ends in the same retry dialog.
	 */
	public void onEvent(FailData data) {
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

	/**
	 * Maps the "response" object's fields onto the views. Only status 0 changes anything; any
	 * other status leaves the views as they are.
	 */
	private void showData(JsonData data) {
		int status = data.optInt("status");
		if (status == 0) {
			JsonData response = data.optJson("response");
			String currentHeight = ContainUtil.getContainedStringValue(
					response, "current_height");
			String heightType = ContainUtil.getContainedStringValue(response,
					"height_type");
			String heightTypeColor = ContainUtil.getContainedStringValue(
					response, "height_color");
			String heightScore = ContainUtil.getContainedStringValue(response,
					"height_score");
			String face = ContainUtil.getContainedStringValue(response, "face");
			String baHeight = ContainUtil.getContainedStringValue(response,
					"born_future_height");
			String predictDate = ContainUtil.getContainedStringValue(response,
					"regist_date");
			String heightScoreDesc = ContainUtil.getContainedStringValue(
					response, "height_score_desc");
			String currentWeight = ContainUtil.getContainedStringValue(
					response, "current_weight");
			String weightType = ContainUtil.getContainedStringValue(response,
					"weight_type");
			String weightTypeColor = ContainUtil.getContainedStringValue(
					response, "weight_color");
			String bmiValue = ContainUtil.getContainedStringValue(response,
					"bmi_value");
			String expertMentionText = ContainUtil.getContainedStringValue(
					response, "expert_tips");

			// Only the exact string "red" picks the red styling, and any other value, null
			// included, falls to green. The height colour styles four views, and weight_color
			// below styles three.
			if ("red".equals(heightTypeColor)) {
				evaluate.setTextColor(getResources().getColor(
						R.color.red_btn));
				height_score.setTextColor(getResources().getColor(
						R.color.red_btn));
				height_level.setBackgroundResource(R.drawable.level_red_bg);
				current_height.setTextColor(getResources().getColor(
						R.color.red_btn));
			} else {
				evaluate.setTextColor(getResources().getColor(
						R.color.green_deep));
				height_score.setTextColor(getResources().getColor(
						R.color.green_deep));
				height_level
						.setBackgroundResource(R.drawable.level_green_bg);
				current_height.setTextColor(getResources().getColor(
						R.color.green_deep));
			}
			evaluate.setText(heightType);
			height_score.setText(heightScore);
			height_level.setText(heightScoreDesc);
			if ("red".equals(weightTypeColor)) {
				bmi_score.setTextColor(getResources().getColor(R.color.red_btn));
				bmi_level.setBackgroundResource(R.drawable.level_red_bg);
				current_weight.setTextColor(getResources().getColor(
						R.color.red_btn));
			} else {
				bmi_score.setTextColor(getResources().getColor(
						R.color.green_deep));
				bmi_level
						.setBackgroundResource(R.drawable.level_green_bg);
				current_weight.setTextColor(getResources().getColor(
						R.color.green_deep));
			}
			bmi_score.setText(bmiValue);
			bmi_level.setText(weightType);
			current_height.setText("当前身高：" + currentHeight);
			current_weight.setText("当前体重：" + currentWeight);
			// "cry" shows the red face and "smile" the green one. Anything else, including a
			// missing value, shows the warning icon.
			if ("cry".equals(face)) {
				face_img.setImageResource(R.drawable.face_red);
			} else if ("smile".equals(face)) {
				face_img.setImageResource(R.drawable.face_green);
			} else {
				face_img.setImageResource(R.drawable.warning_icon);
			}
			ba_height.setText("遗传靶身高：" + baHeight);
			expert_mention.setText(expertMentionText);
		}
	}

	/**
	 * 展示提示信息
	 * 
	 * @param view
	 */
	private void showTip(View view) {
		View contentView = inflater.inflate(R.layout.pop_layout, null);

		// The popup is sized from the size_500 and size_300 dimensions rather than wrapping its
		// content.
		PopupWindow popupWindow = new PopupWindow(contentView,
				getResources().getDimensionPixelSize(R.dimen.size_500),
				getResources().getDimensionPixelSize(R.dimen.size_300));
		// A background drawable is set together with setOutsideTouchable so that a touch outside
		// the window can dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(view, 0, 0);
	}
	
	/**
	 * Reuses the shared confirm-dialog layout as a network-failure prompt. The confirm button is
	 * hidden and the login button is relabelled as retry.
	 */
	private void showReloadDialog() {

		View dialogView = inflater.inflate(R.layout.dialog_confirm_layout,
				null);
		TextView bigText = (TextView) dialogView.findViewById(R.id.big_text);
		TextView smallText = (TextView) dialogView
				.findViewById(R.id.small_text);
		LinearLayout buttonLayout = (LinearLayout) dialogView
				.findViewById(R.id.button_layout);
		Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
		Button btn_login = (Button) dialogView.findViewById(R.id.btn_login);
		Button btn_confirm = (Button) dialogView
				.findViewById(R.id.btn_confirm);
		ImageView icon_img = (ImageView) dialogView.findViewById(R.id.icon);
		icon_img.setImageResource(R.drawable.red_warning_icon);

		buttonLayout.setVisibility(View.VISIBLE);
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
				// Retry reissues whichever request requestIndex marks as last sent, so a failed
				// questionnaire fetch is not retried as a prediction.
				if (requestIndex == 0) {
					loadingDialog.show();
					app.requestModel.getData(RequestAddress.HEIGHT_PREDICT);
				} else if (requestIndex == 1) {
					loadingDialog.show();
					app.requestModel
							.getData(RequestAddress.GET_QUESTIONNAIRS);
				}
			}
		});

		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(dialogView);
		dialog.show();
	}

	/**
	 * Handles all three tappable views; the next button's case depends on requestIndex being set
	 * before the request goes out.
	 */
	@Click(value = { R.id.btn_next, R.id.red_question,
			R.id.left_img })
	public void viewClicked(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			MobclickAgent.onEvent(this, "regist_click_predict_heigh");
			// This must come before getData, so that onEvent routes the reply to the questionnaire
			// branch.
			requestIndex = 1;
			loadingDialog.show();
			app.requestModel.getData(RequestAddress.GET_QUESTIONNAIRS);
			break;
		case R.id.red_question:
			showTip(red_question);
			break;
		case R.id.left_img:
			finish();
			break;
		}
	}
}
