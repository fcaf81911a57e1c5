/*
 * Drives the login, registration, password reset, agreement, update and quit flows through real
 * activities under Robolectric, against the server inherited from Host. Each screen is an
 * ActivityController held in a deque, and open and back move lifecycles the way a device would.
 * Server replies arrive on other threads, so checks after a request poll the main looper with
 * await, while local input checks read the latest toast at once. SMS codes are read from the
 * server's store by reflection. Saved logins are checked both on MyApplication and in the SnappyDB
 * store.
 */
package com.bradatra.growup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bradatra.growup.activity.TabHostActivity_;
import com.bradatra.growup.activity.WebViewActivity_;
import com.bradatra.growup.activity.login_part.CompleteInfoFirstActivity_;
import com.bradatra.growup.activity.login_part.CompleteInfoSecondActivity_;
import com.bradatra.growup.activity.login_part.CompleteInfoThirdActivity_;
import com.bradatra.growup.activity.login_part.HeightPredictActivity_;
import com.bradatra.growup.activity.login_part.LoginActivity_;
import com.bradatra.growup.activity.login_part.RegistFirstActivity_;
import com.bradatra.growup.activity.login_part.RegistSecondActivity_;
import com.bradatra.growup.activity.login_part.RegistThirdActivity_;
import com.bradatra.growup.activity.login_part.StartActivity_;
import com.bradatra.growup.config.Global;
import com.bradatra.growup.service.UpdateService;
import com.snappydb.DB;
import com.snappydb.DBFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import growupserver.GrowServer;
import growupserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs from the program's start (a later launch with no stored login opens the login
 * screen): log in, register by SMS code, reset the password, the agreement link, the update prompt
 * and quit, against the server stand-in.
 */
public class AccountTest extends Host {

	/** The screens shown, the front one last; only the front one is resumed, as on a device. */
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<ActivityController<? extends Activity>>();

	@Test
	public void logInStoresTheLoginAndOpensTheScreenTheStatusPicks() throws Exception {
		// The test expects a user with a profile and an empty answers map to land on
		// TabHostActivity_ after login.
		Store.User user = server.store.create("13800000101", "secret1", "login");
		profile(user);
		user.data.put("answers", new HashMap<String, Object>());
		Activity login = startAtLogin();
		type(login, R.id.input_phone, "13800000101");
		type(login, R.id.input_password, "secret1");
		click(login, R.id.btn_login);
		Intent main = next(TabHostActivity_.class);
		// The login reply reaches the tab screen as the jsonData extra.
		assertTrue(main.getStringExtra("jsonData").contains("tasks"));

		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// Checks the in-memory login on MyApplication; actor_type 1 is what this login produces.
		assertEquals(user.id, app.actor_id);
		assertEquals(1, app.actor_type);
		assertEquals(user.token, app.access_token);
		assertEquals("13800000101", app.phone_number);
		// Checks the same login as persisted through SnappyDB, plus the refresh token, which is
		// checked only in the stored copy.
		DB db = DBFactory.open(app);
		assertEquals(user.id, db.getInt("actor_id"));
		assertEquals(1, db.getInt("actor_type"));
		assertEquals(user.token, db.get("access_token"));
		assertEquals(user.refreshToken, db.get("refresh_token"));
		assertEquals("13800000101", db.get("phone_number"));
		db.close();
	}

