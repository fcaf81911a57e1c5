/*
 * Shows a calendar of past task days and lets the user redo the tasks of a chosen day. initView
 * sets up the calendar and asks for calendar data. Every reply comes back through onEvent, which
 * uses requestIndex to tell which request it answers: calendar data, the day's tasks, a task
 * commit, or a daily or monthly report. Tapping a category opens a dialog whose tabs are that
 * group's child tasks; the wheel pickers fill valueList, and the next button posts it. The commit
 * reply marks the task finished and moves to the next open child. All of these share the current
 * category, the child index, finishStatus and the JSON objects from the last replies, so a
 * category dialog opens only after the day's tasks have arrived.
 */
package com.bradatra.growup.activity.mine_part;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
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
import com.bradatra.growup.activity.report_part.DayReportActivity_;
import com.bradatra.growup.activity.report_part.MonthReportActivity_;
import com.bradatra.growup.customeview.CalendarView;
import com.bradatra.growup.utils.ContainUtil;
import com.bradatra.growup.utils.DateUtil;
import com.bradatra.growup.utils.RequestAddress;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;

@EActivity(R.layout.activity_history_layout)
public class HistoryTaskActivity extends BaseActivity {
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, because that field runs from 1 for Sunday to 7
	 * for Saturday; setTitle relies on the first entry being Sunday.
	 */
	private String[] dayName = new String[] { "星期日", "星期一", "星期二", "星期三", "星期四",
			"星期五", "星期六"};

	@ViewById
	TextView header_title;
	
	@ViewById
	ImageView img_1;
	@ViewById
	ImageView img_2;
	@ViewById
	ImageView img_3;
	@ViewById
	ImageView img_4;
	@ViewById
	ImageView img_5;
	@ViewById
	ImageView img_6;
	
	/**
	 * Holds the six category icons in category order, so position i matches row i of the category
	 * arrays and of finishStatus.
	 */
	private ArrayList<ImageView> categoryIconList = new ArrayList<ImageView>();
	
	@ViewById
	TextView center_text;
	@ViewById(R.id.calendar)
	CalendarView calendarView;
	
	private int[] boyImgArray = new int[]{R.drawable.boy_small_icon,R.drawable.boy_middle_icon,R.drawable.boy_big_icon};
	private int[] girlImgArray = new int[]{R.drawable.girl_small_icon,R.drawable.girl_middle_icon,R.drawable.girl_big_icon};
	/**
	 * Each per-category array here is indexed by category: 0 food, 1 supplements, 2 sports, 3
	 * sleep, 4 mood, 5 height. This is the order of categoryGroupArray and of the category cases
	 * in viewClicked.
	 */
	private int[] categoryFinishIconArray = new int[]{R.drawable.task_food_finish_icon,R.drawable.task_vitamin_finish_icon,
			R.drawable.task_sport_finish_icon,R.drawable.task_sleep_finish_icon,R.drawable.task_mood_finish_icon,R.drawable.task_height_finish_icon};
	private int[] categoryUnclickIconArray = new int[]{R.drawable.task_food_unclick_icon,R.drawable.task_vitamin_unclick_icon,
			R.drawable.task_sport_unclick_icon,R.drawable.task_sleep_unclick_icon,R.drawable.task_mood_unclick_icon,R.drawable.task_height_unclick_icon};
	private int[] categoryNormalIconArray = new int[]{R.drawable.task_food_icon,R.drawable.task_vitamin_icon,
			R.drawable.task_sport_icon,R.drawable.task_sleep_icon,R.drawable.task_mood_icon,R.drawable.task_height_icon};
	/**
	 * Keys of the groups in the tasks and is_task_group_complete replies, in category order.
	 */
	private String[] categoryGroupArray = new String[]{"group_food","group_supplements","group_sports",
			"group_sleep","group_mood","group_height"};
	
	/**
	 * Rows list the child tasks of each category, entry for entry with categoryIdArray and the
	 * icon arrays; a row's length sets how many tabs the dialog shows and how far the child index
	 * can go.
	 */
	private String[][] categoryNameArray = new String[][]{{"奶","蛋","主食","肉"},{"钙","维D","锌"},{"运动"},
			{"午睡","夜睡","起夜","睡眠时长"},{"心情"},{"身高体重"}};
	/**
	 * Child task keys looked up in the group JSON and in presence_tasks; showData can replace row
	 * 3 with a shorter one.
	 */
	private String[][] categoryIdArray = new String[][]{
			{"task_niunai","task_jidan","task_zhushi","task_rou"},
			{"task_bugai","task_weishengsu","task_buxin"},
			{"task_yundong"},
			{"task_wushui","task_zaoshui","task_jianshaoyexin","task_shuimianshichang"},
			{"task_xinqing"},
			{"task_shengao"}
	};
	/**
	 * Tab icon for the selected child, by category and then child index.
	 */
	private int[][] selectedIconArray = new int[][]{
			{R.drawable.milk_selected_icon,R.drawable.egg_selected_icon,R.drawable.rice_selected_icon,R.drawable.meat_selected_icon},
			{R.drawable.calsium_selected_icon,R.drawable.vd_selected_icon,R.drawable.zinc_selected_icon,R.drawable.vd_selected_icon},
			{R.drawable.sport_ball_selected_icon},
			{R.drawable.snap_selected_icon,R.drawable.sleep_selected_icon,R.drawable.up_selected_icon,R.drawable.night_sleep_selected_icon},
			{R.drawable.mood_smile_selected_icon},
			{R.drawable.height_weight_selected_icon}
	};
	
	private int[][] unselectIconArray = new int[][]{
			{R.drawable.milk_unselect_icon,R.drawable.egg_unselect_icon,R.drawable.rice_unselect_icon,R.drawable.meat_unselect_icon},
			{R.drawable.calcium_unselect_icon,R.drawable.vd_unselect_icon,R.drawable.zinc_unselect_icon,R.drawable.vd_unselect_icon},
			{R.drawable.sport_unselect_icon},
			{R.drawable.snap_unselect_icon,R.drawable.sleep_unselect_icon,R.drawable.up_unselect_icon,R.drawable.night_sleep_unselect_icon},
			{R.drawable.mood_unselect_icon},
			{R.drawable.height_unselect_icon}
	};
	/**
	 * Wheel foreground by category and wheel column; only the sports row has an entry for a second
	 * wheel.
	 */
	private int[][] pickerBgIconArray = new int[][]{
			{R.drawable.btn_blue_normal},
			{R.drawable.btn_blue_normal},
			{R.drawable.blue_left_half_icon,R.drawable.blue_right_half_icon},
			{R.drawable.btn_blue_normal},
			{R.drawable.btn_blue_normal}
	};
	/**
	 * Icon painted on a finished child tab, one per category.
	 */
	private int[] finishIconArray = new int[]{R.drawable.finished_1_icon,R.drawable.finished_1_icon,R.drawable.finished_2_icon,
			R.drawable.finished_3_icon,R.drawable.finished_2_icon,R.drawable.finished_3_icon};
	/**
	 * The dialog holds two wheels, so a task can have at most two selection columns.
	 */
	private int[] wheelIdArray = new int[]{R.id.left_picker,R.id.right_picker};
	private int[] wheelLayoutIdArray = new int[]{R.id.left_picker_layout,R.id.right_picker_layout};
	/**
	 * Four tab slots, so a group can show at most four children.
	 */
	private int[] categoryLayoutArray = new int[]{R.id.first_part,R.id.second_part,R.id.third_part,R.id.forth_part};
	private int[] categoryImgArray = new int[]{R.id.first_img,R.id.second_img,R.id.third_img,R.id.forth_img};
	private int[] categoryTextArray = new int[]{R.id.first_text,R.id.second_text,R.id.third_text,R.id.forth_text};
	
