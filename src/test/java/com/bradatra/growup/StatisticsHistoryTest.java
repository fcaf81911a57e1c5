/*
 * Robolectric tests that drive the app from its start screen, through the mine tab, into the
 * statistics, growth-chart, month-chart and history screens, with users and task records placed
 * straight into an in-process server store. Each test first builds a logged-in user with user()
 * and submits records through TaskRoutes, so the screens' replies already contain that data. It
 * then walks the screens with go(), open() and back(), which keep a stack of activity controllers.
 * It waits on replies with until(). Several tests swap the user's "task_values" entry for an
 * unreadable value so a request fails and the reload dialog appears, then put it back and press
 * retry.
 */
package com.bradatra.growup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatra.growup.activity.TabHostActivity_;
import com.bradatra.growup.activity.login_part.StartActivity_;
import com.bradatra.growup.activity.mine_part.MonthChartActivity_;
import com.bradatra.growup.activity.report_part.DayReportActivity_;
import com.bradatra.growup.activity.report_part.MonthReportActivity_;
import com.bradatra.growup.customeview.CalendarView;
import com.bradatra.growup.customeview.ProgressWheel;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import growupserver.Store;
import growupserver.TaskRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab's statistics, charts and task history, reached from the program's start. */
public class StatisticsHistoryTest extends Host {

	/**
	 * Counter shared by every test in the class, so each user() call gets a distinct account name:
	 * "1370000" plus the count padded to four digits, the first being "13700000001".
	 */
	private static int users;
	/**
	 * Read once when the class loads, so every relative date built in the tests agrees, even if
	 * the clock passes midnight during a run.
	 */
	private static final LocalDate TODAY = LocalDate.now();
	/**
	 * Controllers of the screens opened with go(), newest on top; the top one is the screen the
	 * test is using.
	 */
	private final ArrayDeque<ActivityController<? extends Activity>> screens = new ArrayDeque<ActivityController<? extends Activity>>();

	/** A user stored as logged in, with a whole profile and answers, who began the given days ago. */
	private static Store.User user(int daysOfUse) throws Exception {
		// The third argument, "mine", is the name that mineTab() later waits to see on the tab.
		Store.User user = server.store.create("1370000" + String.format("%04d", ++users), "secret1", "mine");
		profile(user);
		user.data.put("answers", new HashMap<String, Object>());
		// Stored as an ISO date string; user(0) registers today, so days before today count as
		// before the user began.
		user.data.put("regist_date", TODAY.minusDays(daysOfUse).toString());
		storeLogin(user);
		return user;
	}

	@SuppressWarnings("unchecked")
	private Activity go(Intent intent) throws Exception {
		if (!screens.isEmpty()) {
			screens.peek().pause();
		}
		// The activity class is loaded by name from the intent's component, so any intent recorded
		// by nextStarted() can be replayed; a class not on the classpath throws here.
		screens.push(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup());
		return screens.peek().get();
	}

	/**
	 * Tears down the top screen fully and resumes the one below. With only one screen on the
	 * stack, peek() after the pop returns null and resume() throws a NullPointerException.
	 */
	private Activity back() {
		screens.pop().pause().stop().destroy();
		return screens.peek().resume().get();
	}

	/**
	 * Clicks the view and pushes the activity for the intent that the click started; the click
	 * must start exactly the screen the test expects.
	 */
	private Activity open(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		return go(nextStarted());
	}

	/** From the start screen (a stored login) to the mine tab, once its summary has arrived. */
	private Activity mineTab() throws Exception {
		// The start screen is built outside the stack and only paused and stopped here, so back()
		// can never return to it.
		ActivityController<StartActivity_> start = Robolectric.buildActivity(StartActivity_.class).setup();
		Intent main = nextStarted();
		start.pause().stop();
		Activity tabs = go(main);
		// Waits for awaitPush() before tapping the tab, so the tab opens on a finished main
		// screen.
		awaitPush();
		tabs.findViewById(R.id.tab_mine).performClick();
		// The name view may not exist yet while the tab builds its layout, hence the null check
		// before reading its text.
		until(() -> tabs.findViewById(R.id.name) != null && "mine".equals(text(tabs, R.id.name)));
		return tabs;
	}