	@Test
	public void logInChecksItsFieldsAndShowsTheRefusal() throws Exception {
		server.store.create("13800000102", "secret1", "checks");
		Activity login = startAtLogin();
		// Local checks run in order, and each one stops the request: empty phone, a 10-digit
		// phone, empty password, a 5-character password, then the agreement box.
		click(login, R.id.btn_login);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.input_phone, "1380000010");
		click(login, R.id.btn_login);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.input_phone, "13800000102");
		click(login, R.id.btn_login);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.input_password, "12345");
		click(login, R.id.btn_login);
		assertEquals("密码长度至少6位", ShadowToast.getTextOfLatestToast());
		type(login, R.id.input_password, "wrong12");
		// The agreement starts ticked; this click unticks it, and the click below ticks it again.
		click(login, R.id.agree_status_img);
		click(login, R.id.btn_login);
		assertEquals("请选择同意用户协议", ShadowToast.getTextOfLatestToast());

		click(login, R.id.agree_status_img);
		click(login, R.id.btn_login);
		// Only at this point does a request reach the server, so the refusal is awaited rather
		// than read at once.
		awaitToast("手机号或密码错误");
		// A refused login leaves actor_id at 0 and starts no screen.
		assertEquals(0, ((MyApplication) RuntimeEnvironment.getApplication()).actor_id);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void registerBySmsCodeStoresTheLoginAndOpensTheChildProfile() throws Exception {
		String phone = "13800000103";
		Activity login = startAtLogin();
		click(login, R.id.btn_regist);
		Activity first = open(next(RegistFirstActivity_.class));
		// The same phone checks as on the login screen run before any code is requested.
		click(first, R.id.btn_get_code);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(first, R.id.phone_number, "1380000010");
		click(first, R.id.btn_get_code);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(first, R.id.phone_number, phone);
		click(first, R.id.btn_get_code);
		Intent toSecond = next(RegistSecondActivity_.class);
		// A freshly sent code gives the next step a full 60 s countdown.
		assertEquals(60, toSecond.getIntExtra("timeLeft", 0));

		Activity second = open(toSecond);
		Button resend = (Button) second.findViewById(R.id.btn_get_code);
		// The resend button shows the seconds left and cannot be clicked while it counts down.
		awaitText(resend, "重新获取(60)");
		assertFalse(resend.isClickable());
		click(second, R.id.btn_next_step);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		String code = smsCode(phone);
		// Picks a guess that always differs from the real code: if the real code is 123456, 654321
		// is used instead.
		type(second, R.id.code, code.equals("123456") ? "654321" : "123456");
		click(second, R.id.btn_next_step);
		awaitToast("验证码错误");
		type(second, R.id.code, code);
		click(second, R.id.btn_next_step);

		Activity third = open(next(RegistThirdActivity_.class));
		// The third step asks for a name first, then a password.
		click(third, R.id.btn_next_step);
		assertEquals("请输入您的用户名", ShadowToast.getTextOfLatestToast());
		type(third, R.id.user_name, "新用户");
		click(third, R.id.btn_next_step);
		assertEquals("请输入您的密码", ShadowToast.getTextOfLatestToast());
		type(third, R.id.password, "secret12");
		click(third, R.id.btn_next_step);
		Intent profile = next(CompleteInfoFirstActivity_.class);
		// The success text is shown on this screen as the profile step starts.
		assertEquals(View.VISIBLE, third.findViewById(R.id.regist_success_text_layout).getVisibility());

		// The server holds the new account exactly as typed, and the app holds its login just as
		// after a normal login.
		Store.User user = server.store.byPhone(phone);
		assertEquals("新用户", user.name);
		assertEquals("secret12", user.password);
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertEquals(user.id, app.actor_id);
		assertEquals(user.token, app.access_token);
		DB db = DBFactory.open(app);
		assertEquals(user.id, db.getInt("actor_id"));
		assertEquals(user.token, db.get("access_token"));
		assertEquals(user.refreshToken, db.get("refresh_token"));
		assertEquals(phone, db.get("phone_number"));
		db.close();

		// The profile's steps send the new login's token, and the server takes the profile.
		Activity step1 = open(profile);
		type(step1, R.id.input_child_birthday, "2019-05-01");
		type(step1, R.id.input_child_height, "50");
		type(step1, R.id.input_child_pregnant, "39");
		click(step1, R.id.btn_next_step);
		Activity step2 = open(next(CompleteInfoSecondActivity_.class));
		type(step2, R.id.input_current_height, "118");
		type(step2, R.id.input_current_weight, "21");
		click(step2, R.id.btn_next_step);
		Activity step3 = open(next(CompleteInfoThirdActivity_.class));
		type(step3, R.id.input_mother_height, "160");
		type(step3, R.id.input_father_height, "172");
		type(step3, R.id.input_expect_height, "178");
		click(step3, R.id.btn_next_step);
		next(HeightPredictActivity_.class);
		// The server stored the typed height as a number, 118.0.
		assertEquals(118.0, user.profile.get("current_height"));
	}

	@Test
	public void theCountdownFollowsTimeLeftAndResendGivesANewCode() throws Exception {
		String phone = "13800000104";
		Activity login = startAtLogin();
		click(login, R.id.btn_regist);
		Activity first = open(next(RegistFirstActivity_.class));
		type(first, R.id.phone_number, phone);
		click(first, R.id.btn_get_code);
		Activity second = open(next(RegistSecondActivity_.class));
		// The header's left image ends this step, and back() brings the first step to the front.
		click(second, R.id.left_img);
		back();

		// The user asks again 57 s after the code was sent: the same code, and about 3 s left before
		// a new one may be sent.
		sentSecondsAgo(phone, 57);
		String code = smsCode(phone);
		click(first, R.id.btn_get_code);
		Intent toSecond = next(RegistSecondActivity_.class);
		int left = toSecond.getIntExtra("timeLeft", 0);
		// Must be at most 3, and above 0 so the old code still applies; a second passing during
		// the test can bring it below 3.
		assertTrue("time_left " + left, left > 0 && left <= 3);
		second = open(toSecond);
		Button resend = (Button) second.findViewById(R.id.btn_get_code);
		// Once the short countdown ends, the label drops its count and resend becomes clickable.
		awaitText(resend, "重新获取");
		assertTrue(resend.isClickable());
		// A refused code leaves resend usable.
		type(second, R.id.code, code.equals("123456") ? "654321" : "123456");
		click(second, R.id.btn_next_step);
		awaitToast("验证码错误");
		assertTrue(resend.isClickable());

		// Resending starts a full 60 s countdown again.
		click(second, R.id.btn_get_code);
		awaitText(resend, "重新获取(60)");
		assertFalse(resend.isClickable());
		// Read after the resend, so this is the newly sent code.
		type(second, R.id.code, smsCode(phone));
		click(second, R.id.btn_next_step);
		next(RegistThirdActivity_.class);
	}

	@Test
	public void resetThePasswordThenLogInWithTheNewOne() throws Exception {
		String phone = "13800000105";
		server.store.create(phone, "oldpass1", "reset");
		Activity login = startAtLogin();
		click(login, R.id.forgot_pwd);
		Intent toFirst = next(RegistFirstActivity_.class);
		// The reset path reuses the registration screens, which are told apart by the comeFrom
		// extra.
		assertEquals("reset", toFirst.getStringExtra("comeFrom"));
		Activity first = open(toFirst);
		assertEquals("找回密码", text(first, R.id.header_title));
		type(first, R.id.phone_number, phone);
		click(first, R.id.btn_get_code);
		Activity second = open(next(RegistSecondActivity_.class));
		type(second, R.id.code, smsCode(phone));
		click(second, R.id.btn_next_step);

		Activity third = open(next(RegistThirdActivity_.class));
		// In reset mode, the third step shows the new-password fields.
		assertEquals(View.VISIBLE, third.findViewById(R.id.reset_layout).getVisibility());
		// Checks run in order: new password empty, confirmation empty, then a mismatch.
		click(third, R.id.btn_next_step);
		assertEquals("请输入您的新密码", ShadowToast.getTextOfLatestToast());
		type(third, R.id.reset_pwd, "newpass1");
		click(third, R.id.btn_next_step);
		assertEquals("请再次输入密码", ShadowToast.getTextOfLatestToast());
		type(third, R.id.reset_pwd_again, "newpass2");
		click(third, R.id.btn_next_step);
		assertEquals("两次密码输入不一致， 请重新输入", ShadowToast.getTextOfLatestToast());
		type(third, R.id.reset_pwd_again, "newpass1");
		click(third, R.id.btn_next_step);
		// Success shows a dialog holding a login button; it is awaited because the change goes
		// through the server.
		Dialog done = awaitDialog(R.id.btn_login);
		assertEquals("newpass1", server.store.byPhone(phone).password);
		done.findViewById(R.id.btn_login).performClick();
		Intent toLogin = next(LoginActivity_.class);
		// The dialog's button also finishes the reset step.
		assertTrue(third.isFinishing());

		login = open(toLogin);
		type(login, R.id.input_phone, phone);
		// The old password must be refused before the new one is tried.
		type(login, R.id.input_password, "oldpass1");
		click(login, R.id.btn_login);
		awaitToast("手机号或密码错误");
		type(login, R.id.input_password, "newpass1");
		click(login, R.id.btn_login);
		// No child profile yet: its first step.
		next(CompleteInfoFirstActivity_.class);
	}

	@Test
	public void theAgreementLinkOpensTheServersPage() throws Exception {
		Activity login = startAtLogin();
		// The link opens WebViewActivity_ on the server's agreement page.
		click(login, R.id.protocol);
		Intent toPage = next(WebViewActivity_.class);
		String url = server.url() + "/static/useprotocol.html";
		assertEquals(url, toPage.getStringExtra("url"));
		Activity page = open(toPage);
		assertEquals("用户协议", text(page, R.id.header_title));
		// The web view was asked to load exactly that URL.
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
		// Fetches the page directly to check that the server actually serves it.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, connection.getResponseCode());
		InputStream in = connection.getInputStream();
		assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>用户协议</h1>"));
	}

	@Test
	public void aNewerVersionPromptsAndUpdateDownloadsIt() throws Exception {
		// Set only around the launch and cleared in finally, so it cannot leak into other tests.
		System.setProperty("growup.last_version", "1.1");
		try {
			startAtLogin();
		} finally {
			System.clearProperty("growup.last_version");
		}
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(prompt);
		assertTrue(prompt.isShowing());
		assertTrue(shadowOf(prompt).getMessage().toString().startsWith("发现新版本 1.1"));
		// Accepting the prompt starts UpdateService with the download URL.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals(server.url() + "/static/download/growup.apk", update.getStringExtra("url"));

		// Robolectric records started services without running them, so the service is built and
		// started here.
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		File apk = new File(Global.downloadDir, RuntimeEnvironment.getApplication().getString(R.string.app_name) + ".apk");
		// The file is written asynchronously, so the test polls until it appears.
		await("the download " + apk, apk::isFile);
		InputStream served = GrowServer.class.getResourceAsStream("/static/download/growup.apk");
		// The saved file must match the bytes the server serves, byte for byte.
		assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
		assertEquals(UpdateService.getDownloadDir(RuntimeEnvironment.getApplication()), apk.getParentFile());
	}

	@Test
	public void theSameVersionShowsNoPromptAndDropsAnOldDownload() throws Exception {
		// Where UpdateService saved an earlier download.
		File apk = new File(UpdateService.getDownloadDir(RuntimeEnvironment.getApplication()),
				RuntimeEnvironment.getApplication().getString(R.string.app_name) + ".apk");
		apk.getParentFile().mkdirs();
		// One byte is enough, since only the file's existence is checked.
		FileOutputStream out = new FileOutputStream(apk);
		out.write(1);
		out.close();
		startAtLogin();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Without a newer version, the launch deletes the leftover download.
		assertFalse(apk.exists());
	}

	@Test
	public void twoBackPressesWithinTwoSecondsQuit() throws Exception {
		Activity login = startAtLogin();
		// peekLast is the oldest entry because push adds at the front, so this is the splash
		// screen under login.
		Activity start = screens.peekLast().get();
		pressBack(login);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// Past two seconds the count starts again.
		Thread.sleep(2300);
		pressBack(login);
		// The second toast shows that the press after the pause counted as a first press again.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(login.isFinishing());
		pressBack(login);
		// A press within two seconds finishes the login screen and the splash screen under it.
		assertTrue(login.isFinishing());
		assertTrue(start.isFinishing());
	}

	// ---- the host's part and the user's hands ----

	/** A later launch (the intro was seen) with no stored login: the splash opens the login screen. */
	private Activity startAtLogin() throws Exception {
		// Setting firstUse to false makes the splash skip the intro; the store is closed before
		// the splash starts.
		DB db = DBFactory.open(RuntimeEnvironment.getApplication());
		db.put("firstUse", false);
		db.close();
		// setup() runs the splash through create, start and resume, and the splash then starts the
		// login screen.
		screens.push(Robolectric.buildActivity(StartActivity_.class).setup());
		return open(next(LoginActivity_.class));
	}

	/** The next activity started, which must be of the given class. */
	private static Intent next(Class<?> type) {
		Intent intent = nextStarted();
		// Compares class names because the started intent names a component, not a class object.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Brings the intent's activity to the front: the front one pauses first and stops after. */
	@SuppressWarnings("unchecked")
	private Activity open(Intent intent) throws Exception {
		ActivityController<? extends Activity> previous = screens.peek();
		if (previous != null) {
			// Pausing before setup and stopping afterwards follows Android's lifecycle, so code in
			// onPause or onStop sees calls in the same order as on a device.
			previous.pause();
		}
		// The controller needs a class, which is recovered from the intent's component name.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		if (previous != null) {
			previous.stop();
		}
		screens.push(controller);
		return controller.get();
	}

	/** The front activity has finished: the one below comes back. */
	private void back() {
		ActivityController<? extends Activity> gone = screens.pop();
		gone.pause();
		// Needs a screen below; restart runs onRestart and onStart before resume.
		screens.peek().restart().resume();
		// Stopped and destroyed only after the screen below is back, as on a device.
		gone.stop().destroy();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void pressBack(Activity activity) {
		// Sent as a press followed by a release, as a real key is.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Runs the main looper until done holds (replies arrive on other threads), or fails after 10 s. */
	private static void await(String what, BooleanSupplier done) {
		// Checks the condition, then settles the looper for 50 ms, until a 10 s deadline passes.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not seen: " + what);
			}
			settle(50);
		}
	}

	private static void awaitToast(String text) {
		await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void awaitText(TextView view, String text) {
		await("text " + text, () -> text.equals(view.getText().toString()));
	}

	/** The dialog showing the view. */
	private static Dialog awaitDialog(int id) {
		// The latest dialog must be showing and must contain the view, so an earlier dialog
		// without that view does not match.
		await("a dialog with view " + id, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** The SMS code the server sent the phone, as the user reads it from the message. */
	private static String smsCode(String phone) throws Exception {
		// Reads the private code field of the store's entry; sentCode is looked up twice but
		// returns the same map entry both times.
		return (String) field(sentCode(phone), "code").get(sentCode(phone));
	}

	/** Dates the phone's last code the given seconds back from now. */
	private static void sentSecondsAgo(String phone, long seconds) throws Exception {
		Object code = sentCode(phone);
		// sentAt is in epoch seconds, so the code now looks as if it was sent that many seconds
		// ago.
		field(code, "sentAt").setLong(code, System.currentTimeMillis() / 1000 - seconds);
	}

	@SuppressWarnings("unchecked")
	private static Object sentCode(String phone) {
		// Codes live in the store's shared map under sms_codes, keyed by phone, with one code per
		// phone.
		Map<String, Object> codes = (Map<String, Object>) server.store.shared.get("sms_codes");
		Object code = codes == null ? null : codes.get(phone);
		assertNotNull("no code was sent to " + phone, code);
		return code;
	}

	private static Field field(Object owner, String name) throws Exception {
		// getDeclaredField finds only fields declared on the entry's own class, and setAccessible
		// opens private ones.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
