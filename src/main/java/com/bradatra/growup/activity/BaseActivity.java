/*
 * Base for every screen: AndroidAnnotations injects the application and inflater, the loading
 * dialog is built after injection, and the subclass's initView runs once views are bound. Between
 * onResume and onPause the activity is subscribed to the application's EventBus, so only the
 * foreground screen gets request results through the onEvent overloads. onCreate and onDestroy
 * keep TActivityManager's activity stack in step with the activity's lifetime.
 */
package com.bradatra.growup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;

import com.bradatra.growup.MyApplication;
import com.bradatra.growup.R;
import com.bradatra.growup.utils.LoadingDialog;
import com.bradatra.growup.utils.TActivityManager;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SystemService;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

/**
 * 所有界面的基类: 注入 app 和 inflater, 界面显示时接收请求结果, 维护界面栈
 */
@EActivity
public abstract class BaseActivity extends FragmentActivity {

	@App
	public MyApplication app;
	@SystemService
	public LayoutInflater inflater;
	public LoadingDialog loadingDialog;
	/**
	 * Set by TabHostActivity's checkVersion once the launch response has been looked at.
	 */
	protected boolean updateIsChecked;
	// 未读日报/月报数, 报告页与历史任务页共用
	public static int unreadDailyCount, unreadMonthlyCount;

	@AfterInject
	public void afterInject() {
		loadingDialog = new LoadingDialog(this);
	}

	@AfterViews
	public void onViewChanage() {
		initView();
	}

	public abstract void initView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TActivityManager.getAppManager().addActivity(this);
	}

	// 只有前台界面接收请求结果
	@Override
	protected void onResume() {
		super.onResume();
		// The isRegistered checks keep the activity from being registered or unregistered twice.
		if (!app.eventBus.isRegistered(this)) {
			app.eventBus.register(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (app.eventBus.isRegistered(this)) {
			app.eventBus.unregister(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TActivityManager.getAppManager().removeActivity(this);
	}

	/**
	 * Empty handlers that subclasses override for successful and failed results.
	 */
	public void onEvent(JsonData jsonData) {
	}

	public void onEvent(FailData failData) {
	}

	public void goToNextActivity(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