	/**
	 * Maps a date string to its count of unfinished tasks, taken from the calendar reply; onEvent
	 * lowers a count when a task gets its first value.
	 */
	private JsonData unfinishData;
	/**
	 * Parameters of the last request. showReloadDialog resends this same map, so each request that
	 * takes parameters replaces it before sending.
	 */
	private HashMap<String,Object> dataMap;
	private String reportDate;
	private String reportTitle;
	private View dialogView;
	@ViewById
	LinearLayout no_report_layout;
	@ViewById
	LinearLayout bottom_part;
	@ViewById
	LinearLayout middle_part;
	@ViewById
	ImageView left_img;
	@ViewById
	ImageView sprite;
	/**
	 * Per category and child, whether the task counts as done for the shown day; it is replaced
	 * with a fresh array each time another day's tasks are loaded.
	 */
	private boolean[][] finishStatus = new boolean[6][4];
	private boolean[] categoryFinishedStatus = new boolean[6]; 
	private Dialog dialog;
	private ArrayList<ImageView> categoryImgList = new ArrayList<ImageView>();
	
	private JsonData taskData;
	private TextView questionTitle;
	private TextView adviceTitle;
	private JsonData currentParentData;
	/**
	 * currentCategoryIndex and currentChildIndex pick the group and the tab in the open dialog;
	 * lastChildIndex is the tab the indicator slides from.
	 */
	private int currentCategoryIndex;
	private int currentChildIndex;
	private String currentSelected;
	private int lastChildIndex;
	private JsonData currentChildData;
	private ImageView triangle_indicator;
	/**
	 * Value of the current pick for each wheel column, in column order, sent by commitTask; the
	 * height dialog fills it with height and then weight.
	 */
	private ArrayList<String> valueList = new ArrayList<String>();
	/**
	 * Labels and values of each wheel column, as parallel lists filled by initPicker;
	 * changedListener maps a wheel position to its value through allValueList.
	 */
	ArrayList<ArrayList<String>> allSelectionList = new ArrayList<ArrayList<String>>();
	ArrayList<ArrayList<String>> allValueList = new ArrayList<ArrayList<String>>();
	SelectArrayAdapter selectArrayAdapter = null;

	/**
	 * Values already saved for the day, keyed by child task id; initPicker presets the wheels from
	 * them and onEvent updates them after a commit.
	 */
	private JsonData presentTask;
	private EditText heightInput;
	private EditText weightInput;
	Date selectedDate;
	/**
	 * Two date strings from enable_date: the earliest and the latest day whose tasks can be
	 * opened.
	 */
	private ArrayList enableList;
	private String daily_report;
	private int kiss_core;
	private int done_task_num;
	private String report_id;
	private String newHeight;
	private JsonData completeData;
	/**
	 * Which request is in flight: 0 calendar, 1 the day's tasks, 2 task commit, 3 daily report, 4
	 * monthly report. onEvent and the retry button both read it, so it must be set before each
	 * request is sent.
	 */
	private int requestIndex;
	
	/**
	 * Starts the calendar on today and asks for calendar data. requestIndex is still 0 at this
	 * point, so onEvent hands the reply to showCalendarData.
	 */
	@Override
	public void initView() {

		left_img.setVisibility(View.VISIBLE);

		categoryIconList.clear();
		// The order of these adds matters: position i must hold the icon of category i.
		categoryIconList.add(img_1);
		categoryIconList.add(img_2);
		categoryIconList.add(img_3);
		categoryIconList.add(img_4);
		categoryIconList.add(img_5);
		categoryIconList.add(img_6);
		
		calendarView = (CalendarView) findViewById(R.id.calendar);
		calendarView.setSelectMore(false); // 单选

		calendarView.setBackgroundColor(getResources()
				.getColor(R.color.task_first_bg));

		// Today is both the month shown and the selected day until the user picks another.
		Calendar calendar = Calendar.getInstance();
		selectedDate = calendar.getTime();
		calendarView.setCalendarData(selectedDate);						
		calendarView.setDownDate(selectedDate);

		setTitle(calendar);
		// Decides what a tapped day shows. Days before the earliest enabled day get the no-report
		// panel, days past the range get the report or the future sprite, and days within the
		// range reload their tasks.
		calendarView.setOnItemClickListener(new CalendarView.OnItemClickListener() {

			@Override
			public void OnItemClick(Date selectedStartDate,
					Date selectedEndDate, Date downDate) {
				MobclickAgent.onEvent(HistoryTaskActivity.this,"mine_click_calender");
				selectedDate = downDate;
				Calendar calendar = Calendar.getInstance();			
				
				String miniDateStr;
				String maxDateStr;
				// With no enabled range, both bounds fall back to today's date.
				if(enableList==null||enableList.size()==0){
					miniDateStr = DateUtil.convertDateToStr(calendar.getTime());
					maxDateStr = DateUtil.convertDateToStr(calendar.getTime());
				}else{
					miniDateStr = (String) enableList.get(0);
					maxDateStr = (String)enableList.get(1);
				}
				
				Date miniDate = DateUtil.convertStrToDate(miniDateStr);
				Date maxDate = DateUtil.convertStrToDate(maxDateStr);
				
				calendar.setTime(selectedDate);
				setTitle(calendar);			
				
				// The upper bound moves one day later, so a tap counts as beyond the range only
				// when it falls after the day following the last enabled day.
				calendar.setTime(maxDate);
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				maxDate = calendar.getTime();
				
				if(selectedDate.before(miniDate)){
					no_report_layout.setVisibility(View.VISIBLE);
					bottom_part.setVisibility(View.GONE);
					sprite.setImageResource(R.drawable.old_day_sprite);
					middle_part.setVisibility(View.GONE);
				}else  if(selectedDate.after(maxDate)){
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String selectedDateStr = sdf.format(selectedDate);
					
					bottom_part.setVisibility(View.GONE);	
					no_report_layout.setVisibility(View.VISIBLE);
					middle_part.setVisibility(View.GONE);

					// Past the range, the day equal to report_date gets the report sprite and any
					// other day gets the future sprite.
					if(selectedDateStr.equals(reportDate)){
						sprite.setImageResource(R.drawable.report_day_sprite);
					}else{
						sprite.setImageResource(R.drawable.future_day_sprite);
					}
				}else{
					showBottomWithAnimation();
					no_report_layout.setVisibility(View.GONE);
					middle_part.setVisibility(View.VISIBLE);
					
					// A fresh finishStatus keeps the done marks of the previous day from carrying
					// over to the newly loaded day.
					finishStatus = new boolean[6][4];

					getTaskData();
				}
			}
		});
		
		loadingDialog.show();
		app.requestModel.getData(RequestAddress.CALENDAR_DATA);
	}
	
