/*
 * Drives the "mine" tab and each screen it opens: the profile header and scores, the retry dialog,
 * the web pages, user info with city and relation pickers, avatar capture and cropping, reminders
 * with their daily alarms, settings with log out, and feedback. Each test makes a fresh server
 * user through user(), stores its login, runs the splash into the tabs, waits for the push reply
 * and then taps the mine tab. Screens come up through show(), which keeps one controller in front
 * and pauses and stops the previous one, so replies land on screens in the state a device would
 * have.
 */
package com.bradatra.growup;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatra.growup.activity.TabHostActivity_;
import com.bradatra.growup.activity.login_part.LoginActivity_;
import com.bradatra.growup.activity.login_part.StartActivity_;
import com.bradatra.growup.activity.mine_part.FeedbackActivity_;
import com.bradatra.growup.activity.mine_part.HistoryTaskActivity_;
import com.bradatra.growup.activity.mine_part.MentionActivity_;
import com.bradatra.growup.activity.mine_part.MyStatisticActivity_;
import com.bradatra.growup.activity.mine_part.SettingActivity_;
import com.bradatra.growup.activity.mine_part.UserInfoActivity_;
import com.snappydb.DB;
import com.snappydb.DBFactory;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import growupserver.GrowServer;
import growupserver.Store;
import growupserver.TaskRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineTest extends Host {

	/**
	 * Static because the server and its store live for the whole JVM, so phone numbers must differ
	 * across tests. Each user() call raises it first: the first call gives phone 13800000001 and
	 * name mine1. Tests compare "mine" + phones, so they rely on their own user() being the latest
	 * call.
	 */
	private static int phones;

	/**
	 * Read when each test instance is built, so it is the Application of that test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * A full profile plus an empty answers map is what lets a stored login reach the tabs
	 * directly.
	 */
	private static Store.User user() {
		Store.User user = server.store.create(String.format("1380000%04d", ++phones), "secret1", "mine" + phones);
		profile(user);
		user.data.put("answers", new HashMap<String, Object>());
		return user;
	}

	/** The screen in front: it is paused and stopped when the next one comes up, as on a device. */
	private ActivityController<? extends Activity> front;

	/** The launch with a stored login reaches the tabs; then "我的" is tapped. */
	private Activity mineTab(Store.User user) throws Exception {
		// The login must be stored before the splash runs, because the splash reads it from the
		// local store on start.
		storeLogin(user);
		Intent main = start();
		assertEquals(TabHostActivity_.class.getName(), main.getComponent().getClassName());
		Activity tabs = show(main);
		// The push reply must arrive before the mine tab opens, or that tab could take it as its
		// own. The settle after the tap lets the tab's own requests return.
		awaitPush();
		tabs.findViewById(R.id.tab_mine).performClick();
		settle(800);
		return tabs;
	}

	private Intent start() throws Exception {
		// The splash becomes the front screen. The screen it starts is only returned, not shown.
		show(new Intent(app, StartActivity_.class));
		return nextStarted();
	}

	@SuppressWarnings("unchecked")
	private Activity show(Intent intent) throws Exception {
		// The previous screen stops first, so a reply that arrives later finds it in the
		// background, as on a device.
		if (front != null) {
			front.pause().stop();
		}
		front = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		// 600 ms lets the new screen's first requests reach the server and their replies run on
		// the main looper.
		settle(600);
		return front.get();
	}

	/** Taps the view and brings up the screen it starts. */
	private Activity open(Activity from, int id, Class<?> expected) throws Exception {
		from.findViewById(id).performClick();
		Intent intent = nextStarted();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return show(intent);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Each getDrawable call gives a new Drawable, so two images from the same resource are matched
	 * by their shared ConstantState, not by identity.
	 */
	private boolean shows(ImageView view, int drawable) {
		return view.getDrawable().getConstantState() == app.getDrawable(drawable).getConstantState();
	}

	/**
	 * It reads the most recent dialog of any kind, so it must be called right after the dialog in
	 * question opens.
	 */
	private static View dialogView(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	/**
	 * The bytes of a blank square PNG. The tests check its side length, for example 7 for png(7),
	 * as the width of the avatar bitmap the app shows.
	 */
	private static byte[] png(int size) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * It settles first so the image download can finish. It then reads the decoded bitmap's width.
	 */
	private static int headWidth(Activity activity) {
		settle(600);
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.user_head)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void mineTabShowsTheServersProfileAndOpensEachScreen() throws Exception {
		Store.User user = user();
		user.profile.put("child_sex", "girl");
		// The score is stored as an int and the other as a string; both must show as plain text.
		user.data.put("kiss_score", 12);
		user.data.put("calc_score", "34");
		server.store.files.put("head.png", png(7));
		user.data.put("avatar", "head.png");
		Activity tabs = mineTab(user);
		assertEquals("mine" + phones, text(tabs, R.id.name));
		// The birthday in profile() is fixed while today moves, so the age text is matched by
		// pattern: years, then optionally months.
		assertTrue(text(tabs, R.id.baby_age).matches("宝宝\\d+岁(\\d+个月)?"));
		assertEquals("12", text(tabs, R.id.left_text));
		assertEquals("34", text(tabs, R.id.right_text));
		assertTrue(shows((ImageView) tabs.findViewById(R.id.sex_icon), R.drawable.sex_girl_icon));
		assertEquals(7, headWidth(tabs));

		int[] entries = { R.id.user_head, R.id.setting, R.id.feedback_layout, R.id.history_data_layout, R.id.my_statistic_layout };
		Class<?>[] screens = { UserInfoActivity_.class, SettingActivity_.class, FeedbackActivity_.class, HistoryTaskActivity_.class,
				MyStatisticActivity_.class };
		// Each tap's intent is consumed by nextStarted and checked but never shown, so the tab
		// stays in front for the next tap.
		Intent started = null;
		for (int i = 0; i < entries.length; i++) {
			tabs.findViewById(entries[i]).performClick();
			started = nextStarted();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
		// The last intent is the statistics screen. Its monthAge must be the whole months from the
		// fixed birthday to today: for example, a child born one year and two months ago gives 14.
		assertEquals(java.time.Period.between(java.time.LocalDate.of(2019, 5, 1), java.time.LocalDate.now()).toTotalMonths(), started.getIntExtra("monthAge", 0));
	}

	@Test
	public void recordedTasksRaiseTheScoresOnceEach() throws Exception {
		Store.User user = user();
		LocalDate day = LocalDate.now().minusDays(1);
		// Every task of yesterday is recorded except task_xinqing, so the next submit completes
		// the day and its reply carries the resulting score.
		finish(user, day, "task_xinqing");
		Map<String, Object> done = TaskRoutes.submit(user, "task_xinqing", Arrays.asList("3"), day.toString());
		// a task recorded again adds nothing; today's first task adds its point
		TaskRoutes.submit(user, "task_xinqing", Arrays.asList("3"), day.toString());
		TaskRoutes.submit(user, "task_xinqing", Arrays.asList("2"), LocalDate.now().toString());
		Activity tabs = mineTab(user);
		// kiss_core is the key the submit reply uses. The tab's left figure must equal it after
		// the repeated and today's submits.
		assertTrue((Integer) done.get("kiss_core") > 0);
		assertEquals(done.get("kiss_core").toString(), text(tabs, R.id.left_text));
		// The right figure is the number of values recorded yesterday plus one for today's single
		// task. For example, 10 values yesterday gives "11".
		assertEquals(String.valueOf(TaskRoutes.values(user).get(day.toString()).size() + 1), text(tabs, R.id.right_text));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aFailedRequestOffersTheRetry() throws Exception {
		Store.User user = user();
		// The original profile route is taken from the server's private map so the finally block
		// can put it back. The server is shared by the JVM, so a route left throwing would break
		// later tests.
		Field routes = GrowServer.class.getDeclaredField("routes");
		routes.setAccessible(true);
		GrowServer.Route profile = ((Map<String, GrowServer.Route>) routes.get(server)).get("/zgl_v2/profile/");
		// A handler that throws makes every profile request fail while the tab opens.
		server.route("/zgl_v2/profile/", req -> {
			throw new IllegalStateException("down");
		});
		Activity tabs;
		try {
			tabs = mineTab(user);
		} finally {
			server.route("/zgl_v2/profile/", profile);
		}
		assertEquals("网络加载失败", ((TextView) dialogView(R.id.big_text)).getText().toString());
		// The failed request leaves the name empty. The dialog's btn_login is the retry button,
		// and after it the name from the restored route shows.
		assertEquals("", text(tabs, R.id.name));
		dialogView(R.id.btn_login).performClick();
		settle(600);
		assertEquals("mine" + phones, text(tabs, R.id.name));
	}

	@Test
	public void sciencePagesOpenInTheWebDialog() throws Exception {
		Activity tabs = mineTab(user());
		opensPage(tabs, R.id.science_layout, "科学依据", "/static/basisscientific.html");
		opensPage(tabs, R.id.score_layout, "积分说明", "/static/scoredesc.html");
	}

	/** The entry opens the web dialog with its title and page; the close button closes it. */
	private static void opensPage(Activity from, int entry, String title, String path) {
		from.findViewById(entry).performClick();
		assertEquals(title, ((TextView) dialogView(R.id.header_title)).getText().toString());
		// Each page must load from the test server's URL plus the page path. The same dialog is
		// then closed and must no longer show.
		assertEquals(server.url() + path, shadowOf((WebView) dialogView(R.id.web_view)).getLastLoadedUrl());
		dialogView(R.id.btn_close).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Picks the wheel items and taps OK in the picker dialog. */
	private static void pick(int... items) {
		// The first item goes to the left wheel and the second to the middle-left one. For the
		// city, items (4, 1) show "广东 深圳" and are saved as code "444403"; for the relation, item 1
		// is saved as "2".
		int[] wheels = { R.id.left_picker, R.id.middle_left_picker };
		for (int i = 0; i < items.length; i++) {
			((WheelView) dialogView(wheels[i])).setCurrentItem(items[i]);
		}
		dialogView(R.id.ok_btn).performClick();
	}

	@Test
	public void userInfoSavesSexCityRelationAndName() throws Exception {
		Store.User user = user();
		user.profile.put("child_nickname", "豆豆");
		Activity info = open(mineTab(user), R.id.user_head, UserInfoActivity_.class);
		assertEquals("mine" + phones, text(info, R.id.input_nickname));
		assertEquals("豆豆", text(info, R.id.input_name));
		assertEquals("2019-05-01", text(info, R.id.input_birthday));

		// Sex, city, relation and name change before one confirm, so all four must arrive together
		// in the server profile.
		info.findViewById(R.id.girl_img).performClick();
		info.findViewById(R.id.input_city).performClick();
		pick(4, 1);
		assertEquals("广东 深圳", text(info, R.id.input_city));
		info.findViewById(R.id.input_relation).performClick();
		pick(1);
		assertEquals("妈妈", text(info, R.id.input_relation));
		((TextView) info.findViewById(R.id.input_name)).setText("小豆");
		info.findViewById(R.id.confirm).performClick();
		settle(600);
		assertEquals("信息修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("girl", user.profile.get("child_sex"));
		assertEquals("444403", user.profile.get("city"));
		assertEquals("2", user.profile.get("relation"));
		assertEquals("小豆", user.profile.get("child_nickname"));

		// The left header image closes the screen.
		info.findViewById(R.id.left_img).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void userInfoRefusesAllEmptyFields() throws Exception {
		Activity info = open(mineTab(user()), R.id.user_head, UserInfoActivity_.class);
		// Confirming with nothing filled in is refused with a toast instead of a request.
		info.findViewById(R.id.confirm).performClick();
		assertEquals("至少填写了一项才能提交信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void avatarFromCameraOrAlbumIsCroppedUploadedAndShown() throws Exception {
		Store.User user = user();
		Activity info = open(mineTab(user), R.id.user_head, UserInfoActivity_.class);
		// The camera path: the capture intent names an output URI. A RESULT_OK with no data must
		// start the crop intent on that same URI.
		info.findViewById(R.id.user_head).performClick();
		dialogView(R.id.take_photo_btn).performClick();
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		Uri photo = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(photo, crop.getData());

		// The album path: ACTION_PICK returns the image URI as the result's data, and the crop
		// intent must take that URI.
		info.findViewById(R.id.user_head).performClick();
		dialogView(R.id.photo_album_btn).performClick();
		Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, album.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/5");
		shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(picked, crop.getData());
		// The crop result carries a 30×30 bitmap in its "data" extra. 1500 ms lets the upload
		// finish; the server then stores a file under the user's avatar name and the head image
		// shows 30 pixels wide.
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888));
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, cropped);
		settle(1500);
		assertNotNull(server.store.files.get((String) user.data.get("avatar")));
		assertEquals(30, headWidth(info));
	}

	/**
	 * Reminders are opened through settings, each screen brought to the front in turn.
	 */
	private Activity reminders(Activity tabs) throws Exception {
		Activity setting = open(tabs, R.id.setting, SettingActivity_.class);
		return open(setting, R.id.mention_layout, MentionActivity_.class);
	}

	/**
	 * The row index picks a child of the list, so the rows' order is what the assertions rely on.
	 */
	private static View toggle(Activity mention, int row) {
		return ((ViewGroup) mention.findViewById(R.id.mention_layout)).getChildAt(row).findViewById(R.id.toggle_btn);
	}

	/** Request code to hour:minute of each alarm set to MissionAlarmReceiver. */
	private Map<Integer, String> alarms() {
		Map<Integer, String> alarms = new HashMap<Integer, String>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.getTriggerAtMs());
			assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
			alarms.put(shadowOf(alarm.operation).getRequestCode(), at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
		}
		return alarms;
	}

	@Test
	public void remindersShowTheServersSwitchesAndSaveSetsTheAlarms() throws Exception {
		Store.User user = user();
		Map<String, Object> kept = new HashMap<String, Object>();
		kept.put("sleep_remind", true);
		kept.put("height_weight_remind", true);
		kept.put("early_nine_remind", true);
		kept.put("early_seven_remind", false);
		user.data.put("reminders", kept);
		Activity mention = reminders(mineTab(user));
		// Row 0 shows sleep_remind (on) and row 3 early_seven_remind (off), the values given to
		// the server.
		assertTrue(shows((ImageView) toggle(mention, 0), R.drawable.task_open_icon));
		assertTrue(shows((ImageView) toggle(mention, 3), R.drawable.task_close_icon));

		toggle(mention, 3).performClick();
		mention.findViewById(R.id.right_img).performClick();
		settle(600);
		assertEquals("提醒更新成功", ShadowToast.getTextOfLatestToast());
		// kept is the same map object the server user holds, so it shows what the save stored.
		assertEquals(true, kept.get("early_seven_remind"));
		Map<Integer, String> expected = new HashMap<Integer, String>();
		expected.put(0, "7:30");
		expected.put(1, "21:0");
		expected.put(2, "9:30");
		// With all four switches on, three alarms are expected; none is tied to
		// height_weight_remind. After sleep is turned off only code 1 goes, so code 1 is the 21:00
		// sleep alarm.
		assertEquals(expected, alarms());

		toggle(mention, 0).performClick();
		mention.findViewById(R.id.right_img).performClick();
		settle(600);
		assertEquals(false, kept.get("sleep_remind"));
		expected.remove(1);
		assertEquals(expected, alarms());
		// The switches are also written to the local store, which the boot test reads.
		DB db = DBFactory.open(app);
		assertFalse(db.getBoolean("sleep_remind"));
		assertTrue(db.getBoolean("early_seven_remind"));
		db.close();
	}

	@Test
	public void afterARebootTheStoredRemindersAreSetAndAnAlarmNotifies() throws Exception {
		// Only early_nine_remind is stored, as off. After the boot broadcast, the alarms of the
		// other switches are set, without code 2, which is therefore the 9:30 one.
		DB db = DBFactory.open(app);
		db.putBoolean("early_nine_remind", false);
		db.close();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(100);
		Map<Integer, String> expected = new HashMap<Integer, String>();
		expected.put(0, "7:30");
		expected.put(1, "21:0");
		assertEquals(expected, alarms());

		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		PendingIntent sleep = null;
		// The alarm with request code 1, the 21:00 sleep reminder, is fired by hand.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getRequestCode() == 1) {
				sleep = alarm.operation;
			}
		}
		sleep.send();
		idle(100);
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		// The notification's RemoteViews are inflated so its message text can be read.
		View shown = posted.get(0).contentView.apply(app, null);
		assertEquals("亲，该让宝贝上床睡觉喽！", ((TextView) shown.findViewById(R.id.notify_msg)).getText().toString());
		// The notification must open the splash.
		Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(StartActivity_.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void settingsShowPagesAndLogOutLeadsToLoginAlsoAtTheNextLaunch() throws Exception {
		Activity setting = open(mineTab(user()), R.id.setting, SettingActivity_.class);
		assertEquals("当前版本v1.0", text(setting, R.id.current_version));
		// The info row's intent is only consumed, so settings stays in front for the pages that
		// follow.
		setting.findViewById(R.id.info_layout).performClick();
		assertEquals(UserInfoActivity_.class.getName(), nextStarted().getComponent().getClassName());
		opensPage(setting, R.id.about_layout, "关于我们", "/static/aboutus.html");
		opensPage(setting, R.id.agreement_layout, "用户协议", "/static/useprotocol.html");

		// In the confirm dialog btn_login confirms. Login starts and settings finishes. A new
		// splash launch then also goes to login, which shows the stored login was removed.
		setting.findViewById(R.id.quit_account_btn).performClick();
		assertEquals("是否要退出当前账号？", ((TextView) dialogView(R.id.small_text)).getText().toString());
		dialogView(R.id.btn_login).performClick();
		assertEquals(LoginActivity_.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(setting.isFinishing());
		assertEquals(LoginActivity_.class.getName(), start().getComponent().getClassName());
	}

	@Test
	public void feedbackIsSentKeptAndTheContentCleared() throws Exception {
		Store.User user = user();
		Activity feedback = open(mineTab(user), R.id.feedback_layout, FeedbackActivity_.class);
		((TextView) feedback.findViewById(R.id.phone)).setText("13800001111");
		((TextView) feedback.findViewById(R.id.qq)).setText("12345");
		((TextView) feedback.findViewById(R.id.content)).setText("很好用");
		feedback.findViewById(R.id.commit_feedback).performClick();
		// the user leaves the screen briefly before the reply comes
		front.pause();
		settle(600);
		// After resume the toast must still show, the content must be emptied and the phone kept.
		front.resume();
		assertEquals("反馈信息已提交", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(feedback, R.id.content));
		assertEquals("13800001111", text(feedback, R.id.phone));
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> all = (List<Map<String, Object>>) server.store.shared.get("feedback");
		Map<String, Object> kept = all.get(all.size() - 1);
		assertEquals(user.id, kept.get("actor_id"));
		assertEquals("很好用", kept.get("content"));
		assertEquals("12345", kept.get("qq"));
	}
}
