package com.bradatra.growup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.bradatra.growup.rest.RequestModel_;
import com.snappydb.DB;
import com.snappydb.DBFactory;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import growupserver.GrowServer;
import growupserver.Store;
import growupserver.TaskRoutes;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: one server stand-in per JVM on a free loopback port (the app's hosts point at it),
 * fresh singletons for each test's Application, and a main looper that is run until a reply arrives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {

	protected static GrowServer server;

	/** Starts the server once and points the app at it, before the app's classes load. */
	@BeforeClass
	public static synchronized void startServer() {
		if (server == null) {
			try {
				server = new GrowServer(0).start();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("growup.host", server.url());
		}
	}

	/** The `_` singletons keep the first test's Application; each test gets its own. */
	@Before
	public void clearSingletons() {
		for (Class<?> type : new Class<?>[] { RequestModel_.class }) {
			try {
				Field field = type.getDeclaredField("instance_");
				field.setAccessible(true);
				field.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The drawable resource an image of the dialog shows. */
	public static int icon(Dialog dialog, int id) {
		return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Gives the user a whole child profile, as the profile screens would. */
	public static void profile(Store.User user) {
		Object[] profile = { "child_sex", "boy", "child_birthday", "2019-05-01", "birth_height", 50.0, "child_birth_week", 39.0,
				"current_height", 118.0, "current_weight", 21.0, "mother_height", 160.0, "father_height", 172.0, "wish_height", 178.0 };
		for (int i = 0; i < profile.length; i += 2) {
			user.profile.put((String) profile[i], profile[i + 1]);
		}
	}

	/** Stores the last choice of every task listed that day (height 118, weight 21), but the ones named. */
	@SuppressWarnings("unchecked")
	public static void finish(Store.User user, LocalDate day, String... except) {
		Map<String, Object> tasks = (Map<String, Object>) TaskRoutes.tasks(user, day.toString()).get("tasks");
		for (Object group : tasks.values()) {
			for (String key : ((Map<String, Object>) group).keySet()) {
				List<String> v = new ArrayList<String>(key.equals("task_shengao") ? Arrays.asList("118", "21") : Arrays.<String>asList());
				for (List<String> wheel : (List<List<String>>) TaskRoutes.definition(key).get("values")) {
					v.add(wheel.get(wheel.size() - 1));
				}
				if (!Arrays.asList(except).contains(key)) {
					TaskRoutes.submit(user, key, v, day.toString());
				}
			}
		}
	}

	/** Stores the user's login on this device as a later launch finds it (not a first launch). */
	public static void storeLogin(Store.User user) throws Exception {
		DB db = DBFactory.open(RuntimeEnvironment.getApplication());
		db.put("firstUse", false);
		db.putInt("actor_id", user.id);
		db.put("access_token", user.token);
		db.close();
	}

	/**
	 * Runs the main looper until the task tab's push registration of the newest user has reached the
	 * server and its reply is in: every screen on the bus gets every reply, so a tab opened before it
	 * would take it for its own.
	 */
	public static void awaitPush() {
		Store.User user = null;
		for (Store.User each : server.store.users.values()) {
			user = each;
		}
		long end = System.currentTimeMillis() + 10000;
		while (user.data.get("push") == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no push registration");
			}
			settle(50);
		}
		settle(300);
	}

	/** Runs the main looper, also its delayed posts, for the given time. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until an activity is started (replies arrive on other threads), or fails after 10 s. */
	public static Intent nextStarted() {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			idle(50);
			sleep(20);
		}
		throw new AssertionError("no activity was started");
	}

	/** Runs the main looper for a while so that replies in flight arrive. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idle(50);
			sleep(20);
		}
	}

	/** Creates, starts and resumes the activity that the intent names, as the host would. */
	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
