/*
 * Shows the user's statistics overview and routes each row to a chart screen. initView requests
 * GET_STATISTICS. Each successful reply then arrives on the event bus at onEvent(JsonData), where
 * the goToMain and goToChild flags set by the last tap decide whether it opens the main tab
 * screen, starts the chart activity held in the intent field, or fills the progress wheel. A chart
 * row tap sets chartType and builds dataMap and the chart intent before the request, so the reply
 * can be attached as the jsonData extra. The eating, sleep and supplement rows instead expand a
 * sub-list, built once by addChildView, whose items make the same month request.
 */
package com.bradatra.growup.activity.mine_part;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.bradatra.growup.R;
import com.bradatra.growup.activity.BaseActivity;
import com.bradatra.growup.activity.TabHostActivity_;
import com.bradatra.growup.customeview.ProgressWheel;
import com.bradatra.growup.utils.ContainUtil;
import com.bradatra.growup.utils.RequestAddress;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_statistic)
public class MyStatisticActivity extends BaseActivity {

	@ViewById
	ImageView mention_img;

	@ViewById
	ImageView left_img;

	@ViewById
	TextView header_title;

	@ViewById
	RelativeLayout sleep_statistic_layout;

	@ViewById
	RelativeLayout eating_statistic_layout;

	@ViewById
	RelativeLayout suppliment_statistic_layout;

	@ViewById
	RelativeLayout weight_statistic_layout;

	@ViewById
	RelativeLayout height_statistic_layout;

	@ViewById
	RelativeLayout motion_statistic_layout;

	@ViewById
	RelativeLayout sport_statistic_layout;

	@ViewById
	ProgressWheel progressBar;

	@ViewById
	Button do_task_btn;

	@ViewById
	TextView complete_status;

	@ViewById
	Button share_btn;

	@ViewById
	ScrollView scroll_view;

	@ViewById
	LinearLayout eating_child_layout;

	@ViewById
	LinearLayout sleep_child_layout;

	@ViewById
	LinearLayout suppliment_child_layout;

	@SystemService
	public LayoutInflater inflater;

	/**
	 * Month passed on to every chart request and chart screen.
	 */
	@Extra
	int monthAge;

	/**
	 * goToMain and goToChild decide where the next successful response goes. goToMain is checked
	 * first, so a row tap clears it.
	 */
	private boolean goToMain;

	/**
	 * Either "month" or "all"; it picks which endpoint a retry sends dataMap to.
	 */
	private String chartType;

	/**
	 * Set to true by the chart rows; no code here sets it back to false.
	 */
	boolean goToChild;

	private int requestIndex;

	private String type;

	/**
	 * Chart activity intent prepared by the last row tap; onEvent adds the reply as the jsonData
	 * extra and starts it.
	 */
	private Intent intent;

	@ViewById
	LinearLayout chart_layout;

	@ViewById
	RelativeLayout no_data_layout;

	/**
	 * Request parameters of the last click, kept so the retry button can send them again. Every
	 * viewClicked call replaces it, including the expand rows, which leave it empty.
	 */
	private HashMap<String, Object> dataMap;

