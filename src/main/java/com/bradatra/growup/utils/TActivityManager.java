/*
 * Tracks open activities in insertion order through a lazily created, process-wide singleton. It
 * finishes them in bulk: either every activity but the latest, or all of them with an optional
 * process exit.
 */
package com.bradatra.growup.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面栈: BaseActivity 在 onCreate 时加入, onDestroy 时移除
 */
public class TActivityManager {

	private static TActivityManager instance;
	private final List<Activity> activityStack = new ArrayList<Activity>();

	private TActivityManager() {
	}

	public static synchronized TActivityManager getAppManager() {
		if (instance == null) {
			instance = new TActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Null and repeated adds are ignored, so each activity appears at most once.
		if (activity != null && !activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 结束当前界面(最后加入的那个)以外的所有界面.
	 * 登录/注册/完善资料流程走完时调用, cls 是该流程的入口界面(LoginActivity_): 当前界面之下
	 * 只剩这一流程的界面(入口界面在内), 全部结束后返回键不会再回到它们.
	 */
	public void finishOtherActivity(Class<?> cls) {
		if (activityStack.isEmpty()) {
			return;
		}
		// The most recently added activity counts as current and is kept.
		Activity current = activityStack.get(activityStack.size() - 1);
		// Iterates over a copy because the list is modified inside the loop.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity == current) {
				continue;
			}
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 结束所有界面并退出应用
	 * @param isBackground true 时只结束界面, 进程留给系统回收; false 时结束进程
	 */
	public void AppExit(Context context, boolean isBackground) {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared here even though finished activities may also remove themselves later; removing
		// an activity that is no longer listed does nothing.
		activityStack.clear();
		if (!isBackground) {
			System.exit(0);
		}
	}
}