	/**
	 * Only the weekday comes from the calendar argument; the date text comes from selectedDate, so
	 * callers first set the calendar to selectedDate.
	 */
	private void setTitle(Calendar calendar){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		header_title.setText(sdf.format(selectedDate) + " "
				+ dayName[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
	}
	
	/**
	 * bottom_part is made visible before the slide-in starts, so the animation runs on a shown
	 * view.
	 */
	private void showBottomWithAnimation(){
		Animation bottomAnim = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		bottom_part.setVisibility(View.VISIBLE);
		
		bottom_part.startAnimation(bottomAnim);
	}
	
	/**
	 * Registers for event bus replies whenever the activity is shown; the check keeps a second
	 * resume from registering it again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		if (!app.eventBus.isRegistered(this)) {
			app.eventBus.register(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Every successful reply arrives here. The loading dialog closes first, and any reply for
	 * which ContainUtil.containError returns true is dropped. The branch taken follows
	 * requestIndex, that is, the last request sent.
	 */
	public void onEvent(JsonData jsonData) {
		loadingDialog.close();
		if (ContainUtil.containError(this, jsonData)) {
			return;
		}
		
		if(requestIndex==0){
			showCalendarData(jsonData);	
		}else if(requestIndex==1){
			showData(jsonData);
		}else if(requestIndex==2){
			String selectedDateStr = DateUtil.convertDateToStr(selectedDate);
			// unfinishData maps a "yyyy-MM-dd" date to the count of unfinished tasks that day. A
			// count of 1 means this commit finished the day's last open task, so the date loses its
			// calendar mark and, for any day but today, the finish dialog is shown. A task already
			// finished before this commit leaves the count as it is.
			int unfinishCount = ContainUtil.getContainedIntValue(unfinishData, selectedDateStr);
			if(unfinishCount-1==0&&!finishStatus[currentCategoryIndex][currentChildIndex]){
				
				Calendar calendar = Calendar.getInstance();
				String todayStr = DateUtil.convertDateToStr(calendar.getTime());
				calendarView.getDataStringList().remove(selectedDateStr);
				calendarView.invalidate();
				
				if(!selectedDateStr.equals(todayStr)){					
					showDialog();
				}
			}
			
			// The committed value is mirrored into presentTask, so reopening this child presets
			// the wheels to it. A single value is stored as a plain string and several as the same
			// bracketed text that commitTask sends. unfinishData drops by one only when the child
			// had no value before.
			String currentIdStr = categoryIdArray[currentCategoryIndex][currentChildIndex];
			if(valueList.size()==1){
				String oldValue = ContainUtil.getContainedStringValue(presentTask, currentIdStr);
				if(TextUtils.isEmpty(oldValue)){
					unfinishData.put(selectedDateStr, unfinishCount-1);
				}
				
				presentTask.put(currentIdStr,valueList.get(0));
			}else{
				ArrayList<String> oldValueList = ContainUtil.getContainedListValue(presentTask, currentIdStr);
				if(oldValueList==null||oldValueList.size()==0){
					unfinishData.put(selectedDateStr, unfinishCount-1);
				}
				
				presentTask.put(currentIdStr, getStringValue(valueList));
			}

			// Set after the count check above, which needs the old flag to tell a first finish
			// from a redo.
			finishStatus[currentCategoryIndex][currentChildIndex] = true;
			
			// group_complete means the whole category is now done; all_complete means every
			// category of the day is done.
			JsonData responseData = jsonData.optJson("response");
			boolean isComplete = responseData.optBoolean("group_complete");
			boolean isAllComplete = responseData.optBoolean("all_complete");
			
			if(isComplete){
				completeData.put(categoryGroupArray[currentCategoryIndex], true);
				
				categoryFinishedStatus[currentCategoryIndex] = true;
				categoryIconList.get(currentCategoryIndex).setImageResource(categoryFinishIconArray[currentCategoryIndex]);
				// Sports, mood and height have one child each, so finishing their group closes the
				// dialog.
				if(currentCategoryIndex==2||currentCategoryIndex==4||currentCategoryIndex==5){
					dialog.cancel();
				}
				// Finishing the height group branches on update_scheme. It shows either a notice
				// that the plan was updated or the monthly report prompt (infoType 1), which uses
				// the report_id and title from this reply.
				if(currentCategoryIndex==5){
					daily_report = responseData.optString("daily_report");
					report_id = responseData.optString("report_id");
					boolean update_scheme = ContainUtil.getContainedBooleanValue(responseData, "update_scheme");
					
					if (update_scheme) {
						showDialog("温馨提示", "已更新您的长高方案","确定", 3);
					} else {
						reportTitle = ContainUtil.getContainedStringValue(responseData, "monthly_report_title");
						report_id = ContainUtil.getContainedStringValue(responseData, "report_id");
						unreadMonthlyCount++;
						showDialog("本月任务完成", "来收获您的劳动果实吧！","查看\"月度报告\"", 1);
					}
				}else if(isAllComplete){			
					MobclickAgent.onEvent(this,"task_all_complete");
					ContainUtil.getContainedIntValue(responseData, "unread_report_count");
					kiss_core = ContainUtil.getContainedIntValue(responseData, "kiss_core");
					done_task_num = ContainUtil.getContainedIntValue(responseData, "done_task_num");
					
					reportTitle = ContainUtil.getContainedStringValue(responseData, "daily_report_title");
					daily_report = ContainUtil.getContainedStringValue(responseData, "daily_report");
					if(!TextUtils.isEmpty(daily_report)){
						unreadDailyCount++;
						showDialog("第"+done_task_num+"天任务完成", "今日增加亲密度"+kiss_core, "查看\"今日报告\"", 0);						
					}
				}
			}
						
			// Paints the committed tab as finished before moving on.
			categoryImgList.get(currentChildIndex).setImageResource(finishIconArray[currentCategoryIndex]);
			
			// Moves to the next child and wraps from the last to the first; for example, with four
			// food children, index 3 goes to 0. changeDialogViewData then skips forward over
			// finished children.
			lastChildIndex = currentChildIndex;
			if(currentChildIndex<categoryIdArray[currentCategoryIndex].length-1){
				currentChildIndex++;
			}else{
				currentChildIndex = 0;
			}
			
			currentSelected = categoryNameArray[currentCategoryIndex][currentChildIndex];
			// The 起夜 child is keyed task_jianshaoyexin1 or task_jianshaoyexin2 in the reply, so it
			// is read under whichever one exists rather than under its categoryIdArray id.
			if("起夜".equals(currentSelected)){
				currentChildData =currentParentData.has("task_jianshaoyexin1")?currentParentData.optJson("task_jianshaoyexin1"):currentParentData.optJson("task_jianshaoyexin2");
			}else{
				currentChildData =currentParentData.optJson(categoryIdArray[currentCategoryIndex][currentChildIndex]);
			}
			
			changeDialogViewData();			
		}else if(requestIndex==3){
			// Lowers the unread daily count raised when the prompt appeared, then opens the report
			// screen with the raw reply and the title kept from the commit reply.
			unreadDailyCount--;
			Intent intent = new Intent(this,DayReportActivity_.class);
			intent.putExtra("jsonData", jsonData.getRawData().toString());
			intent.putExtra("title", reportTitle);
			goToNextActivity(intent);
		}else if(requestIndex==4){
			unreadMonthlyCount--;
			Intent intent = new Intent(this,MonthReportActivity_.class);
			intent.putExtra("jsonData", jsonData.getRawData().toString());
			intent.putExtra("title", reportTitle);
			goToNextActivity(intent);
		}
		
	}
		
	/**
	 * Fetches the calendar data again without the loading dialog; the reply again goes through
	 * showCalendarData.
	 */
	public void delayToGetCalendar(){
		requestIndex = 0;
		app.requestModel.getData(RequestAddress.CALENDAR_DATA);
	}
	
	
	/**
	 * Any failed request ends here. The reload dialog can resend it because requestIndex and
	 * dataMap still describe it.
	 */
	public void onEvent(FailData failData){
		loadingDialog.close();
		showReloadDialog();
	}
	
	/**
	 * Reads report_date, unfinish_task and enable_date, and marks on the calendar each day with at
	 * least one unfinished task. It then loads the selected day's tasks or, with no enabled range,
	 * shows the no-report panel.
	 */
	private void showCalendarData(JsonData jsonData) {
		JsonData responseData = jsonData.optJson("response");
		reportDate = ContainUtil.getContainedStringValue(responseData, "report_date");
		unfinishData = responseData.optJson("unfinish_task");
		enableList = ContainUtil.getContainedListValue(responseData, "enable_date");
		
		calendarView.setReportDate(reportDate);
		
		// Days with a count of zero or less stay unmarked.
		Iterator<String> iterator = unfinishData.keys();
		ArrayList<String> dateStrList = new ArrayList<String>();
		while(iterator.hasNext()){
			String key = iterator.next();
			int unfinishCount = ContainUtil.getContainedIntValue(unfinishData, key);
			if(unfinishCount>0){
				dateStrList.add(key);
			}
			
		}
		calendarView.setDataStringList(dateStrList);
		calendarView.invalidate();
		if(enableList==null||enableList.size()==0){
			no_report_layout.setVisibility(View.VISIBLE);
			bottom_part.setVisibility(View.GONE);
			sprite.setImageResource(R.drawable.old_day_sprite);
			
			middle_part.setVisibility(View.GONE);
		}else{
			getTaskData();
		}
		
	}
	
	/**
	 * Requests the tasks of selectedDate; requestIndex is set to 1 first so that the reply goes to
	 * showData.
	 */
	private void getTaskData(){
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// format receives the millisecond count, which DateFormat accepts as a Number and formats
		// like the Date itself, giving yyyy-MM-dd.
		String date = df.format(selectedDate.getTime());
		
		requestIndex = 1;
		dataMap = new HashMap<String, Object>();
		dataMap.put("task_date", date);
		
		app.requestModel.getData(RequestAddress.HISTORY_TASK, dataMap);
	}
	
	/**
	 * Keeps the day's tasks and paints each category icon as finished or normal from
	 * is_task_group_complete. It also shows the height text and keeps presence_tasks for
	 * presetting the wheels.
	 */
	private void showData(JsonData data){
		JsonData responseData = data.optJson("response");
		
		taskData = responseData.optJson("tasks");
		
		// For a child older than seven, the sleep group drops its first child, so all four sleep
		// rows are swapped for three-entry rows. The swap changes the fields themselves and stays
		// in place for later days.
		if (app.child_age>7) {
			categoryNameArray[3] = new String[]{"夜睡","起夜","睡眠时长"};
			categoryIdArray[3] = new String[]{"task_zaoshui","task_jianshaoyexin","task_shuimianshichang"};
			selectedIconArray[3] = new int[]{R.drawable.sleep_selected_icon,R.drawable.up_selected_icon,R.drawable.night_sleep_selected_icon};
			unselectIconArray[3] = new int[]{R.drawable.sleep_unselect_icon,R.drawable.up_unselect_icon,R.drawable.night_sleep_unselect_icon};
		}
		completeData = responseData.optJson("is_task_group_complete");
		for(int i=0;i<categoryGroupArray.length;i++){
			// A group missing from completeData counts as not complete.
			if(completeData.has(categoryGroupArray[i])&&completeData.optBoolean(categoryGroupArray[i])){
				categoryIconList.get(i).setImageResource(categoryFinishIconArray[i]);
			}else{
				categoryIconList.get(i).setImageResource(categoryNormalIconArray[i]);
			}
			
		}
		
		String height_percent_desc = ContainUtil.getContainedStringValue(responseData, "height_percent_desc");
		center_text.setText(Html.fromHtml(height_percent_desc));
		
		presentTask = responseData.optJson("presence_tasks");
		// Copies the value stored under task_jianshaoyexin1 or task_jianshaoyexin2 to
		// task_jianshaoyexin, the id in categoryIdArray, so initPicker and onEvent find it.
		if(presentTask.has("task_jianshaoyexin1")){
			presentTask.put("task_jianshaoyexin", ContainUtil.getContainedStringValue(presentTask, "task_jianshaoyexin1"));
		}else if(presentTask.has("task_jianshaoyexin2")){
			presentTask.put("task_jianshaoyexin", ContainUtil.getContainedStringValue(presentTask, "task_jianshaoyexin2"));
		}
		
		// With no height group in the day's tasks, the height icon is shown as finished, and
		// viewClicked will not open its dialog.
		if(!taskData.has("group_height")){
			categoryIconList.get(5).setImageResource(categoryFinishIconArray[5]);
		}
	}

	/**
	 * Builds and shows the dialog for a category: one tab per child task, a tab indicator, the
	 * question and target text, wheel pickers and a next button. It reads currentParentData and
	 * currentCategoryIndex, so the caller sets both first, and it starts on the first child
	 * present in the group.
	 */
	private void initDialog(JsonData parentData,String titleStr,int titleDrawableId) {		

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		dialog = new Dialog(this, R.style.dialog);
		// The content is the screen size minus size_60 in width and size_150 in height.
		// moveIndicator splits this same width among the tabs, so the two must stay in step.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels - getResources().getDimensionPixelSize(R.dimen.size_60), dm.heightPixels - getResources().getDimensionPixelSize(R.dimen.size_150));

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window window = dialog.getWindow();

		window.setWindowAnimations(R.anim.push_bottom_in);
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.mystyle); // 添加动画

		// Puts the 起夜 child under task_jianshaoyexin as well, so the lookups below by
		// categoryIdArray id find it.
		if(currentParentData.has("task_jianshaoyexin1")){
			currentParentData.put("task_jianshaoyexin", currentParentData.optJson("task_jianshaoyexin1"));
		}else if(currentParentData.has("task_jianshaoyexin2")){
			currentParentData.put("task_jianshaoyexin", currentParentData.optJson("task_jianshaoyexin2"));
		}

		// skip to the first child task present in this group
		int childIndex = 0;
		boolean hasThisChild = currentParentData.has(categoryIdArray[currentCategoryIndex][0]);
		// Stops at the last index even when that child is missing too, so childIndex never leaves
		// the row.
		while(!hasThisChild&&childIndex<categoryIdArray[currentCategoryIndex].length-1){			
			childIndex++;
			hasThisChild = currentParentData.has(categoryIdArray[currentCategoryIndex][childIndex]);
		}
		
		currentChildData = currentParentData.optJson(categoryIdArray[currentCategoryIndex][childIndex]);
		currentChildIndex = childIndex;
						
		dialogView = inflater.inflate(R.layout.activity_task_dialog, null);
		heightInput = (EditText) dialogView.findViewById(R.id.height_input);
		weightInput = (EditText) dialogView.findViewById(R.id.weight_input);
		// The height and weight inputs appear only in the height dialog.
		dialogView.findViewById(R.id.input_layout).setVisibility(currentCategoryIndex==5?View.VISIBLE:View.GONE);
		
		TextView title = (TextView) dialogView.findViewById(R.id.header_title);

		triangle_indicator = (ImageView) dialogView.findViewById(R.id.triangle_indicator);
		
		ImageView title_img = (ImageView) dialogView.findViewById(R.id.title_img);

		ImageView right_img = (ImageView) dialogView.findViewById(R.id.right_img);

		View cross_line = (View)dialogView.findViewById(R.id.cross_line);
		
		Button nextBtn = (Button)dialogView.findViewById(R.id.btn_next);
		
		categoryImgList.clear();
		// The tabs of missing children before childIndex stay hidden but keep their places, so
		// categoryImgList is indexed like the tabs; they count as finished, so no move selects them.
		for(int i=0;i<childIndex;i++){
			categoryImgList.add((ImageView) dialogView.findViewById(categoryImgArray[i]));
			finishStatus[currentCategoryIndex][i] = true;
		}
		// Each present tab gets its name and an icon: finished when finishStatus or the reply's
		// is_finish says so, otherwise selected or unselected.
		for(int i=childIndex;i<categoryIdArray[currentCategoryIndex].length;i++){
			final int index = i;

			JsonData childData = currentParentData.optJson(categoryIdArray[currentCategoryIndex][i]);			
			LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(categoryLayoutArray[i]);
			ImageView img = (ImageView) dialogView.findViewById(categoryImgArray[i]);
			TextView text = (TextView) dialogView.findViewById(categoryTextArray[i]);
			linearLayout.setVisibility(View.VISIBLE);
			text.setText(categoryNameArray[currentCategoryIndex][i]);
			
			if(i==currentChildIndex){
				img.setImageResource(selectedIconArray[currentCategoryIndex][i]);
			}else{
				img.setImageResource(unselectIconArray[currentCategoryIndex][i]);
			}
			categoryImgList.add(img);
			
			boolean isFinished = childData.optBoolean("is_finish");
			
			// A finish reported in the reply is copied into finishStatus, so later checks need
			// only the array.
			if(finishStatus[currentCategoryIndex][i]||isFinished){
				finishStatus[currentCategoryIndex][i] = true;
				categoryImgList.get(i).setImageResource(finishIconArray[currentCategoryIndex]);
			}
			
			img.setOnClickListener(new View.OnClickListener() {				
				// Switching tabs drops the current picks and repaints the tab being left as
				// finished or unselected, then loads the tapped child. lastChildIndex keeps the
				// old tab so the indicator slides from it.
				@Override
				public void onClick(View v) {
					valueList.clear();
					boolean optBoolean = currentChildData.optBoolean("is_finish");
					
					// Once true, the flag stays true; otherwise it takes is_finish from the
					// child's data.
					finishStatus[currentCategoryIndex][currentChildIndex] = finishStatus[currentCategoryIndex][currentChildIndex]?true:optBoolean;
					if(finishStatus[currentCategoryIndex][currentChildIndex]){
						categoryImgList.get(currentChildIndex).setImageResource(finishIconArray[currentCategoryIndex]);
					}else{
						categoryImgList.get(currentChildIndex).setImageResource(unselectIconArray[currentCategoryIndex][currentChildIndex]);
					}
					
					lastChildIndex = currentChildIndex;
					currentChildIndex = index;
					currentSelected = categoryNameArray[currentCategoryIndex][currentChildIndex];
					if("起夜".equals(currentSelected)){
						currentChildData =currentParentData.has("task_jianshaoyexin1")?currentParentData.optJson("task_jianshaoyexin1"):currentParentData.optJson("task_jianshaoyexin2");
					}else{
						currentChildData =currentParentData.optJson(categoryIdArray[currentCategoryIndex][currentChildIndex]);
					}
					changeDialogViewData();
				}
			});
		}
				
		questionTitle = (TextView) dialogView.findViewById(R.id.parent_title);
		adviceTitle = (TextView) dialogView.findViewById(R.id.advice_title);

		// The single-child groups hide cross_line.
		if(currentCategoryIndex==2||currentCategoryIndex==4||currentCategoryIndex==5){
			cross_line.setVisibility(View.GONE);
		}

		title_img.setImageResource(titleDrawableId);
		title_img.setVisibility(View.VISIBLE);
		title.setText(titleStr);

		right_img.setVisibility(View.VISIBLE);
		right_img.setImageResource(R.drawable.cross_white_icon);

		right_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		// Posts the current child's values. The height dialog has no wheels, so its two inputs
		// fill valueList as height and then weight; if either is empty, a toast is shown and
		// nothing is sent. Other groups send whatever the wheels left in valueList.
		nextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(currentCategoryIndex==5){
					newHeight = heightInput.getText().toString();
					String weight = weightInput.getText().toString();
					
					if(TextUtils.isEmpty(newHeight)){
						Toast.makeText(HistoryTaskActivity.this, "请输入身高", Toast.LENGTH_LONG).show();
						return;
					}
					if(TextUtils.isEmpty(weight)){
						Toast.makeText(HistoryTaskActivity.this, "请输入体重", Toast.LENGTH_LONG).show();
						return;
					}
					
					valueList.clear();										
					valueList.add(newHeight);	
					valueList.add(weight);	
				}

				commitTask();
			}
		});

		// changeDialogViewData runs after the view is added, because it fills the dialog's views
		// and picks the first open child.
		dialog.addContentView(dialogView, lp);
		
		changeDialogViewData();
			
		dialog.show();
	}
	/**
	 * Posts the current child's values for selectedDate with the app's credentials; requestIndex 2
	 * routes the reply to the commit branch of onEvent. An empty valueList sends an empty string
	 * as values.
	 */
	private void commitTask(){
		MobclickAgent.onEvent(this, String.format("task_click_redo_task_%s", currentChildData.optString("t_id")));
		String values = "";
		if(valueList!=null&&valueList.size()>0){
			values = getStringValue(valueList);
		}
		
		dataMap = new HashMap<String, Object>();
		dataMap.put("actor_id", app.actor_id);
		dataMap.put("access_token", app.access_token);
		dataMap.put("task_id", currentChildData.optString("t_id"));
		dataMap.put("values", values);
		dataMap.put("user_agent", app.user_agent);
		dataMap.put("version", app.version);

		dataMap.put("task_date", DateUtil.convertDateToStr(selectedDate));		
		requestIndex = 2;
		
		app.requestModel.postData(RequestAddress.COMMIT_TASK, dataMap);
	}
	
	/**
	 * Joins the values as a bracketed list of quoted strings: a list holding 120 and 25 gives
	 * ["120","25"], and an empty list gives [].
	 */
	private String getStringValue(ArrayList<String> list){
		String values = "[";
		int i = 0;
		for(String value:list){
			values+="\""+value+"\"";
			if(i<list.size()-1){
				values+=",";
			}
			i++;
		}
		values += "]";
		return values;
	}
	
	/**
	 * Chooses the child to show and fills the dialog from its data. While the group is not
	 * complete, it moves forward from the current child past finished ones. A complete group keeps
	 * the chosen child, so any tab can be reopened.
	 */
	private void changeDialogViewData(){

		boolean isAllComplete = ContainUtil.getContainedBooleanValue(completeData, categoryGroupArray[currentCategoryIndex]);	
		
		if(!isAllComplete){
			
			// advance past children that are already finished
			boolean isFinished = currentChildData.optBoolean("is_finish");
			// Stops at the last child even if that one is finished too. For example, with four
			// children where the first two are done, starting at 0 the loop paints 0 and 1 as
			// finished and stops at 2.
			while(finishStatus[currentCategoryIndex][currentChildIndex]||isFinished){
				categoryImgList.get(currentChildIndex).setImageResource(finishIconArray[currentCategoryIndex]);
				if(currentChildIndex<categoryIdArray[currentCategoryIndex].length-1){
					currentChildIndex++;
					currentSelected = categoryNameArray[currentCategoryIndex][currentChildIndex];
					if("起夜".equals(currentSelected)){
						currentChildData =currentParentData.has("task_jianshaoyexin1")?currentParentData.optJson("task_jianshaoyexin1"):currentParentData.optJson("task_jianshaoyexin2");
					}else{
						currentChildData =currentParentData.optJson(categoryIdArray[currentCategoryIndex][currentChildIndex]);
					}
					
				}else{
					break;
				}
				
				isFinished = currentChildData.optBoolean("is_finish");

			}
		}		
		
		// The shown tab takes the selected icon even when it is finished, such as a last child
		// that the loop stopped on.
		currentSelected = categoryNameArray[currentCategoryIndex][currentChildIndex];
		categoryImgList.get(currentChildIndex).setImageResource(selectedIconArray[currentCategoryIndex][currentChildIndex]);

		JsonData questionData = currentChildData.optJson("questions");
		JSONArray questionArray = questionData.optArrayOrNew();
		String task_target = currentChildData.optString("task_target");
		adviceTitle.setText(Html.fromHtml(task_target));
		// Cleared first so that a child without questions shows no text: get(0) on an empty array
		// throws JSONException, which is only logged.
		questionTitle.setText("");
		try {
			String question = (String) questionArray.get(0);
			questionTitle.setText(question);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		moveIndicator(lastChildIndex, currentChildIndex);
		
		JsonData selectionsData = currentChildData.optJson("selections");
		JSONArray selectionsArray = selectionsData.optArrayOrNew();

		JsonData valuesData = currentChildData.optJson("values");
		JSONArray valuesArray = valuesData.optArrayOrNew();
		
		// Rebuilding the pickers for the new child also resets valueList to that child's preset
		// values.
		initPicker(selectionsArray,valuesArray);
	}
	
	/**
	 * Slides the triangle from the centre of tab lastIndex to the centre of tab currentIndex. The
	 * dialog width is split evenly among the group's children, and a tab's centre minus half the
	 * triangle's width gives its start x. For a 600 px width, three tabs and size_82 at 82 px,
	 * offset is 200 and tab 1 starts at 2 × 200 − 100 − 41 = 259.
	 */
	private void moveIndicator(int lastIndex, int currentIndex) {
		DisplayMetrics dm = new DisplayMetrics();
		dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels - getResources().getDimensionPixelSize(R.dimen.size_60);
		
		int offset = screenW / categoryIdArray[currentCategoryIndex].length;
		
		int halfOffset = offset /2;
		int halfOfTriangle = getResources().getDimensionPixelSize(R.dimen.size_82) / 2;

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		triangle_indicator.setImageMatrix(matrix);

		Animation animation = new TranslateAnimation(
				(lastIndex + 1) * offset - halfOffset- halfOfTriangle, 
				(currentIndex + 1) * offset - halfOffset - halfOfTriangle,
				0, 0);
		// setFillAfter keeps the triangle at its end position once the 300 ms animation is over.
		animation.setFillAfter(true);
		animation.setDuration(300);
		triangle_indicator.startAnimation(animation);
	}
	


	/**
	 * Builds one wheel per selection column of the child, with labels from selections and values
	 * from values at the same positions. Each wheel starts on the value already saved for the day,
	 * matched by value and not by label, or on the first item if nothing matches. valueList gets
	 * one starting value per column.
	 */
	private void initPicker(JSONArray array,JSONArray valueJsonArray) {
		valueList.clear();
		allSelectionList.clear();
		allValueList.clear();
		
		String currentIdStr = categoryIdArray[currentCategoryIndex][currentChildIndex];
		
		ArrayList<String> selectedValueBeforeList = new ArrayList<String>();
		// Sports keeps a list of saved values, one per wheel; other children keep a single string.
		if("task_yundong".equals(currentIdStr)){
			ArrayList sportList = ContainUtil.getContainedListValue(presentTask, currentIdStr);
			selectedValueBeforeList.addAll(sportList);
		}else{
			if("task_jianshaoyexin".equals(currentIdStr)){
			}
			String selectedValue = ContainUtil.getContainedStringValue(presentTask, currentIdStr);
			selectedValueBeforeList.add(selectedValue);
		}
		
		for (int i = 0; i < array.length(); i++) {
			WheelView picker = (WheelView) dialogView.findViewById(wheelIdArray[i]);
			RelativeLayout pickerLayout = (RelativeLayout) dialogView.findViewById(wheelLayoutIdArray[i]);
			pickerLayout.setVisibility(View.VISIBLE);

			picker.setWheelBackground(R.color.task_first_bg);
			picker.setDrawShadows(false);
			picker.setWheelForeground(pickerBgIconArray[currentCategoryIndex][i]);
			picker.setVisibleItems(3);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelOffset(R.dimen.size_120));
			params.gravity = Gravity.CENTER;
			
			picker.setItemParams(params);
			try {
				JSONArray childArray = array.getJSONArray(i);
				JSONArray childValueArray = valueJsonArray.getJSONArray(i);
				ArrayList<String> selectionList = new ArrayList<String>();
				ArrayList<String> valueSelectionList = new ArrayList<String>();
				for (int j = 0; j < childArray.length(); j++) {
					selectionList.add((String) childArray.get(j));
					valueSelectionList.add((String) childValueArray.get(j));
				}
				
				allSelectionList.add(selectionList);
				allValueList.add(valueSelectionList);

				selectArrayAdapter = new SelectArrayAdapter(
						HistoryTaskActivity.this, selectionList.toArray(new String[childArray.length()]));
				
				selectArrayAdapter
						.setTextColor(getResources().getColor(R.color.gray_description));
				picker.setViewAdapter(selectArrayAdapter);
				
				int indexBeforeSelected = 0;
				if(selectedValueBeforeList.size()!=0){
					// indexOf gives -1 when the saved value is not among this column's values, and
					// the wheel then falls back to item 0.
					indexBeforeSelected = valueSelectionList.indexOf(selectedValueBeforeList.get(i));
				}
				if(indexBeforeSelected!=-1){
					picker.setCurrentItem(indexBeforeSelected);
					selectArrayAdapter.setCurrentValue(indexBeforeSelected);
					valueList.add(valueSelectionList.get(indexBeforeSelected));					
				}else{
					picker.setCurrentItem(0);
					selectArrayAdapter.setCurrentValue(0);
					valueList.add(valueSelectionList.get(0));
				}						
				// The tag tells changedListener which column this wheel is.
				picker.setTag(i);
				picker.addChangingListener(changedListener);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps valueList in step with the wheels. Sports has two columns, so only the moved column's
	 * entry is replaced: with [a, b] and the right wheel moved to c, remove(1) leaves [a] and
	 * add(1, c) gives [a, c]. Any other group is treated as one column, so the list is cleared and
	 * takes the new value.
	 */
	OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			((SelectArrayAdapter) wheel.getViewAdapter()).setCurrentValue(newValue);
			 
			int positionIndex = (Integer) wheel.getTag();
			 ArrayList<String> valueArrayList = allValueList.get(positionIndex);
			 if(currentCategoryIndex!=2){
				 valueList.clear();
			 }else{
				 valueList.remove(positionIndex);
			 }
			 
			 valueList.add(positionIndex,valueArrayList.get(newValue));
		}
	};

	/**
	 * Offers a retry after a failed request. Retry resends the request that requestIndex names,
	 * with the dataMap kept from it; the calendar request takes no parameters.
	 */
	private void showReloadDialog() {
		View view = inflater.inflate(R.layout.dialog_confirm_layout, null);
		TextView bigText = (TextView) view.findViewById(R.id.big_text);
		TextView smallText = (TextView) view.findViewById(R.id.small_text);
		LinearLayout buttonLayout = (LinearLayout) view.findViewById(R.id.button_layout);
		Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);		
		Button loginBtn = (Button) view.findViewById(R.id.btn_login);
		Button confirmBtn = (Button) view.findViewById(R.id.btn_confirm);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		
		icon.setImageResource(R.drawable.red_warning_icon);
		buttonLayout.setVisibility(View.VISIBLE);
		confirmBtn.setVisibility(View.GONE);
		
		bigText.setText("网络加载失败");
		smallText.setText("请重试");
		
		loginBtn.setText("重试");

		final Dialog dialog = new Dialog(this, R.style.dialog);
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				if(requestIndex==0){
					loadingDialog.show();
					app.requestModel.getData(RequestAddress.CALENDAR_DATA);
				}else if(requestIndex==1){
					loadingDialog.show();
					app.requestModel.getData(RequestAddress.HISTORY_TASK, dataMap);
				}else if(requestIndex==2){
					loadingDialog.show();
					app.requestModel.postData(RequestAddress.COMMIT_TASK, dataMap);
				}else if(requestIndex==3||requestIndex==4){
					loadingDialog.show();
					app.requestModel.getData(RequestAddress.GET_REPORT, dataMap);
				}
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.show();
	}

	
	/**
	 * Handles the month arrows, the six category buttons and the back image.
	 */
	@Click({R.id.left_arrow,R.id.right_arrow,R.id.food_layout,R.id.milk_layout,R.id.sport_layout,R.id.sleep_layout,R.id.mood_layout,R.id.height_layout,R.id.left_img})
	public void viewClicked(View view){
		Calendar calendar;
		Date currentDate;
		int currentYear ;
		int currentMonth ;
		int currentDay ;
		int selectedYear;
		int selectedMonth;
		switch (view.getId()) {
		case R.id.left_arrow:
			
			calendar = Calendar.getInstance();						
			currentDate = calendar.getTime();
			currentYear = calendar.get(Calendar.YEAR);
			currentMonth = calendar.get(Calendar.MONTH);
			currentDay = calendar.get(Calendar.DAY_OF_MONTH);
			
			calendar.setTime(selectedDate);
			selectedYear = calendar.get(Calendar.YEAR);
			selectedMonth = calendar.get(Calendar.MONTH);
			
			// When the selected month is after today's month, the left arrow jumps back to today
			// and loads its tasks if an enabled range exists.
			if(currentYear<selectedYear||currentYear==selectedYear&&currentMonth<selectedMonth){
				selectedDate = currentDate;
				calendar.setTime(currentDate);
				setTitle(calendar);
				
				calendarView.setDownDate(selectedDate);
				calendarView.setCalendarData(currentDate);
				if(enableList!=null&&enableList.size()>0){
				bottom_part.setVisibility(View.VISIBLE);		
				no_report_layout.setVisibility(View.GONE);
				
				middle_part.setVisibility(View.VISIBLE);
				
				finishStatus = new boolean[6][4];

				getTaskData();
			}else{
				no_report_layout.setVisibility(View.VISIBLE);
				bottom_part.setVisibility(View.GONE);
				sprite.setImageResource(R.drawable.old_day_sprite);
				
				middle_part.setVisibility(View.GONE);
			}
				
				break;
			}
			
			// With no enabled range, the earliest day is today's date, built as year-month-day.
			String enableMiniDay;
			if(enableList==null||enableList.size()==0){
				enableMiniDay = ""+currentYear+"-"+(currentMonth+1)+"-"+currentDay;
			}else{
				enableMiniDay = (String)enableList.get(0);
			}
			
			Date miniDate = DateUtil.convertStrToDate(enableMiniDay);
			
			calendar.setTime(miniDate);
			int miniYear = calendar.get(Calendar.YEAR);
			int miniMonth = calendar.get(Calendar.MONTH);
			
			// Jumps to the earliest enabled day when the selected month lies after its month, in
			// the same year or a later one.
			if(selectedYear>miniYear||selectedYear==miniYear&&selectedMonth>miniMonth){
				selectedDate = miniDate;
				calendar.setTime(miniDate);
				setTitle(calendar);
				
				calendarView.setDownDate(selectedDate);
				calendarView.setCalendarData(miniDate);
				if(enableList!=null&&enableList.size()>0){
					bottom_part.setVisibility(View.VISIBLE);		
					no_report_layout.setVisibility(View.GONE);
				
					middle_part.setVisibility(View.VISIBLE);
				
					finishStatus = new boolean[6][4];

					getTaskData();

				}else{
					no_report_layout.setVisibility(View.VISIBLE);
					bottom_part.setVisibility(View.GONE);
					sprite.setImageResource(R.drawable.old_day_sprite);
					
					middle_part.setVisibility(View.GONE);
				}

			}
			// When the selected month is already the earliest enabled month, the left arrow
			// changes nothing.
			break;
		case R.id.right_arrow:
			
			calendar = Calendar.getInstance();						
			currentDate = calendar.getTime();
			currentYear = calendar.get(Calendar.YEAR);
			currentMonth = calendar.get(Calendar.MONTH);
			currentDay = calendar.get(Calendar.DAY_OF_MONTH);
			
			calendar.setTime(selectedDate);
			selectedYear = calendar.get(Calendar.YEAR);
			selectedMonth = calendar.get(Calendar.MONTH);
			
			// When the selected month is before today's month, the right arrow jumps to today.
			// Unlike the left arrow, it moves only the title and the calendar, not the panels or
			// the loaded tasks.
			if(currentYear>selectedYear||currentYear==selectedYear&&currentMonth>selectedMonth){
				selectedDate = currentDate;
				calendar.setTime(currentDate);
				setTitle(calendar);
				
				calendarView.setDownDate(selectedDate);
				calendarView.setCalendarData(currentDate);
				break;
			}
			
			String enableMaxDay;
			if(enableList==null||enableList.size()==0){
				enableMaxDay = ""+currentYear+"-"+(currentMonth+1)+"-"+currentDay;
			}else{
				enableMaxDay = (String)enableList.get(1);
			}
			
			Date maxDate = DateUtil.convertStrToDate(enableMaxDay);
			
			calendar.setTime(maxDate);
			int maxYear = calendar.get(Calendar.YEAR);
			int maxMonth = calendar.get(Calendar.MONTH);
			
			// Otherwise it jumps to the last enabled day if that day lies in a later month, again
			// moving only the title and the calendar.
			if(selectedYear<maxYear||selectedYear==maxYear&&selectedMonth<maxMonth){
				selectedDate = maxDate;
				calendar.setTime(maxDate);
				setTitle(calendar);
				
				calendarView.setDownDate(selectedDate);
				calendarView.setCalendarData(maxDate);
				break;
			}
					
			// Without the calendar's reply there is no report month to go on to.
			if(reportDate==null){
				break;
			}
			Date dateReport = DateUtil.convertStrToDate(reportDate); 
			
			// Next, when the selected month or year is lower than that of the report month, the
			// arrow goes to the first day of the report month. That day gets the report sprite
			// only if it is report_date itself, and otherwise the future sprite.
			calendar.setTime(dateReport);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			
			int reportYear = calendar.get(Calendar.YEAR);
			int reportMonth = calendar.get(Calendar.MONTH);
			
			if(selectedMonth<reportMonth||selectedYear<reportYear){
				selectedDate = calendar.getTime();
				calendar.setTime(selectedDate);
				setTitle(calendar);
				
				calendarView.setDownDate(selectedDate);
				calendarView.setCalendarData(selectedDate);
				
				String selectedDateStr = DateUtil.convertDateToStr(selectedDate);
				
				if(selectedDateStr.equals(reportDate)){
					no_report_layout.setVisibility(View.VISIBLE);
					bottom_part.setVisibility(View.GONE);
					sprite.setImageResource(R.drawable.report_day_sprite);
					
					middle_part.setVisibility(View.GONE);
				}else{
					no_report_layout.setVisibility(View.VISIBLE);
					bottom_part.setVisibility(View.GONE);
					sprite.setImageResource(R.drawable.future_day_sprite);
				
					middle_part.setVisibility(View.GONE);
				}				
			}
			break;
		// The category buttons work only after the day's tasks have arrived, and only for groups
		// present in them. Each one sets the category and resets the child before initDialog reads
		// them.
		case R.id.food_layout:
			if(taskData!=null){
				currentCategoryIndex = 0;
				currentChildIndex = 0;
				currentParentData = taskData.optJson("group_food");
				if(taskData.has("group_food")){
					initDialog(currentParentData, "宝贝饮食", R.drawable.eating_white_icon);
				}
			}
			break;
		case R.id.milk_layout:
			if(taskData!=null){
				currentCategoryIndex = 1;
				currentChildIndex = 0;
				currentParentData = taskData.optJson("group_supplements");
				if(taskData.has("group_supplements")){
					initDialog(currentParentData, "宝贝营养", R.drawable.nutrition_white_icon);
				}
			}
			break;
		case R.id.sport_layout:
			if(taskData!=null){
				currentCategoryIndex = 2;
				currentChildIndex = 0;
				currentParentData = taskData.optJson("group_sports");
				if(taskData.has("group_sports")){
					initDialog(currentParentData, "宝贝运动", R.drawable.sport_white_icon);
				}
			}
			break;
		case R.id.sleep_layout:
			if(taskData!=null){
				currentCategoryIndex = 3;
				currentChildIndex = 0;
				currentParentData = taskData.optJson("group_sleep");
				if(taskData.has("group_sleep")){
					initDialog(currentParentData, "宝贝睡眠", R.drawable.sleep_white_icon);
				}
			}
			break;
		case R.id.mood_layout:
			if(taskData!=null){
				currentCategoryIndex = 4;
				currentChildIndex = 0;
				currentParentData = taskData.optJson("group_mood");
				if(taskData.has("group_mood")){
					initDialog(currentParentData, "宝贝心情", R.drawable.mood_white_icon);
				}
			}
			break;
		case R.id.height_layout:
			if(taskData!=null){
				currentCategoryIndex = 5;
				currentChildIndex = 0;
				currentParentData = taskData.optJson("group_height");
				if(taskData.has("group_height")){
					initDialog(currentParentData, "身高体重", R.drawable.ruler_white_icon);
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
	
	/**
	 * Wheel adapter that draws the chosen item larger and in white. getItem saves the index it is
	 * building, so configureTextView, run by the base class for that item, can compare it with
	 * currentValue.
	 */
	private class SelectArrayAdapter extends ArrayWheelAdapter<String> {

		int currentItem;
		int currentValue;
		
		/**
		 * Constructor
		 */
		public SelectArrayAdapter(Context context, String[] items) {
			super(context, items);
			// Unselected items use size 16; configureTextView raises the chosen item to 20.
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(Color.WHITE);
				view.setTextSize(20);
			}
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(currentItem, cachedView, parent);
		}

		/**
		 * Stores the chosen index and raises the invalidate event, so the wheel redraws its items
		 * with the new highlight.
		 */
		public void setCurrentValue(int currentValue) {
			this.currentValue = currentValue;
			notifyDataInvalidatedEvent();
		}
	}

	
	/**
	 * Notice shown when the last open task of a past day is finished; touching outside closes it.
	 */
	private void showDialog(){
		View view = inflater.inflate(R.layout.dialog_mention_layout, null);
		ImageView warning_icon = (ImageView) view.findViewById(R.id.warning_icon);
		warning_icon.setImageResource(R.drawable.history_task_finish_warning);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.show();
	}
	
	/**
	 * Prompt with one button. infoType 0 requests the daily report and 1 the monthly report,
	 * setting requestIndex to 3 or 4 so that onEvent opens the report screen. Types 2 and 3 get
	 * the warning icon, and their button only closes the dialog.
	 */
	private void showDialog(String title,String subTitle,String btnText,final int infoType){
		View view = inflater.inflate(R.layout.dialog_confirm_layout, null);
		TextView bigText = (TextView) view.findViewById(R.id.big_text);
		TextView smallText = (TextView) view.findViewById(R.id.small_text);
		LinearLayout buttonLayout = (LinearLayout) view.findViewById(R.id.button_layout);
		
		Button confirmBtn = (Button) view.findViewById(R.id.btn_confirm);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		
		if(infoType==2||infoType==3){
			icon.setImageResource(R.drawable.red_warning_icon);
		}
		
		buttonLayout.setVisibility(View.GONE);
		confirmBtn.setVisibility(View.VISIBLE);
		
		bigText.setText(title);
		smallText.setText(subTitle);
		confirmBtn.setText(btnText);

		final Dialog dialog = new Dialog(this, R.style.dialog);
		
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(infoType==0){
					requestIndex = 3;
					dataMap = new HashMap<String, Object>();
					
					// The daily request sends the daily_report value as report_id.
					dataMap.put("report_id", daily_report);
					dataMap.put("report_type", "daily");
					app.requestModel.getData(RequestAddress.GET_REPORT, dataMap);
				}else if(infoType==1){
					requestIndex = 4;

					dataMap = new HashMap<String, Object>();
					dataMap.put("report_id", report_id);
					dataMap.put("report_type", "monthly");
					app.requestModel.getData(RequestAddress.GET_REPORT, dataMap);
				}else if(infoType==2){
				}else if(infoType==3){
				}
				dialog.cancel();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.show();
	}

}
