/*
 * Starts the splash screen under Robolectric and checks which screen it starts next, based on the
 * local snappydb store and the shared test server. With no stored flag it starts the five-page
 * intro. With the intro seen but no readable login it starts login, carrying the update check.
 * With a stored login it follows the server's user info to the profile steps, the questionnaire or
 * the tabs. Each case goes through launch(), which waits for the started intent and then stops the
 * splash, so every test sees one splash at a time.
 */
package com.bradatra.growup;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bradatra.growup.activity.TabHostActivity_;
import com.bradatra.growup.activity.login_part.CompleteInfoFirstActivity_;
import com.bradatra.growup.activity.login_part.LeadActivity_;
import com.bradatra.growup.activity.login_part.LoginActivity_;
import com.bradatra.growup.activity.login_part.QuestionnairActivity_;
import com.bradatra.growup.activity.login_part.StartActivity_;
import com.snappydb.DB;
import com.snappydb.DBFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import growupserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends Host {

	/**
	 * Only the intent is returned; the started screen is not built. nextStarted fails the test
	 * after 10 s if the splash starts nothing.
	 */
	private Intent launch() {
		org.robolectric.android.controller.ActivityController<StartActivity_> start = Robolectric.buildActivity(StartActivity_.class).setup();
		Intent next = nextStarted();
		// the next screen comes to the front: the splash stops
		start.pause().stop();
		return next;
	}

	@Test
	public void firstLaunchShowsIntroThenLogin() {
		Intent lead = launch();
		assertEquals(LeadActivity_.class.getName(), lead.getComponent().getClassName());
		LeadActivity_ activity = (LeadActivity_) launch(lead);
		// The intro pager must hold five pages. Jumping to the last page without animation and
		// idling briefly lets the pager lay it out before its child is read.
		ViewPager pager = (ViewPager) activity.findViewById(R.id.guide_pager);
		assertEquals(5, pager.getAdapter().getCount());
		pager.setCurrentItem(4, false);
		idle(100);
		// The pager's last child is taken as the fifth page, whose move image must be visible
		// before its tap starts login.
		View last = pager.getChildAt(pager.getChildCount() - 1);
		assertEquals(View.VISIBLE, last.findViewById(R.id.move_img).getVisibility());
		last.performClick();
		assertEquals(LoginActivity_.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void laterLaunchWithoutLoginChecksUpdateAndOpensLogin() throws Exception {
		sawIntro();
		Intent login = launch();
		assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
		// The jsonData extra holds the update-check reply, so login gets it without asking again.
		assertTrue(login.getStringExtra("jsonData").contains("last_version"));

		// a stored login that cannot be read opens login too
		DB db = DBFactory.open(RuntimeEnvironment.getApplication());
		// Host.storeLogin writes actor_id with putInt, so a string under that key is the
		// unreadable case.
		db.put("actor_id", "7");
		db.close();
		assertEquals(LoginActivity_.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void storedLoginGoesWhereTheUserInfoStatusPoints() throws Exception {
		// A new user with no profile fields sends the splash to the first profile step.
		Store.User user = server.store.create("13900000001", "secret1", "launch");
		storeLogin(user);
		assertEquals(CompleteInfoFirstActivity_.class.getName(), launch().getComponent().getClassName());

		// With all nine profile fields but no answers, the next launch goes to the questionnaire.
		profile(user);
		assertEquals(QuestionnairActivity_.class.getName(), launch().getComponent().getClassName());

		// Any answers map, even empty, is enough to reach the tabs, whose intent carries the task
		// list.
		user.data.put("answers", new java.util.HashMap<String, Object>());
		Intent main = launch();
		assertEquals(TabHostActivity_.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getStringExtra("jsonData").contains("tasks"));
	}

	/** The intro was seen on an earlier launch. */
	private static void sawIntro() throws Exception {
		// Only firstUse is written, so no login is stored.
		DB db = DBFactory.open(RuntimeEnvironment.getApplication());
		db.put("firstUse", false);
		db.close();
	}
}
