/*
 * Shows one month's statistic chart for a task type. The first chart comes from a raw JSON string
 * extra: showData reads the titles, unit, descriptions and x/y lists from its "response" object,
 * and initChart hands them to MonthChart and redraws it. The arrows ask app.requestModel for the
 * previous or next month. The answer comes back on the event bus as onEvent(JsonData), which runs
 * showData again, while a FailData event opens a retry dialog. The activity receives bus events
 * only between onResume and onPause, and dataMap holds the parameters of the last request so the
 * retry can send them again.
 */
package com.bradatra.growup.activity.mine_part;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.bradatra.growup.R;
import com.bradatra.growup.activity.BaseActivity;
import com.bradatra.growup.customeview.MonthChart;
import com.bradatra.growup.utils.ContainUtil;
import com.bradatra.growup.utils.RequestAddress;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.month_chart_layout)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class MonthChartActivity extends BaseActivity {
	
	/**
	 * MyStatisticActivity fills this with the raw text of the successful STATISTICS_MONTH
	 * response, so the first chart needs no request of its own.
	 */
	@Extra
	String jsonData;

	/**
	 * Task type key, sent as "type" on every month request; "task_xinqing" also fixes the
	 * highlighted index at 2.
	 */
	@Extra
	String current_type;

	/**
	 * Month currently shown; the arrow taps compute the neighbouring month from it.
	 */
	@Extra
	int monthAge;

	@ViewById
	TextView header_title;

	@ViewById
	ImageView left_img;

	@ViewById
	TextView chart_yvalue_unit;

	@ViewById
	MonthChart myChart;

	@ViewById
	TextView standerd_text;

	@ViewById
	TextView current_text;

	@ViewById
	ImageView left_arrow;

	@ViewById
	ImageView right_arrow;

	/**
	 * Month asked for by the last arrow tap (at first the shown month). It is copied to monthAge
	 * only when that response succeeds, so a failed or error response leaves the shown month
	 * unchanged.
	 */
	private int tempAge;

	ArrayList xTitleList;
	ArrayList yTitleList;
	ArrayList yValueList;
	ArrayList xValueList;
	private int standerIndex;
	/**
	 * Same lookup as standerIndex, but without the task_xinqing override.
	 */
	private int indexOfAdvice;
	private JsonData adviceValueData;
	private float maxValue;
	private float minValue;
	private HashMap<String, Object> dataMap;
	private float off;

	@Override
	public void initView() {
		left_img.setVisibility(View.VISIBLE);
		// Until an arrow is tapped, a retry asks for the month shown.
		tempAge = monthAge;
		dataMap = new HashMap<String, Object>();
		dataMap.put("month", monthAge);
		dataMap.put("type", current_type);
		JsonData json = JsonData.create(jsonData);
		showData(json);
	}

	private void showData(JsonData json) {
		// Every field below is read from the "response" object through ContainUtil.
		JsonData responseData = json.optJson("response");
		String unite_desc = ContainUtil.getContainedStringValue(responseData,
				"unite_desc");
		xTitleList = ContainUtil.getContainedListValue(responseData, "x_title");
		String actual_data_desc = ContainUtil.getContainedStringValue(
				responseData, "actual_data_desc");
		yTitleList = ContainUtil.getContainedListValue(responseData, "y_title");
		String title = ContainUtil.getContainedStringValue(responseData,
				"title");
		yValueList = ContainUtil.getContainedListValue(responseData, "y_value");
		xValueList = ContainUtil.getContainedListValue(responseData, "x_value");
		String advice_data_desc = ContainUtil.getContainedStringValue(
				responseData, "advice_data_desc");
		String advice_value = ContainUtil.getContainedStringValue(responseData,
				"advice_value");
		adviceValueData = responseData.optJson("advice_value");
		// indexOf compares with equals, so a match needs an element equal to the advice_value
		// string. For example, y_value ["10","20","30"] with advice_value "20" gives 1, and a
		// missing list or no match gives -1.
		indexOfAdvice = (((yValueList != null) && (yValueList
				.indexOf(advice_value) != -1)) ? yValueList
				.indexOf(advice_value) : -1);
		header_title.setText(title);
		chart_yvalue_unit.setText(unite_desc);
		current_text.setText(actual_data_desc);
		standerd_text.setText(advice_data_desc);
		standerIndex = (((yValueList != null) && (yValueList
				.indexOf(advice_value) != -1)) ? yValueList.indexOf(advice_value)
				: -1);
		// For task_xinqing the highlighted index is fixed at 2, whatever advice_value says.
		if ("task_xinqing".equals(current_type)) {
			standerIndex = 2;
		}
		initChart();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (app.eventBus.isRegistered(this)) {
			app.eventBus.unregister(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (!app.eventBus.isRegistered(this)) {
			app.eventBus.register(this);
		}
	}

	/**
	 * Called by the event bus with the reply to an arrow or retry request.
	 * ContainUtil.containError screens it first, and only a reply that passes replaces the chart
	 * data.
	 */
	public void onEvent(JsonData json) {
		loadingDialog.close();
		if (ContainUtil.containError(this, json)) {
			return;
		}
		monthAge = tempAge;
		showData(json);
	}

	/**
	 * A transport failure closes the spinner and offers the retry dialog, which sends dataMap
	 * again.
	 */
	public void onEvent(FailData fail) {
		loadingDialog.close();
		showReloadDialog();
	}

	/**
	 * Builds the dialog from dialog_confirm_layout with the confirm button hidden, so only cancel
	 * and the retry button (btn_login) show.
	 */
	private void showReloadDialog() {
		View view = inflater.inflate(R.layout.dialog_confirm_layout, null);
		TextView big_text = (TextView) view.findViewById(R.id.big_text);
		TextView small_text = (TextView) view.findViewById(R.id.small_text);
		LinearLayout button_layout = (LinearLayout) view
				.findViewById(R.id.button_layout);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		Button btn_login = (Button) view.findViewById(R.id.btn_login);
		Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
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
				dialog.cancel();
			}

		});

		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry resends dataMap from the last arrow tap (or the shown month before any), so
				// it asks for the same month and type again.
				dialog.cancel();

				loadingDialog.show();
				app.requestModel.getData(RequestAddress.STATISTICS_MONTH,
						dataMap);
			}

		});

		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * dataMap is rebuilt on every tap, so each arrow request carries only its own month and type.
	 * Example: with monthAge 5, right_arrow asks for month 6 and left_arrow for month 4, and
	 * monthAge changes only when the reply passes onEvent.
	 */
	@Click({ R.id.left_img, R.id.right_arrow, R.id.left_arrow })
	public void viewClicked(View v) {
		dataMap = new HashMap<String, Object>();
		switch (v.getId()) {
		case R.id.left_img:
			finish();
			break;
		case R.id.right_arrow:
			loadingDialog.show();
			tempAge = monthAge + 1;
			dataMap.put("month", tempAge);
			dataMap.put("type", current_type);
			app.requestModel.getData(RequestAddress.STATISTICS_MONTH, dataMap);

			break;
		case R.id.left_arrow:
			loadingDialog.show();
			tempAge = monthAge - 1;
			dataMap.put("month", tempAge);
			dataMap.put("type", current_type);
			app.requestModel.getData(RequestAddress.STATISTICS_MONTH, dataMap);
			break;
		default:
			break;
		}
	}

	/**
	 * The reload dialog opens when there are no x titles, and the chart is still given the lists
	 * and redrawn afterwards.
	 */
	public void initChart() {
		if (xTitleList == null || xTitleList.size() == 0) {
			showReloadDialog();
		}
		myChart.setXTitleList(xTitleList);
		myChart.setYTitleList(yTitleList);
		myChart.setyValueList(xValueList);
		myChart.setyStanderValueList(yValueList);
		myChart.setStanderIndex(standerIndex);
		myChart.invalidate();
	}

}
