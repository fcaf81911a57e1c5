/*
 * Drives the app's main tab screen under Robolectric against the test server (GrowServer with its
 * Store and TaskRoutes) and checks today's tasks, the daily and monthly reports, the report tab,
 * push registration and retries after failed requests. Each test makes a user with user(), may
 * store task values straight into TaskRoutes, then turns the start screen's intent into the main
 * tabs with login() and open(). Replies counts every JsonData and FailData event the app's bus
 * carries, and await() runs the looper until enough have come, so each network round trip ends
 * before the asserts. failOnce() and route() swap server routes through reflection to inject one
 * failure or a rewritten reply.
 */
package com.bradatra.growup;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatra.growup.activity.BaseActivity;
import com.bradatra.growup.activity.TabHostActivity_;
import com.bradatra.growup.activity.login_part.FirstReportActivity_;
import com.bradatra.growup.activity.login_part.HeightPredictActivity_;
import com.bradatra.growup.activity.login_part.StartActivity_;
import com.bradatra.growup.activity.report_part.DayReportActivity_;
import com.bradatra.growup.activity.report_part.MonthReportActivity_;
import com.bradatra.growup.customeview.ProgressWheel;
import com.bradatra.growup.service.MyReceiver;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.ScatterData;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import growupserver.GrowServer;
import growupserver.Store;
import growupserver.TaskRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main tabs: today's tasks, the daily and monthly reports, the report tab and push registration. */
public class TaskReportTest extends Host {

	/** Counts the replies the app's event bus carries. */
	public static class Replies {
		/**
		 * Raised by both handlers, reset to 0 in open() and lowered only by await(), so it holds
		 * the replies not yet waited for.
		 */
		public int count;

		/**
		 * A success and a failure each count once, so await() returns on either outcome and the
		 * test then checks which dialog or toast appeared.
		 */
		public void onEvent(JsonData data) {
			count++;
		}

		public void onEvent(FailData data) {
			count++;
		}
	}

	/**
	 * One counter per test object, registered on the app's bus in open() before the activity is
	 * built.
	 */
	private final Replies replies = new Replies();
	private ActivityController<TabHostActivity_> main;
	private TabHostActivity_ tabs;
	/**
	 * Worked out once when the class loads and used as the day key in TaskRoutes.values(), in the
	 * same ISO form that completeDay() and the submits pass as the day.
	 */
	private static final String TODAY = LocalDate.now().toString();

	@Test
	public void mainTabsOpenOnTheDashboardLockedUntilTheMonthsHeight() throws Exception {
		// Two replies: the task list, then the push update.
		open(login(user("13700500001")), 2);
		View guide = view(R.id.task_guide);
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertEquals(View.GONE, tabs.tabhost.getVisibility());
		// The guide overlay hides the tab host until it is tapped.
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());
		assertEquals(View.VISIBLE, tabs.tabhost.getVisibility());

		LocalDate today = LocalDate.now();
		assertEquals(today.getYear() + "年" + today.getMonthValue() + "月" + today.getDayOfMonth() + "日 欢迎回来", text(R.id.welcome_text));
		// A fresh user with nothing recorded has counted no days.
		assertEquals("0天", text(R.id.day_number));
		assertTrue(text(R.id.center_info).contains("%的同龄孩子"));
		// current height, predicted adult height (the middle of 158.4~164.4) and wished height
		assertEquals(Arrays.asList("118.0", "161.4", "178.0"), Arrays.asList(text(R.id.short_height), text(R.id.middle_height), text(R.id.tall_height)));
		// While this month's height is missing, the food tile keeps its unclicked icon.
		assertEquals(R.drawable.task_food_unclick_icon, icon(R.id.img_1));

