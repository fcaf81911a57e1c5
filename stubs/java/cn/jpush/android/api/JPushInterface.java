// Stand-in for the JPush push service SDK, which is not served for this build: nothing is sent
// anywhere; the alias and tags the app sets are recorded so that a test can read them back.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

	// Broadcast actions and extras a push receiver reads.
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	private static boolean initialized;
	private static boolean debugMode;
	private static String alias;
	private static Set<String> tags;

	private JPushInterface() {
	}

	public static synchronized void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static synchronized void init(Context context) {
		initialized = true;
	}

	/** Records the alias; the callback, when given, is told at once that it was taken. */
	public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		Set<String> currentTags;
		synchronized (JPushInterface.class) {
			alias = newAlias;
			currentTags = getTags();
		}
		if (callback != null) {
			callback.gotResult(0, newAlias, currentTags);
		}
	}

	/** Records a copy of the tags; the callback, when given, is told at once that they were taken. */
	public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
		String currentAlias;
		synchronized (JPushInterface.class) {
			tags = newTags == null ? null : new LinkedHashSet<String>(newTags);
			currentAlias = alias;
		}
		if (callback != null) {
			callback.gotResult(0, currentAlias, getTags());
		}
	}

	public static synchronized boolean isInitialized() {
		return initialized;
	}

	public static synchronized boolean isDebugMode() {
		return debugMode;
	}

	/** The last alias set, or null if none was. */
	public static synchronized String getAlias() {
		return alias;
	}

	/** The last tags set (read-only), or null if none were. */
	public static synchronized Set<String> getTags() {
		return tags == null ? null : Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
	}
}
