/*
 * Hosts three tabs in R.id.tab_content, creating each fragment on its first selection and
 * switching with attach/detach in selectTab. The fragments array, the tags and the label views
 * share the index 0..2. selectedTab is saved across recreation, while currentTab starts at -1 so
 * the first selectTab after creation always runs. When launched with updateJsonData, checkVersion
 * either prompts for an update or removes an already downloaded package.
 */
package com.bradatra.growup.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bradatra.growup.R;
import com.bradatra.growup.activity.mine_part.MineFragment_;
import com.bradatra.growup.activity.report_part.HeightAnalyzeFragment_;
import com.bradatra.growup.activity.task_part.TaskFragment_;
import com.bradatra.growup.config.Global;
import com.bradatra.growup.crashhandler.util;
import com.bradatra.growup.service.UpdateService;
import com.bradatra.growup.utils.ContainUtil;

import in.srain.cube.request.JsonData;

import java.io.File;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

/**
 * 主界面: 任务、报告、我的 三个标签.
 * 只有当前标签的 fragment 处于 attach 状态; 切走的标签被 detach, 因而会 onPause,
 * 不在事件总线上, 收不到别的标签的请求结果. 切回时重新建立视图(各 fragment 在 @AfterViews 中刷新数据).
 * 任务列表由 TaskFragment 自己请求, 启动时传来的 jsonData 不再使用.
 */
@EActivity(R.layout.activity_tab_host)
public class TabHostActivity extends BaseActivity {

	/**
	 * Fragment tags by tab index; they let initView find fragments the system restored after
	 * recreation.
	 */
	private static final String[] TAB_TAGS = { "tab_task", "tab_report", "tab_mine" };

	/** 底部标签栏, 任务页的引导图显示时隐藏 */
	@ViewById
	public View tabhost;
	@ViewById
	TextView tab_task;
	@ViewById
	TextView tab_report;
	@ViewById
	TextView tab_mine;

	/** 推送标签和别名 (TaskFragment 设置) */
	public String tag;
	public String alias;

	/** 启动页检查版本的结果, 只有从启动页进入时才有 */
	@Extra
	String updateJsonData;

	/**
	 * Saved in instance state, so a recreated activity reopens the same tab; starts at 0, the task
	 * tab.
	 */
	@InstanceState
	int selectedTab;

	private Fragment[] fragments = new Fragment[3];
	private TextView[] tabViews;
	/**
	 * Not saved, so after recreation it is -1 again and selectTab does not return early even when
	 * the saved tab is 0.
	 */
	private int currentTab = -1;

	@Override
	public void initView() {
		tabViews = new TextView[] { tab_task, tab_report, tab_mine };
		// 界面重建时 fragment 已由系统恢复, 按 tag 找回
		FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < fragments.length; i++) {
			// Null for tabs never opened; selectTab creates them on demand.
			fragments[i] = fm.findFragmentByTag(TAB_TAGS[i]);
		}
		selectTab(selectedTab);

		if (!TextUtils.isEmpty(updateJsonData)) {
			checkVersion(JsonData.create(updateJsonData));
		}
	}

	@Click({ R.id.tab_task, R.id.tab_report, R.id.tab_mine })
	public void tabClicked(View view) {
		switch (view.getId()) {
		case R.id.tab_task:
			selectTab(0);
			break;
		case R.id.tab_report:
			selectTab(1);
			break;
		case R.id.tab_mine:
			selectTab(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Only 0..2 are passed; any index other than 0 and 1 yields the mine tab.
	 */
	private Fragment createFragment(int index) {
		switch (index) {
		case 0:
			return new TaskFragment_();
		case 1:
			return new HeightAnalyzeFragment_();
		default:
			return new MineFragment_();
		}
	}

	/**
	 * 显示第 index 个标签: attach(首次为 add)它的 fragment, detach 其余的
	 */
	private void selectTab(int index) {
		if (index == currentTab) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			Fragment fragment = fragments[i];
			// Example: the first switch from tab 0 to tab 2 adds a new fragment 2 with its tag,
			// detaches fragment 0 and skips the still-null fragment 1.
			if (i == index) {
				if (fragment == null) {
					fragments[i] = createFragment(i);
					ft.add(R.id.tab_content, fragments[i], TAB_TAGS[i]);
				} else if (fragment.isDetached()) {
					ft.attach(fragment);
				}
			} else if (fragment != null && !fragment.isDetached()) {
				ft.detach(fragment);
			}
		}
		// commit schedules the transaction; the fragments change shortly after on the main thread.
		ft.commit();
		currentTab = index;
		selectedTab = index;

		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setSelected(i == index);
			tabViews[i].setTextColor(getResources().getColor(
					i == index ? R.color.green_header : R.color.gray_description));
		}
	}

	/**
	 * 与登录页相同: 版本不同则提示下载, 相同则删除旧的安装包
	 */
	private void checkVersion(JsonData map) {
		// Set before the checks, so it is true even when the response is unusable.
		updateIsChecked = true;
		// A null or empty map, a nonzero status, or a missing "response" object returns without
		// prompting or deleting anything.
		if (map == null || map.length() == 0 || ContainUtil.getContainedIntValue(map, "status") != 0) {
			return;
		}
		JsonData responseMap = map.optJson("response");
		if (responseMap == null || responseMap.length() == 0) {
			return;
		}
		final String url = ContainUtil.getContainedStringValue(responseMap, "url");
		String last_version = ContainUtil.getContainedStringValue(responseMap, "last_version");
		String upgrade_desc = ContainUtil.getContainedStringValue(responseMap, "upgrade_desc");
		// Plain string comparison with the installed versionName, so any difference, older or
		// newer, shows the prompt.
		if (!util.getVersionCode(this).equals(last_version)) {
			new AlertDialog.Builder(this).setTitle("软件升级").setMessage(upgrade_desc)
					.setPositiveButton("更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// UpdateService saves the file as the app name plus ".apk" in
							// Global.downloadDir, the same file the else branch deletes.
							Intent intent = new Intent(TabHostActivity.this, UpdateService.class);
							intent.putExtra("titleId", R.string.app_name);
							intent.putExtra("url", url);
							startService(intent);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
		} else {
			File updateFile = new File(Global.downloadDir, getResources().getString(R.string.app_name) + ".apk");
			if (updateFile.exists()) {
				updateFile.delete();
			}
		}
	}
}