	@Override
	public void initView() {
		left_img.setVisibility(View.VISIBLE);
		header_title.setText("我的统计");
		loadingDialog.show();
		// The reply arrives at onEvent with both flags still false, so showData draws it.
		app.requestModel.getData(RequestAddress.GET_STATISTICS);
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

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Replies rejected by ContainUtil.containError stop here. Otherwise the JSON is forwarded as
	 * raw text in the jsonData extra, and the next screen parses that text instead of requesting
	 * again.
	 */
	public void onEvent(JsonData json) {
		loadingDialog.close();
		if (ContainUtil.containError(this, json)) {
			return;
		}
		if (goToMain) {
			// With FLAG_ACTIVITY_CLEAR_TOP, an existing TabHostActivity_ in the task is brought
			// back and the activities above it, this one included, are finished.
			Intent intent = new Intent(this, TabHostActivity_.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("jsonData", json.getRawData().toString());
			goToNextActivity(intent);
		} else if (goToChild) {
			// This is the intent field built by the row tap, not a new one; MonthChartActivity
			// reads jsonData, current_type and monthAge from it.
			this.intent.putExtra("jsonData", json.getRawData().toString());
			startActivity(intent);
		} else {
			showData(json);
		}
	}

	public void onEvent(FailData fail) {
		loadingDialog.close();
		showReloadDialog();
	}

	private void showData(JsonData json) {
		JsonData responseData = json.optJson("response");
		int progress = ContainUtil.getContainedIntValue(responseData,
				"prograss");
		String task_title = ContainUtil.getContainedStringValue(responseData,
				"task_title");
		// the progress wheel takes its value in degrees
		int angle = (int) (progress / 100.0 * 360);
		progressBar.setProgress(angle);
		progressBar.setText(progress + "%");
		complete_status.setText(task_title);

		// The scroll view is shown and the empty layout hidden only once data has arrived.
		scroll_view.setVisibility(View.VISIBLE);
		no_data_layout.setVisibility(View.GONE);
	}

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
				dialog.cancel();
				// Retry repeats the request the flags point to. For goToMain it sends nothing. For
				// goToChild it sends the last dataMap to STATISTICS_MONTH or STATISTICS_ALL,
				// following chartType. Otherwise it reloads the overview.
				if (goToMain) {
				} else if (goToChild) {
					loadingDialog.show();
					if ("month".equals(chartType)) {
						app.requestModel.getData(
								RequestAddress.STATISTICS_MONTH, dataMap);
					} else {
						app.requestModel.getData(RequestAddress.STATISTICS_ALL,
								dataMap);
					}
				} else {
					loadingDialog.show();
					app.requestModel.getData(RequestAddress.GET_STATISTICS);
				}
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * mention_img and share_btn fall through to default and do nothing here. The weight and height
	 * rows open HWChartActivity_ with a STATISTICS_ALL request, and task_yundong and task_xinqing
	 * open MonthChartActivity_ with STATISTICS_MONTH.
	 */
	@Click({ R.id.left_img, R.id.do_task_btn, R.id.weight_statistic_layout, R.id.height_statistic_layout, R.id.sport_statistic_layout,
			R.id.motion_statistic_layout, R.id.eating_statistic_layout, R.id.sleep_statistic_layout, R.id.suppliment_statistic_layout, R.id.mention_img,
			R.id.share_btn })
	public void viewClicked(View v) {
		dataMap = new HashMap<String, Object>();
		switch (v.getId()) {
		case R.id.left_img:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.do_task_btn:
			// The task list reply goes to the main tab screen through onEvent; goToChild is left
			// as it was.
			goToMain = true;
			loadingDialog.show();
			app.requestModel.getData(RequestAddress.GET_TASK_LIST);
			break;
		case R.id.weight_statistic_layout:
			chartType = "all";
			MobclickAgent.onEvent(this, "mine_view_statistics_task_tizhong");
			goToMain = false;
			goToChild = true;
			// The intent is prepared before the request, so onEvent only has to add the reply to
			// it.
			intent = new Intent(MyStatisticActivity.this, HWChartActivity_.class);
			intent.putExtra("current_type", "task_tizhong");
			intent.putExtra("monthAge", monthAge);
			loadingDialog.show();
			dataMap.put("month", monthAge);
			dataMap.put("type", "task_tizhong");
			app.requestModel.getData(RequestAddress.STATISTICS_ALL, dataMap);
			break;
		case R.id.height_statistic_layout:
			chartType = "all";
			MobclickAgent.onEvent(this, "mine_view_statistics_task_shengao");
			goToMain = false;
			goToChild = true;
			intent = new Intent(MyStatisticActivity.this, HWChartActivity_.class);
			intent.putExtra("current_type", "task_shengao");
			intent.putExtra("monthAge", monthAge);
			loadingDialog.show();
			dataMap.put("month", monthAge);
			dataMap.put("type", "task_shengao");
			app.requestModel.getData(RequestAddress.STATISTICS_ALL, dataMap);
			break;

		case R.id.sport_statistic_layout:
			chartType = "month";
			MobclickAgent.onEvent(this, "mine_view_statistics_task_yundong");
			goToMain = false;
			goToChild = true;
			intent = new Intent(MyStatisticActivity.this,
					MonthChartActivity_.class);
			intent.putExtra("current_type", "task_yundong");
			intent.putExtra("monthAge", monthAge);
			loadingDialog.show();
			dataMap.put("month", monthAge);
			dataMap.put("type", "task_yundong");
			app.requestModel.getData(RequestAddress.STATISTICS_MONTH, dataMap);
			break;
		case R.id.motion_statistic_layout:
			chartType = "month";
			MobclickAgent.onEvent(this, "mine_view_statistics_task_xinqing");
			goToMain = false;
			goToChild = true;
			intent = new Intent(MyStatisticActivity.this,
					MonthChartActivity_.class);
			intent.putExtra("current_type", "task_xinqing");
			intent.putExtra("monthAge", monthAge);
			loadingDialog.show();
			dataMap.put("month", monthAge);
			dataMap.put("type", "task_xinqing");
			app.requestModel.getData(RequestAddress.STATISTICS_MONTH, dataMap);
			break;
		case R.id.eating_statistic_layout:
			chartType = "month";
			// These rows only toggle their sub-list: chartType is set but no request is sent.
			// getChildCount() is checked so that a second expansion does not add the rows twice.
			if (eating_child_layout.getVisibility() == View.VISIBLE) {
				eating_child_layout.setVisibility(View.GONE);
			} else {
				eating_child_layout.setVisibility(View.VISIBLE);
				if (eating_child_layout.getChildCount() == 0) {
					addChildView(eating_child_layout, eatingArray, eatingValue);
				}
			}
			break;
		case R.id.sleep_statistic_layout:
			chartType = "month";
			if (sleep_child_layout.getVisibility() == View.VISIBLE) {
				sleep_child_layout.setVisibility(View.GONE);
			} else {
				sleep_child_layout.setVisibility(View.VISIBLE);
				if (sleep_child_layout.getChildCount() == 0) {
					addChildView(sleep_child_layout, sleepArray, sleepValue);
				}
			}
			break;
		case R.id.suppliment_statistic_layout:
			chartType = "month";
			if (suppliment_child_layout.getVisibility() == View.VISIBLE) {
				suppliment_child_layout.setVisibility(View.GONE);
			} else {
				suppliment_child_layout.setVisibility(View.VISIBLE);
				if (suppliment_child_layout.getChildCount() == 0) {
					addChildView(suppliment_child_layout, supplementArray,
							supplementValue);
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Labels and type keys are parallel arrays. The label at index i opens the chart for the key
	 * at the same index, so both arrays must keep the same length and order.
	 */
	String[] sleepArray = { "入睡时间", "睡眠时长", "夜醒次数", "午睡时长" };
	String[] sleepValue = { "task_zaoshui", "task_shuimianshichang",
			"task_jianshaoyexin", "task_wushui" };
	String[] eatingArray = { "奶", "蛋", "肉", "主食" };

	String[] eatingValue = { "task_niunai", "task_jidan", "task_rou",
			"task_zhushi" };
	String[] supplementArray = { "钙", "锌", "维生素" };

	String[] supplementValue = { "task_bugai", "task_buxin", "task_weishengsu" };
	String[] currentUseArray;
	String[] currentUseValue;

	/**
	 * Inflates one statistic_child_layout row per label and adds it to contentLayout; each row's
	 * click handler captures that row's index.
	 */
	private void addChildView(LinearLayout contentLayout, String[] childArray,
			String[] childValueArray) {
		for (int i = 0; i < childArray.length; i++) {
			View view = inflater.inflate(R.layout.statistic_child_layout, null);
			RelativeLayout listItem = (RelativeLayout) view
					.findViewById(R.id.static_item_layout);
			TextView item = (TextView) view.findViewById(R.id.item);
			item.setText(childArray[i]);
			// The last row hides its lower divider and the first shows its upper one; a single row
			// counts as last, so it only hides the lower divider.
			if (i == childArray.length - 1) {
				view.findViewById(R.id.divider_line_2).setVisibility(View.GONE);
			} else if (i == 0) {
				view.findViewById(R.id.divider_line_1).setVisibility(
						View.VISIBLE);
			}
			final int index = i;
			listItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Example: key task_niunai logs "mine_view_statistics_task_niunai" and
					// requests month monthAge with type task_niunai.
					MobclickAgent.onEvent(
							MyStatisticActivity.this,
							String.format("mine_view_statistics_%s",
									childValueArray[index]));
					chartType = "month";
					goToMain = false;
					goToChild = true;
					intent = new Intent(MyStatisticActivity.this,
							MonthChartActivity_.class);
					intent.putExtra("current_type", childValueArray[index]);
					intent.putExtra("monthAge", monthAge);
					loadingDialog.show();
					// dataMap is rebuilt here because these rows are not routed through
					// viewClicked.
					dataMap = new HashMap<String, Object>();
					dataMap.put("month", monthAge);
					dataMap.put("type", childValueArray[index]);
					app.requestModel.getData(RequestAddress.STATISTICS_MONTH,
							dataMap);
				}
			});
			contentLayout.addView(view);
		}
	}
}