	private Activity statistics() throws Exception {
		Activity stats = open(mineTab(), R.id.my_statistic_layout);
		// The scroll view is the signal used here that the statistics reply has been applied.
		until(() -> stats.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE);
		return stats;
	}

	/**
	 * Polls the condition, calling settle(50) between checks, for up to 10000 ms. A condition that
	 * is already true returns at once. After the deadline the next failed check ends the test with
	 * "timed out".
	 */
	private static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			settle(50);
		}
	}

	private static String text(Object in, int id) {
		// Only an Activity or a Dialog may be passed; any other object fails with a
		// ClassCastException.
		View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((Dialog) in).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/**
	 * Gives the drawable resource id an ImageView's image was created from, or 0 when it shows
	 * nothing, so icons can be compared with R.drawable ids.
	 */
	private static int image(Activity in, int id) {
		ImageView view = (ImageView) in.findViewById(id);
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** Whether the latest dialog is the reload dialog. */
	private static boolean reloadShown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// No dialog, or a dialog without the big text view, counts as no reload dialog.
		View big = dialog == null ? null : dialog.findViewById(R.id.big_text);
		return big != null && "网络加载失败".equals(((TextView) big).getText().toString());
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object in, String name) throws Exception {
		Field f = in.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(in);
	}

	/** Taps the day's cell on the calendar, showing its month first. */
	private static void tap(CalendarView cal, LocalDate day) {
		// Shows the day's month first, so the coordinates below refer to that month's grid.
		cal.setCalendarData(Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant()));
		LocalDate first = day.withDayOfMonth(1);
		// Columns start on Sunday: Monday to Saturday map to 1 to 6 and Sunday to 0. For example,
		// a 31-day month whose 1st is a Wednesday has offset 3.
		int offset = first.getDayOfWeek().getValue() % 7;
		// Number of week rows, rounded up. In that example, (3 + 31 + 6) / 7 = 5 rows.
		int rows = (offset + first.lengthOfMonth() + 6) / 7;
		// Cell of the day counted from the grid's top left. In that example, the 10th is cell 12:
		// row 1, column 5.
		int index = offset + day.getDayOfMonth() - 1;
		// Height of the weekday header: 30 dp or one share of the height split into rows + 1
		// parts, whichever is smaller.
		float week = Math.min(30 * cal.getResources().getDisplayMetrics().density, cal.getHeight() / (rows + 1f));
		float x = cal.getWidth() / 7f * (index % 7 + 0.5f);
		// Aims at the centre of the day's cell, below the header.
		float y = week + (cal.getHeight() - week) / rows * (index / 7 + 0.5f);
		// A down and an up at the same point, both with time 0, make a tap rather than a drag.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			cal.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		}
	}

	private static String title(LocalDate day) {
		// Same year, month and day form as the history header, which the tests check with
		// startsWith.
		return day.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"));
	}

	@Test
	public void statisticsShowTheMonthsProgressAndOpenRowsAndTodaysTasks() throws Exception {
		Store.User user = user(0);
		// Two records submitted today by a user who began today, so both fall in this month's
		// figures.
		TaskRoutes.submit(user, "task_xinqing", Arrays.asList("3"), TODAY.toString());
		TaskRoutes.submit(user, "task_yundong", Arrays.asList("ball", "30"), TODAY.toString());
		Activity stats = statistics();
		// 2 of the 13 tasks listed today (12 daily ones and the monthly height task): 15% of the wheel
		assertEquals(54, ((ProgressWheel) stats.findViewById(R.id.progressBar)).getProgress());
		assertEquals("本月完成了2项任务（共13项），其中1项达标", text(stats, R.id.complete_status));

		// Expands the eating section; the first of its four rows opens the month chart, whose JSON
		// title starts with the milk label.
		stats.findViewById(R.id.eating_statistic_layout).performClick();
		ViewGroup rows = (ViewGroup) stats.findViewById(R.id.eating_child_layout);
		assertEquals(4, rows.getChildCount());
		rows.getChildAt(0).findViewById(R.id.static_item_layout).performClick();
		Intent chart = nextStarted();
		assertEquals(MonthChartActivity_.class.getName(), chart.getComponent().getClassName());
		assertTrue(chart.getStringExtra("jsonData").contains("\"title\":\"奶（"));

		// The task button returns to the main screen with CLEAR_TOP set, carrying today's list
		// with the mood task marked finished.
		stats.findViewById(R.id.do_task_btn).performClick();
		Intent main = nextStarted();
		assertEquals(TabHostActivity_.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(main.getStringExtra("jsonData").contains("\"task_xinqing\":{\"t_id\":\"501\",\"is_finish\":true"));
	}

	@Test
	@Config(qualifiers = "+de-rDE")
	public void heightAndWeightChartsDrawTheCurvesAndTheChildsPoints() throws Exception {
		// Registered 70 days ago, so the height records from 65 and 3 days ago both lie inside the
		// user's span.
		Store.User user = user(70);
		TaskRoutes.submit(user, "task_shengao", Arrays.asList("116.5", "20"), TODAY.minusDays(65).toString());
		TaskRoutes.submit(user, "task_shengao", Arrays.asList("118", "21"), TODAY.minusDays(3).toString());
		Activity stats = statistics();
		// Each row holds the chart title, its expected number of series, and the child's first and
		// latest value; the weight entered as "20" is expected as 20.0.
		String[][] charts = { { "身高曲线", "8", "116.5", "118.0" }, { "体重曲线", "4", "20.0", "21.0" } };
		for (String[] c : charts) {
			// Compares array references to choose the layout: the first row opens height, the
			// second weight.
			Activity chart = open(stats, c == charts[0] ? R.id.height_statistic_layout : R.id.weight_statistic_layout);
			assertEquals(c[0], text(chart, R.id.header_title));
			assertTrue(text(chart, R.id.current_text).contains(c[3]));
			Map<String, Map<Integer, Float>> series = field(chart.findViewById(R.id.myChart), "dataMap");
			assertEquals(Integer.parseInt(c[1]), series.size());
			assertEquals(Arrays.asList(Float.valueOf(c[2]), Float.valueOf(c[3])), new ArrayList<Float>(series.get("current").values()));
			// the curves at the child's first point: P3 < P50 < P97, all read from the reply
			int first = series.get("current").keySet().iterator().next();
			float p3 = series.get("3%").get(first);
			assertTrue(p3 > 10 && p3 < series.get("50%").get(first) && series.get("50%").get(first) < series.get("97%").get(first));
			// Draws the whole window onto a bitmap so the chart's drawing code runs; the test only
			// needs it not to throw.
			View root = chart.getWindow().getDecorView();
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
			// Returns to the statistics screen so the next row can be opened from it.
			back();
		}
	}

	/** Draws the chart, keeping each circle's x and each centred text's x. */
	private static void draw(View chart, List<Float> circles, Map<String, Float> texts) {
		chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				circles.add(cx);
			}

			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (paint.getTextAlign() == Paint.Align.CENTER) {
					texts.put(text, x);
				}
			}

			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			}
		});
	}

	@Test
	public void heightChartPutsPointsOnTheirMonthsAndADragLeftEndsAtTheLastOne() throws Exception {
		Store.User user = user(400);
		// a child of 13 months: the chart starts at month 12, its first column; a lone record shows
		user.profile.put("child_birthday", TODAY.minusMonths(13).minusDays(5).toString());
		TaskRoutes.submit(user, "task_shengao", Arrays.asList("86", "11"), TODAY.toString());
		Activity stats = statistics();
		List<Float> circles = new ArrayList<Float>();
		Map<String, Float> labels = new HashMap<String, Float>();
		draw(open(stats, R.id.height_statistic_layout).findViewById(R.id.myChart), circles, labels);
		assertEquals(Arrays.asList(labels.get("13")), circles);
		back();
		// Adds heights 85 down to 79 for 1 to 7 months ago. Only the record from a month ago, at
		// age 12 months and 5 days, lands on the chart, hence exactly two circles below.
		for (int m = 1; m < 8; m++) {
			TaskRoutes.submit(user, "task_shengao", Arrays.asList(String.valueOf(86 - m), "11"), TODAY.minusMonths(m).toString());
		}
		circles.clear();
		labels.clear();
		draw(open(stats, R.id.height_statistic_layout).findViewById(R.id.myChart), circles, labels);
		assertEquals(Arrays.asList(labels.get("12"), labels.get("13")), circles);
		back();

		// 40 months old, eight monthly records: the view starts five columns before the last
		user.profile.put("child_birthday", TODAY.minusMonths(40).minusDays(5).toString());
		View older = open(stats, R.id.height_statistic_layout).findViewById(R.id.myChart);
		// Starts a drag at x 400 and moves left in 20-pixel steps down to x 20, checking yDragMove
		// after each move.
		older.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 10, 0));
		float lift = 0;
		for (int x = 380; x > 0; x -= 20) {
			older.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 10, 0));
			// the lines rise as the chart goes on to older months, and never drop back at its end
			assertTrue((Float) field(older, "yDragMove") >= lift);
			lift = field(older, "yDragMove");
		}
		circles.clear();
		labels.clear();
		draw(older, circles, labels);
		// After the drag, the last circle is drawn on the "40" column and still inside the view's
		// width.
		assertEquals(labels.get("40"), circles.get(circles.size() - 1));
		assertTrue(circles.get(circles.size() - 1) < older.getWidth());
	}

	@Test
	public void monthChartShowsAHabitAndItsArrowsFetchOtherMonths() throws Exception {
		// Registered 40 days ago, so last month's swim record falls within the user's span and the
		// left arrow can reach it.
		Store.User user = user(40);
		TaskRoutes.submit(user, "task_yundong", Arrays.asList("ball", "60"), TODAY.toString());
		TaskRoutes.submit(user, "task_yundong", Arrays.asList("swim", "30"), TODAY.minusMonths(1).toString());
		Activity chart = open(statistics(), R.id.sport_statistic_layout);
		View myChart = chart.findViewById(R.id.myChart);
		String title = text(chart, R.id.header_title);
		assertTrue(title.startsWith("运动（"));
		List<String> rowValues = field(myChart, "yStanderValueList");
		// The highlighted row is the one whose label is "60", the value recorded today.
		assertEquals(rowValues.indexOf("60"), (int) (Integer) field(myChart, "standerIndex"));
		// yValueList holds one entry per day of the month, indexed from day 1 at position 0.
		assertEquals("60", ((List<String>) field(myChart, "yValueList")).get(TODAY.getDayOfMonth() - 1));
		// the month's one recorded day gets its circle
		List<Float> circles = new ArrayList<Float>();
		myChart.draw(new Canvas(Bitmap.createBitmap(myChart.getWidth(), myChart.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				circles.add(cx);
			}
		});
		assertTrue(circles.contains(((List<Float>) field(myChart, "xPositionList")).get(0)));

		// Waits for the header to change, which marks last month's reply as applied before its
		// values are read.
		chart.findViewById(R.id.left_arrow).performClick();
		until(() -> !title.equals(text(chart, R.id.header_title)));
		assertEquals("30", ((List<String>) field(myChart, "yValueList")).get(TODAY.minusMonths(1).getDayOfMonth() - 1));
		chart.findViewById(R.id.right_arrow).performClick();
		until(() -> title.equals(text(chart, R.id.header_title)));
		// A second right arrow from the current month only shows the toast and leaves the title as
		// it was.
		chart.findViewById(R.id.right_arrow).performClick();
		until(() -> "已经是最新的一个月了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(title, text(chart, R.id.header_title));
		// a first reply without x titles offers the retry, which asks for the month shown
		Activity empty = go(new Intent(chart.getIntent()).putExtra("jsonData", "{\"response\":{}}"));
		until(StatisticsHistoryTest::reloadShown);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_login).performClick();
		until(() -> title.equals(text(empty, R.id.header_title)));
	}

	@Test
	public void historyMarksUnfinishedDaysAndShowsEachDayAsTheRangeSays() throws Exception {
		Store.User user = user(5);
		// Marks today's tasks finished; the broken "task_values" below is set only after the mine
		// tab has loaded, so just the history request fails.
		finish(user, TODAY);
		Activity tabs = mineTab();
		Object values = user.data.put("task_values", "unreadable");
		Activity history = open(tabs, R.id.history_data_layout);
		until(StatisticsHistoryTest::reloadShown);
		user.data.put("task_values", values);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_login).performClick();
		CalendarView cal = (CalendarView) history.findViewById(R.id.calendar);
		until(() -> image(history, R.id.img_6) == R.drawable.task_height_finish_icon);
		// Unfinished days are listed in the calendar's data strings: two days ago is, today, with
		// its finished tasks, is not.
		assertTrue(cal.getDataStringList().contains(TODAY.minusDays(2).toString()));
		assertFalse(cal.getDataStringList().contains(TODAY.toString()));

		tap(cal, TODAY.minusDays(2));
		until(() -> image(history, R.id.img_1) == R.drawable.task_food_icon);
		assertEquals(R.drawable.task_height_icon, image(history, R.id.img_6));
		// Six days ago is before the user's first day, so it shows the old-day sprite.
		tap(cal, TODAY.minusDays(6));
		assertEquals(R.drawable.old_day_sprite, image(history, R.id.sprite));
		// this month has its height record: the report comes on the 1st of next month
		LocalDate report = TODAY.withDayOfMonth(1).plusMonths(1);
		tap(cal, TODAY.plusDays(1));
		assertEquals(View.VISIBLE, history.findViewById(R.id.no_report_layout).getVisibility());
		// Tomorrow shows the report sprite only when it is the 1st of next month; otherwise it
		// shows the future-day sprite.
		assertEquals(TODAY.plusDays(1).equals(report) ? R.drawable.report_day_sprite : R.drawable.future_day_sprite, image(history, R.id.sprite));

		history.findViewById(R.id.right_arrow).performClick();
		assertTrue(text(history, R.id.header_title).startsWith(title(report)));
		assertEquals(R.drawable.report_day_sprite, image(history, R.id.sprite));
		// the report's month (next year's in December) is the last one
		history.findViewById(R.id.right_arrow).performClick();
		assertTrue(text(history, R.id.header_title).startsWith(title(report)));
		history.findViewById(R.id.left_arrow).performClick();
		assertTrue(text(history, R.id.header_title).startsWith(title(TODAY)));
		until(() -> image(history, R.id.img_1) == R.drawable.task_food_finish_icon);
		assertEquals(View.VISIBLE, history.findViewById(R.id.bottom_part).getVisibility());
		// a day of last year in a later month than this one is past: no earlier month to go to
		LocalDate old = TODAY.minusYears(1).plusMonths(1);
		tap(cal, old);
		history.findViewById(R.id.left_arrow).performClick();
		assertTrue(text(history, R.id.header_title).startsWith(title(old)));
	}

	@Test
	public void aDayTappedBeforeTheCalendarHasComeIsAnOldDay() throws Exception {
		Store.User user = user(5);
		Activity tabs = mineTab();
		// The data is broken before history opens, so the calendar's reply never arrives during
		// this test.
		user.data.put("task_values", "unreadable");
		Activity history = open(tabs, R.id.history_data_layout);
		until(StatisticsHistoryTest::reloadShown);
		tap((CalendarView) history.findViewById(R.id.calendar), TODAY.minusDays(1));
		assertEquals(R.drawable.old_day_sprite, image(history, R.id.sprite));
		// with no report month the right arrow stays on this month
		String month = text(history, R.id.center_text);
		history.findViewById(R.id.right_arrow).performClick();
		assertEquals(month, text(history, R.id.center_text));
	}

	@Test
	public void redoingAPastDayStoresItClearsItsMarkAndOffersTheDailyReport() throws Exception {
		Store.User user = user(5);
		LocalDate day = TODAY.minusDays(2);
		// Finishes the day with the mood task named, and the test later finds mood still open on
		// that day.
		finish(user, day, "task_xinqing");
		Activity history = open(mineTab(), R.id.history_data_layout);
		CalendarView cal = (CalendarView) history.findViewById(R.id.calendar);
		until(() -> text(history, R.id.center_text).length() > 0);
		tap(cal, day);
		until(() -> image(history, R.id.img_1) == R.drawable.task_food_finish_icon);

		history.findViewById(R.id.sport_layout).performClick();
		Dialog sport = ShadowDialog.getLatestDialog();
		// The sport dialog opens with its two wheels at items 14 and 5.
		assertEquals(14, ((WheelView) sport.findViewById(R.id.left_picker)).getCurrentItem());
		assertEquals(5, ((WheelView) sport.findViewById(R.id.right_picker)).getCurrentItem());
		sport.findViewById(R.id.right_img).performClick();
		// redoing an answered task keeps the day's mark: mood is still open
		history.findViewById(R.id.sport_layout).performClick();
		Dialog redo = ShadowDialog.getLatestDialog();
		redo.findViewById(R.id.btn_next).performClick();
		until(() -> !redo.isShowing());
		assertTrue(cal.getDataStringList().contains(day.toString()));

		history.findViewById(R.id.mood_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_next).performClick();
		// Pressing next on the mood dialog without changing anything stores "3" for mood and
		// clears the day's mark.
		until(() -> !cal.getDataStringList().contains(day.toString()));
		assertEquals(Arrays.asList("3"), TaskRoutes.values(user).get(day.toString()).get("task_xinqing"));
		// a past day just finished shows its warning, then the report offer
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.warning_icon) != null));
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("第1天任务完成", text(offer, R.id.big_text));
		offer.findViewById(R.id.btn_confirm).performClick();
		Intent report = nextStarted();
		assertEquals(DayReportActivity_.class.getName(), report.getComponent().getClassName());
		assertTrue(report.getStringExtra("jsonData").contains("\"report_date\":\"" + day + "\""));
	}

	@Test
	public void redoingAPastDaysHeightChecksItsInputsAndOffersTheMonthlyReport() throws Exception {
		Store.User user = user(5);
		LocalDate day = TODAY.minusDays(1);
		// Only mood is recorded for yesterday, so its height task is still open.
		TaskRoutes.submit(user, "task_xinqing", Arrays.asList("3"), day.toString());
		Activity history = open(mineTab(), R.id.history_data_layout);
		CalendarView cal = (CalendarView) history.findViewById(R.id.calendar);
		until(() -> text(history, R.id.center_text).length() > 0);
		tap(cal, day);
		until(() -> image(history, R.id.img_5) == R.drawable.task_mood_finish_icon);
		assertEquals(R.drawable.task_height_icon, image(history, R.id.img_6));

		history.findViewById(R.id.height_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.input_layout).getVisibility());
		// Each missing field is reported in turn: height first, then weight once height has been
		// entered.
		dialog.findViewById(R.id.btn_next).performClick();
		assertEquals("请输入身高", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.height_input)).setText("119.5");
		dialog.findViewById(R.id.btn_next).performClick();
		assertEquals("请输入体重", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.weight_input)).setText("22");
		dialog.findViewById(R.id.btn_next).performClick();
		until(() -> image(history, R.id.img_6) == R.drawable.task_height_finish_icon);
		// The stored values are the strings as typed, "119.5" and "22".
		assertEquals(Arrays.asList("119.5", "22"), TaskRoutes.values(user).get(day.toString()).get("task_shengao"));

		Dialog offer = ShadowDialog.getLatestDialog();
		// Completing the month's height task brings up the monthly report offer, which opens
		// MonthReportActivity_ for that day.
		assertEquals("本月任务完成", text(offer, R.id.big_text));
		offer.findViewById(R.id.btn_confirm).performClick();
		Intent report = nextStarted();
		assertEquals(MonthReportActivity_.class.getName(), report.getComponent().getClassName());
		assertTrue(report.getStringExtra("jsonData").contains("\"report_date\":\"" + day + "\""));
	}

	@Test
	public void aSleepGroupWithoutItsFirstTaskMarksItsOwnTabs() throws Exception {
		Store.User user = user(5);
		// just over 7: the app's age (one decimal) keeps the nap, the server no longer lists it
		user.profile.put("child_birthday", TODAY.minusYears(7).minusDays(5).toString());
		// Finishes today with the two named sleep tasks passed to finish(); the dialog's tabs then
		// show the icons listed below.
		finish(user, TODAY, "task_zaoshui", "task_shuimianshichang");
		Activity history = open(mineTab(), R.id.history_data_layout);
		until(() -> text(history, R.id.center_text).length() > 0);
		history.findViewById(R.id.sleep_layout).performClick();
		Dialog sleep = ShadowDialog.getLatestDialog();
		int[] tabs = { R.id.second_img, R.id.third_img, R.id.forth_img };
		int[] icons = { R.drawable.sleep_selected_icon, R.drawable.finished_3_icon, R.drawable.night_sleep_unselect_icon };
		for (int i = 0; i < tabs.length; i++) {
			assertEquals(icons[i], icon(sleep, tabs[i]));
		}
		// after the last one is done, the move passes the missing first one
		sleep.findViewById(R.id.forth_img).performClick();
		sleep.findViewById(R.id.btn_next).performClick();
		until(() -> icon(sleep, R.id.forth_img) == R.drawable.finished_3_icon);
		assertEquals(R.drawable.sleep_selected_icon, icon(sleep, R.id.second_img));
	}

	@Test
	public void aFailedGroupRowRequestIsRetriedAsAMonthChart() throws Exception {
		// A user who began today; expanding eating and opening the height chart once fill the
		// statistics screen before the data is broken.
		Store.User user = user(0);
		Activity stats = statistics();
		stats.findViewById(R.id.eating_statistic_layout).performClick();
		open(stats, R.id.height_statistic_layout);
		back();
		Object values = user.data.put("task_values", "unreadable");
		// a failed task list first: the row's reply still opens its chart
		stats.findViewById(R.id.do_task_btn).performClick();
		until(StatisticsHistoryTest::reloadShown);
		// Cancels the failed task-list retry, so the next reload dialog comes from the row's own
		// request.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		((ViewGroup) stats.findViewById(R.id.eating_child_layout)).getChildAt(0).findViewById(R.id.static_item_layout).performClick();
		until(StatisticsHistoryTest::reloadShown);
		user.data.put("task_values", values);
		// Retrying after the data is restored opens the month chart for the milk row, keeping its
		// type in the intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_login).performClick();
		Intent chart = nextStarted();
		assertEquals(MonthChartActivity_.class.getName(), chart.getComponent().getClassName());
		assertEquals("task_niunai", chart.getStringExtra("current_type"));
		assertTrue(chart.getStringExtra("jsonData").contains("\"type\":\"task_niunai\""));
	}
}