		// no height this month: the height dialog opens with the last values, the other tasks wait
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("118", ((EditText) dialog.findViewById(R.id.height_input)).getText().toString());
		assertEquals("21", ((EditText) dialog.findViewById(R.id.weight_input)).getText().toString());
		// right_img closes the height dialog without submitting, so the test can then check that
		// the other tiles stay locked.
		dialog.findViewById(R.id.right_img).performClick();
		assertFalse(dialog.isShowing());
		view(R.id.sleep_layout).performClick();
		assertEquals("您上个月的报告还没出， 请先录入身高体重", ShadowToast.getTextOfLatestToast());

		view(R.id.tab_report).performClick();
		// Lets the fragment switch run before the fragments' states are read.
		idle(0);
		assertTrue(fragment("tab_report").isResumed());
		assertTrue(fragment("tab_task").isDetached());
		assertEquals("分析报告", text(R.id.header_title));
		view(R.id.tab_mine).performClick();
		idle(0);
		assertTrue(fragment("tab_mine").isResumed());
		assertFalse(fragment("tab_report").isResumed());
		view(R.id.tab_task).performClick();
		// Going back to the task tab rebuilds its layout, so the test waits until left_layout
		// exists with one child instead of idling a fixed time.
		until(() -> view(R.id.left_layout) != null && ((ViewGroup) view(R.id.left_layout)).getChildCount() == 1);
		assertTrue(fragment("tab_task").isResumed());
	}

	@Test
	public void heightRecordIsCheckedStoredAndOffersTheMonthlyReport() throws Exception {
		Store.User user = user("13700500002");
		// Three task values two days back give this month's report recorded days in three plan
		// sections; the height is left out so the dialog still opens.
		TaskRoutes.submit(user, "101", list("300"), LocalDate.now().minusDays(2).toString());
		TaskRoutes.submit(user, "405", list("8"), LocalDate.now().minusDays(2).toString());
		TaskRoutes.submit(user, "203", list("1"), LocalDate.now().minusDays(2).toString());
		open(login(user), 2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText height = (EditText) dialog.findViewById(R.id.height_input);
		EditText weight = (EditText) dialog.findViewById(R.id.weight_input);
		// An empty height is rejected with a toast before any request, so no reply is awaited.
		height.setText("");
		dialog.findViewById(R.id.btn_next).performClick();
		assertEquals("请输入身高", ShadowToast.getTextOfLatestToast());
		height.setText("12o");
		dialog.findViewById(R.id.btn_next).performClick();
		// Unlike the empty case, the range toast for a non-number comes only after one reply.
		await(1);
		assertEquals("身高应在30~250厘米之间：12o", ShadowToast.getTextOfLatestToast());
		height.setText("121.5");
		weight.setText("");
		dialog.findViewById(R.id.btn_next).performClick();
		assertEquals("请输入体重", ShadowToast.getTextOfLatestToast());
		weight.setText("22");
		dialog.findViewById(R.id.btn_next).performClick();
		await(1);

		// The values are stored as strings exactly as typed, height first and weight second.
		assertEquals(list("121.5", "22"), TaskRoutes.values(user).get(TODAY).get("task_shengao"));
		assertFalse(dialog.isShowing());
		assertEquals(R.drawable.task_food_icon, icon(R.id.img_1));
		assertEquals(R.drawable.task_height_finish_icon, icon(R.id.img_6));
		// Storing the month's height makes one monthly report unread.
		assertEquals(1, BaseActivity.unreadMonthlyCount);
		// The report offer appears only after a delay, so the looper runs 3000 ahead.
		idle(3000);
		assertEquals("121.5", text(R.id.short_height));
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("本月任务完成", ((TextView) offer.findViewById(R.id.big_text)).getText().toString());
		offer.findViewById(R.id.btn_confirm).performClick();
		Intent report = nextStarted();
		assertEquals(MonthReportActivity_.class.getName(), report.getComponent().getClassName());
		LocalDate today = LocalDate.now();
		assertEquals(today.getYear() + "年" + today.getMonthValue() + "月 月度报告", report.getStringExtra("title"));
		// Confirming the offer clears the unread count as well as opening the report.
		assertEquals(0, BaseActivity.unreadMonthlyCount);

		// The tabs are paused and stopped so that only the report activity is resumed.
		main.pause().stop();
		MonthReportActivity_ month = (MonthReportActivity_) launch(report);
		assertEquals("121.5cm", ((TextView) month.findViewById(R.id.current_height)).getText().toString());
		assertEquals("22.0kg", ((TextView) month.findViewById(R.id.current_weight)).getText().toString());
		// BMI is weight over height in metres squared: 22 / (1.215 × 1.215) = 22 / 1.476225 ≈
		// 14.9.
		assertEquals(String.format("%.1f", 22 / (1.215 * 1.215)), ((TextView) month.findViewById(R.id.bmi_score)).getText().toString());
		CombinedData growth = ((CombinedChart) month.findViewById(R.id.combineChart)).getData();
		assertEquals(2, growth.getLineData().getDataSetCount());
		assertEquals(3, growth.getScatterData().getDataSetCount());
		// one section a plan group: sleep, food and supplements were recorded, the others wait
		ViewGroup sections = (ViewGroup) month.findViewById(R.id.heigh_method_layout);
		assertEquals(5, sections.getChildCount());
		View sleep = sections.getChildAt(0);
		assertEquals(1, ((BarChart) sleep.findViewById(R.id.bar_chart)).getData().getYValCount());
		assertEquals(1, ((ScatterChart) sections.getChildAt(1).findViewById(R.id.scatter_chart)).getData().getDataSetCount());
		// The third section's group has no recorded day, so it shows its waiting layout instead of
		// a chart.
		assertEquals(View.VISIBLE, sections.getChildAt(2).findViewById(R.id.wait_layout).getVisibility());
		ScatterData supplements = ((ScatterChart) sections.getChildAt(3).findViewById(R.id.scatter_chart)).getData();
		assertEquals(1, supplements.getXValCount()); // a label a recorded day, the last one too
		assertEquals(R.drawable.zinc_icon, shadowOf(supplements.getDataSets().get(0).getBitmap()).getCreatedFromResId());
		// Tapping a section's title expands its content.
		sleep.findViewById(R.id.title_layout).performClick();
		assertEquals(View.VISIBLE, sleep.findViewById(R.id.content_layout).getVisibility());
	}

	@Test
	public void dailyHabitsCompleteTheDayAndOpenItsReport() throws Exception {
		Store.User user = user("13700500003");
		// Today's height is stored ahead, so the tiles open their task dialogs instead of the
		// height dialog.
		TaskRoutes.submit(user, "601", list("120", "22"), TODAY);
		open(login(user), 2);
		assertEquals(R.drawable.task_height_finish_icon, icon(R.id.img_6));

		Dialog food = category(R.id.food_layout);
		// Each commit stores one child task of the group and moves to the next; after the fourth
		// commit the food dialog closes.
		commit(food, 3);
		assertEquals("今天宝宝吃了几个鸡蛋？", ((TextView) food.findViewById(R.id.parent_title)).getText().toString());
		commit(food, 0);
		commit(food, 2);
		commit(food, 3);
		assertFalse(food.isShowing());
		assertEquals(R.drawable.task_food_finish_icon, icon(R.id.img_1));
		// The egg child, committed with item 0 on the second step, stores "0".
		assertEquals(list("0"), TaskRoutes.values(user).get(TODAY).get("task_jidan"));

		Dialog supplements = category(R.id.milk_layout);
		commit(supplements, 1);
		commit(supplements, 0);
		commit(supplements, 0);
		Dialog sport = category(R.id.sport_layout);
		((WheelView) sport.findViewById(R.id.right_picker)).setCurrentItem(3);
		((WheelView) sport.findViewById(R.id.left_picker)).setCurrentItem(3);
		// each wheel marks its own choice in white (the middle of its three rows)
		for (int wheel : new int[] { R.id.left_picker, R.id.right_picker }) {
			assertEquals(0xFFFFFFFF, ((TextView) ((ViewGroup) sport.findViewById(wheel)).getChildAt(1)).getCurrentTextColor());
		}
		commit(sport, 3);
		// The sport dialog's two wheels give two values, left then right.
		assertEquals(list("ball", "60"), TaskRoutes.values(user).get(TODAY).get("task_yundong"));
		Dialog sleep = category(R.id.sleep_layout);
		// The fourth sleep part is hidden here, so three commits finish the group.
		assertEquals(View.GONE, sleep.findViewById(R.id.forth_part).getVisibility());
		commit(sleep, 0);
		commit(sleep, 1);
		commit(sleep, 2);
		assertEquals(list("1"), TaskRoutes.values(user).get(TODAY).get("task_jianshaoyexin2"));
		// Mood is the last group, and completing it shows the day's completion dialog.
		commit(category(R.id.mood_layout), 0);

		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("第1天任务完成", ((TextView) done.findViewById(R.id.big_text)).getText().toString());
		assertEquals("今日增加亲密度6", ((TextView) done.findViewById(R.id.small_text)).getText().toString());
		done.findViewById(R.id.btn_confirm).performClick();
		// Confirming sends one request before the day report is started.
		await(1);
		Intent intent = nextStarted();
		assertEquals(DayReportActivity_.class.getName(), intent.getComponent().getClassName());
		main.pause().stop();
		// opened with no report, the page asks for the latest one
		DayReportActivity_ latest = (DayReportActivity_) launch(new Intent(tabs, DayReportActivity_.class));
		await(1);
		assertEquals(241, ((ProgressWheel) latest.findViewById(R.id.progressBar)).getProgress());

		DayReportActivity_ report = (DayReportActivity_) launch(intent);
		assertEquals(intent.getStringExtra("title"), ((TextView) report.findViewById(R.id.header_title)).getText().toString());
		// 8 of 12 tasks met: 67 points, a ring of 241 degrees
		assertEquals(241, ((ProgressWheel) report.findViewById(R.id.progressBar)).getProgress());
		assertEquals("合格", ((TextView) report.findViewById(R.id.evaluate_level)).getText().toString());
		// The four unmet tasks and the eight met ones make up the 12 of the day.
		assertTrue(((TextView) report.findViewById(R.id.summarize)).getText().toString().contains("需要加强：蛋、维D、锌、起夜。"));
		assertEquals("今日共12项任务，未达标4项", ((TextView) report.findViewById(R.id.no_standard_title)).getText().toString());
		ViewGroup unmet = (ViewGroup) report.findViewById(R.id.no_standard_layout);
		assertEquals(4, unmet.getChildCount());
		assertEquals(8, ((ViewGroup) report.findViewById(R.id.standard_layout)).getChildCount());
		// The unmet list's title toggles it open and shut.
		report.findViewById(R.id.no_standard_title_layout).performClick();
		assertEquals(View.VISIBLE, unmet.getVisibility());
		report.findViewById(R.id.no_standard_title_layout).performClick();
		assertEquals(View.GONE, unmet.getVisibility());
	}

	@Test
	public void reportTabListsReportsWithLoadMoreAndUnreadBadges() throws Exception {
		Store.User user = user("13700500004");
		// Seven complete past days give seven daily reports; today's height keeps the height
		// dialog away.
		for (int day = 1; day <= 7; day++) {
			completeDay(user, LocalDate.now().minusDays(day));
		}
		TaskRoutes.submit(user, "601", list("120", "22"), TODAY);
		open(login(user), 2);
		view(R.id.tab_report).performClick();
		idle(0);
		assertEquals(View.VISIBLE, view(R.id.daily_red_circle).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.monthly_red_circle).getVisibility());

		click(R.id.day_report_layout, 1);
		ListView daily = (ListView) view(R.id.second_list);
		assertEquals(View.VISIBLE, daily.getVisibility());
		// The first page holds five reports plus a footer row that loads more.
		assertEquals(5 + 1, daily.getAdapter().getCount());
		// The footer sits at position 5; its click loads the other two reports, and the count of 7
		// shows the footer is gone once none are left.
		daily.getAdapter().getView(5, null, daily).findViewById(R.id.footer_layout).performClick();
		await(1);
		assertEquals(7, daily.getAdapter().getCount());
		// Item 0 is yesterday's report, so the list puts the newest first.
		daily.performItemClick(null, 0, 0);
		await(1);
		Intent intent = nextStarted();
		assertEquals(DayReportActivity_.class.getName(), intent.getComponent().getClassName());
		LocalDate newest = LocalDate.now().minusDays(1);
		assertEquals(newest.getYear() + "年" + newest.getMonthValue() + "月" + newest.getDayOfMonth() + "日 每日报告", intent.getStringExtra("title"));
		// Opening one of the seven unread reports leaves six, so the daily badge stays.
		assertEquals(6, BaseActivity.unreadDailyCount);
		assertEquals(View.VISIBLE, view(R.id.daily_red_circle).getVisibility());

		click(R.id.month_report_layout, 1);
		ListView monthly = (ListView) view(R.id.third_list);
		assertEquals(View.GONE, daily.getVisibility());
		assertEquals(1, monthly.getAdapter().getCount());
		monthly.performItemClick(null, 0, 0);
		// The monthly badge clears on the tap itself, before the reply comes.
		assertEquals(View.GONE, view(R.id.monthly_red_circle).getVisibility());
		await(1);
		intent = nextStarted();
		assertEquals(MonthReportActivity_.class.getName(), intent.getComponent().getClassName());
		// The monthly report's intent carries the report JSON, which includes its chart data.
		assertTrue(intent.getStringExtra("jsonData").contains("chart_data"));
	}

	@Test
	public void reportTabOpensTheHeightAnalysisAndFirstReport() throws Exception {
		open(login(user("13700500005")), 2);
		view(R.id.tab_report).performClick();
		idle(0);
		// Armed before the tap, so the prediction request fails and the reload dialog appears.
		failOnce("/zgl_v2/prediction_height/");
		click(R.id.predict_include, 1);
		Dialog reload = ShadowDialog.getLatestDialog();
		assertEquals("网络加载失败", ((TextView) reload.findViewById(R.id.big_text)).getText().toString());
		// The retry reaches the restored route and opens the prediction page.
		reload.findViewById(R.id.btn_login).performClick();
		await(1);
		Intent intent = nextStarted();
		assertEquals(HeightPredictActivity_.class.getName(), intent.getComponent().getClassName());
		assertEquals("analyze", intent.getStringExtra("comeFrom"));
		view(R.id.first_report_layout).performClick();
		assertEquals(View.VISIBLE, view(R.id.include_layout).getVisibility());
		click(R.id.first_report_include, 1);
		intent = nextStarted();
		assertEquals(FirstReportActivity_.class.getName(), intent.getComponent().getClassName());
		assertEquals("analyze", intent.getStringExtra("comeFrom"));
		assertTrue(intent.getStringExtra("jsonData").length() > 2);
	}

	@Test
	public void taskListRegistersPushAndTheReceiverOpensTheApp() throws Exception {
		Store.User user = user("13700500006");
		// The flag is reset so that the assert below proves this run set it.
		MyReceiver.appOpened = false;
		open(login(user), 2);
		assertEquals(String.valueOf(user.id), JPushInterface.getAlias());
		assertEquals(Collections.singleton("birth_day_01"), JPushInterface.getTags());
		assertEquals(String.valueOf(user.id), tabs.alias);
		assertEquals("birth_day_01", tabs.tag);
		// The alias and tags the app sent were stored on the server under "push".
		Map<?, ?> push = (Map<?, ?>) user.data.get("push");
		assertEquals(String.valueOf(user.id), push.get("alias"));
		assertEquals(list("birth_day_01"), push.get("tags"));
		assertTrue(MyReceiver.appOpened);

		// The category carries the app's package, which the receiver handles by starting the start
		// screen with ACTION_MAIN.
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("com.bradatra.growup");
		RuntimeEnvironment.getApplication().sendBroadcast(opened);
		Intent start = nextStarted();
		assertEquals(StartActivity_.class.getName(), start.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, start.getAction());
	}

	@Test
	public void failedRequestsOfferARetry() throws Exception {
		Store.User user = user("13700500007");
		Intent main = login(user);
		// The task list fails before the tabs are opened, so open() waits for just the one failure
		// reply.
		failOnce("/zgl_v2/task_list/");
		open(main, 1);
		Dialog reload = ShadowDialog.getLatestDialog();
		assertEquals("网络加载失败", ((TextView) reload.findViewById(R.id.big_text)).getText().toString());
		assertEquals("重试", ((TextView) reload.findViewById(R.id.btn_login)).getText().toString());
		reload.findViewById(R.id.btn_login).performClick();
		// The retry brings two replies, the task list and the push update, as a first open does.
		await(2);
		assertEquals("118.0", text(R.id.short_height));

		Dialog height = ShadowDialog.getLatestDialog();
		// The submit fails once; the retry button in the next dialog resends the prefilled 118 and
		// 21.
		failOnce("/zgl_v2/submit_task/");
		height.findViewById(R.id.btn_next).performClick();
		await(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_login).performClick();
		await(1);
		assertEquals(list("118", "21"), TaskRoutes.values(user).get(TODAY).get("task_shengao"));
		assertFalse(height.isShowing());
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void taskGroupsWithoutTheirFirstOrAnyKnownChildStillOpen() throws Exception {
		Store.User user = user("13700500008");
		// The child is five years old for this test.
		user.profile.put("child_birthday", LocalDate.now().minusYears(5).toString());
		TaskRoutes.submit(user, "601", list("110", "19"), TODAY);
		// a task list without the nap of a child of five, and without a mood task the app knows
		GrowServer.Route tasks = route("/zgl_v2/task_list/");
		// The wrapper edits the real reply: it removes task_wushui from the sleep group and
		// empties the mood group.
		server.route("/zgl_v2/task_list/", req -> {
			Map reply = (Map) tasks.handle(req);
			Map<String, Map> groups = (Map) ((Map) reply.get("response")).get("tasks");
			groups.get("group_sleep").remove("task_wushui");
			groups.get("group_mood").clear();
			return reply;
		});
		// The route is put back in finally, so the rewrite only affects this open, even if it
		// fails.
		try {
			open(login(user), 2);
		} finally {
			server.route("/zgl_v2/task_list/", tasks);
		}
		Dialog sleep = category(R.id.sleep_layout);
		// With the first child missing, the sleep dialog opens on the second one.
		assertEquals(R.drawable.sleep_selected_icon, icon(sleep, R.id.second_img));
		assertEquals(R.drawable.up_unselect_icon, icon(sleep, R.id.third_img));
		// Choosing the fourth child and committing it wraps back to the first child listed, which
		// is the second icon here.
		sleep.findViewById(R.id.forth_img).performClick();
		commit(sleep, 0);
		// after the last one the first child listed comes next
		assertEquals(R.drawable.sleep_selected_icon, icon(sleep, R.id.second_img));
		sleep.findViewById(R.id.right_img).performClick();
		// The mood dialog still opens although its group came back empty.
		assertTrue(category(R.id.mood_layout).isShowing());
	}

	// ---------------------------------------------------------------- helpers

	/** A user with a whole profile and answered questionnaire, logged in on this device. */
	private static Store.User user(String phone) throws Exception {
		// Each test passes its own phone number, so no two tests share a user.
		Store.User user = server.store.create(phone, "secret1", "tasks");
		profile(user);
		user.data.put("answers", new HashMap<String, Object>());
		// With the login stored, the start screen goes straight on to the main tabs.
		storeLogin(user);
		return user;
	}

	/** Runs the start screen: the intent of the main tabs it opens. */
	private static Intent login(Store.User user) {
		// setup() takes the start screen through create, start and resume, which starts the tabs'
		// intent.
		ActivityController<StartActivity_> start = Robolectric.buildActivity(StartActivity_.class).setup();
		Intent main = nextStarted();
		// The start screen is paused and stopped so that it is not left resumed next to the tabs.
		start.pause().stop();
		assertEquals(TabHostActivity_.class.getName(), main.getComponent().getClassName());
		return main;
	}

	/** Shows the main tabs and waits for the first replies (the task list, then the push update). */
	private void open(Intent main, int replies) {
		((MyApplication) RuntimeEnvironment.getApplication()).eventBus.register(this.replies);
		// The count is reset after registering, so replies from earlier activities cannot satisfy
		// this wait.
		this.replies.count = 0;
		this.main = Robolectric.buildActivity(TabHostActivity_.class, main).setup();
		tabs = this.main.get();
		await(replies);
	}

	/** Runs the main looper until n replies (since the last ones awaited) have come and been handled. */
	private void await(int n) {
		until(() -> replies.count >= n);
		idle(0);
		// n is subtracted instead of zeroing the count, so replies that came beyond n count toward
		// the next await(); for example, a count of 3 after await(2) leaves 1.
		replies.count -= n;
	}

	private void click(int id, int replies) {
		view(id).performClick();
		await(replies);
	}

	/** Runs the main looper until done, or fails after some 500 rounds (the clock here is the looper's). */
	private static void until(BooleanSupplier done) {
		for (int round = 0; !done.getAsBoolean(); round++) {
			// Rounds 0 to 499 pass, so at most 500 settle(50) calls run before "timed out".
			assertTrue("timed out", round < 500);
			settle(50);
		}
	}

	/** Taps a category tile: its task dialog. */
	private Dialog category(int tile) {
		view(tile).performClick();
		// The category's dialog is taken as the latest one shown.
		return ShadowDialog.getLatestDialog();
	}

	/** Turns the dialog's left wheel to item and commits. */
	private void commit(Dialog dialog, int item) {
		((WheelView) dialog.findViewById(R.id.left_picker)).setCurrentItem(item);
		dialog.findViewById(R.id.btn_next).performClick();
		// Each commit sends one submit, so one reply is awaited.
		await(1);
	}

	/** Fails the next request to path with a server error. */
	private static void failOnce(final String path) throws Exception {
		final GrowServer.Route route = route(path);
		server.route(path, req -> {
			// The route puts the original back before throwing, so only the next request fails and
			// a retry reaches the real handler.
			server.route(path, route);
			throw new IOException("down");
		});
	}

	/** The server's own route for path. */
	@SuppressWarnings("unchecked")
	private static GrowServer.Route route(String path) throws Exception {
		// routes is private to GrowServer, so it is read by reflection; a path with no route gives
		// null.
		Field routes = GrowServer.class.getDeclaredField("routes");
		routes.setAccessible(true);
		return ((Map<String, GrowServer.Route>) routes.get(server)).get(path);
	}

	/** Stores every daily task of that day, each with its first value. */
	@SuppressWarnings("unchecked")
	private static void completeDay(Store.User user, LocalDate day) {
		for (String group : new String[] { "group_food", "group_supplements", "group_sports", "group_sleep", "group_mood" }) {
			// The child tasks depend on the child's age on that day.
			for (String key : TaskRoutes.childKeys(group, TaskRoutes.age(user, day))) {
				List<List<String>> values = (List<List<String>>) TaskRoutes.definition(key).get("values");
				List<String> first = new java.util.ArrayList<String>();
				for (List<String> wheel : values) {
					// Taking each wheel's first value matches turning every wheel to item 0.
					first.add(wheel.get(0));
				}
				TaskRoutes.submit(user, key, first, day.toString());
			}
		}
	}

	private View view(int id) {
		return tabs.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private int icon(int id) {
		// The icon's resource id is read through the drawable's shadow.
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	private Fragment fragment(String tag) {
		// The tabs' fragments are tagged tab_task, tab_report and tab_mine.
		return tabs.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static List<String> list(String... values) {
		return Arrays.asList(values);
	}
}
