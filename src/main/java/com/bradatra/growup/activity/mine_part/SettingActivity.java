/*
 * Settings screen that shows the app version, opens sub-screens, shows web pages in pop-up
 * dialogs, checks for updates and logs the user out. Network replies arrive through the app event
 * bus as JsonData or FailData. The activity listens only between onResume and onPause. A failure
 * offers a retry that sends the update-check request again. A successful reply reaches
 * checkVersion only when requestIndex is 2; checkVersion either offers a download through
 * UpdateService or deletes an already downloaded apk. Logging out zeroes the actor id in memory
 * and in SnappyDB, then opens the login screen.
 */
package com.bradatra.growup.activity.mine_part;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.umeng.analytics.MobclickAgent;
import com.bradatra.growup.R;
import com.bradatra.growup.activity.BaseActivity;
import com.bradatra.growup.activity.login_part.LoginActivity_;
import com.bradatra.growup.config.Global;
import com.bradatra.growup.crashhandler.util;
import com.bradatra.growup.service.UpdateService;
import com.bradatra.growup.utils.ContainUtil;
import com.bradatra.growup.utils.LoadingDialog;
import com.bradatra.growup.utils.RequestAddress;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

import java.io.File;
import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.activity_setting_layout)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class SettingActivity extends BaseActivity {
	@ViewById
	ImageView left_img;
	@ViewById
	TextView header_title;
	@ViewById
	TextView current_version;
	@ViewById
	Button quit_account_btn;
	/**
	 * Reused for every navigation from viewClicked; it holds only the most recent target.
	 */
	private Intent intent;
	/**
	 * Holds the latest web-page dialog so the close button built in getDialogView can cancel it;
	 * the retry and exit dialogs use their own local variables instead.
	 */
	private Dialog dialog;
	/**
	 * Chooses how onEvent treats a successful reply: only 2 goes on to checkVersion, and the
	 * mention click sets 1, which onEvent ignores.
	 */
	private int requestIndex;

	/**
	 * Sent as the request parameters when the retry button asks again for CHECK_UPDATE.
	 */
	private HashMap<String, Object> dataMap;

	@Override
	public void initView() {
		// Created here so the onEvent handlers and the retry button have a spinner to close and
		// show.
		loadingDialog = new LoadingDialog(this);
		left_img.setVisibility(View.VISIBLE);
		header_title.setText("系统设置");
		current_version.setText("当前版本v"+app.version);
		// The heap limit is logged in kilobytes, for example 268435456 bytes / 1024 = 262144.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024L);
		Log.d("dure", "maxMemory = " + maxMemory);
	}

	/**
	 * The spinner is closed first, so it goes away on both the error path and the success path;
	 * when containError reports an error, nothing else runs.
	 */
	public void onEvent(JsonData jsonData) {
		loadingDialog.close();
		if (ContainUtil.containError(SettingActivity.this, jsonData)) {
			return;
		}
		if (requestIndex == 0) {
		} else if (requestIndex == 1) {
			
		} else if (requestIndex == 2) {
			checkVersion(jsonData);
		}
	}

	/**
	 * Any request failure closes the spinner and offers the retry dialog, whatever the value of
	 * requestIndex.
	 */
	public void onEvent(FailData failData) {
		loadingDialog.close();
		showReloadDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The check stops a second registration when the activity resumes again; because onPause
		// unregisters, replies that arrive while the activity is paused do not reach these
		// handlers.
		if (!app.eventBus.isRegistered(SettingActivity.this)) {
			app.eventBus.register(SettingActivity.this);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (app.eventBus.isRegistered(SettingActivity.this)) {
			app.eventBus.unregister(SettingActivity.this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The dialog fills the screen minus two dimension margins, for example 1080 px wide minus
	 * size_60 in pixels, and is centred both ways.
	 */
	private void showDialog(String url, String title) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		dialog = new Dialog(this, R.style.dialog);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				dm.widthPixels - getResources().getDimensionPixelSize(R.dimen.size_60),
				dm.heightPixels - getResources().getDimensionPixelSize(R.dimen.size_150));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.anim.push_bottom_in);
		window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		window.setWindowAnimations(R.style.mystyle); // 添加动画
		// getDialogView must run after the dialog field is assigned, because its close button
		// cancels that field.
		View dialogView = getDialogView(url, title);
		dialog.addContentView(dialogView, lp);
		dialog.show();
	}

	private View getDialogView(String url, String title) {
		View view = inflater.inflate(R.layout.web_layout, null);
		TextView headerText = (TextView) view.findViewById(R.id.header_title);
		WebView web_view = (WebView) view.findViewById(R.id.web_view);
		Button btn_close = (Button) view.findViewById(R.id.btn_close);
		btn_close.setVisibility(View.VISIBLE);
		btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.cancel();
				
			}
		});
		// JavaScript is turned on so the scripts in the loaded page can run.
		web_view.getSettings().setJavaScriptEnabled(true);
		web_view.loadUrl(url);
		headerText.setText(title);
		return view;
	}

	private void showReloadDialog() {
		// This reuses the confirm layout: the confirm button is hidden and the login button is
		// relabelled as the retry action.
		View view = inflater.inflate(R.layout.dialog_confirm_layout, null);
		TextView bigText = (TextView) view.findViewById(R.id.big_text);
		TextView smallText = (TextView) view.findViewById(R.id.small_text);
		LinearLayout buttonLayout = (LinearLayout) view.findViewById(R.id.button_layout);
		Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
		Button loginBtn = (Button) view.findViewById(R.id.btn_login);
		Button confirmBtn = (Button) view.findViewById(R.id.btn_confirm);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		icon.setImageResource(R.drawable.red_warning_icon);
		buttonLayout.setVisibility(View.VISIBLE);
		confirmBtn.setVisibility(View.GONE);
		bigText.setText("网络加载失败");
		smallText.setText("请重试");
		loginBtn.setText("重试");
		// A local final dialog lets both listeners cancel this dialog and not the web dialog held
		// in the field.
		final Dialog dialog = new Dialog(this, R.style.dialog);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.cancel();
				loadingDialog.show();
				// The reply comes back through onEvent, which closes the spinner shown on the line
				// above.
				app.requestModel.getData(RequestAddress.CHECK_UPDATE, dataMap);
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.show();
	}

	@Click({ R.id.mention_layout, R.id.info_layout, R.id.about_layout, R.id.agreement_layout,
			R.id.quit_account_btn, R.id.left_img, R.id.clean_layout })
	public void viewClicked(View view) {
		switch (view.getId()) {
		case R.id.mention_layout:
			// Set before leaving the screen, so a later successful reply is ignored by onEvent.
			requestIndex = 1;
			intent = new Intent(SettingActivity.this, MentionActivity_.class);
			goToNextActivity(intent);
			break;
		case R.id.info_layout:
			MobclickAgent.onEvent(SettingActivity.this, "mine_infochange");
			intent = new Intent(SettingActivity.this, UserInfoActivity_.class);
			goToNextActivity(intent);
			break;
		case R.id.about_layout:
			showDialog(RequestAddress.ABOUT_US, "关于我们");

			break;
		case R.id.agreement_layout:
			showDialog(RequestAddress.USER_AGREEMENT, "用户协议");
			break;

		case R.id.quit_account_btn:
			MobclickAgent.onEvent(SettingActivity.this, "mine_exit_account");
			showExitDialog();
			break;
		case R.id.left_img:

			finish();
			// The slide-out animation is applied after finish so it replaces the default exit
			// transition.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.clean_layout:
			
			break;

		default:
			break;
		}
	}
	/**
	 * Does nothing for a null or empty reply. Status 0 with a non-empty response is compared with
	 * the installed version. Status 1 shows an "already latest" notice. Any other status is
	 * ignored.
	 */
	public void checkVersion(JsonData map){
		if (map != null && map.length() != 0) {
			int status = ContainUtil.getContainedIntValue(map, "status");
			if (status == 0) {
				JsonData responseMap = map.optJson("response");
				if(responseMap != null && responseMap.length() > 0){
					final String url = ContainUtil.getContainedStringValue(responseMap, "url");
					String last_version = ContainUtil.getContainedStringValue(responseMap, "last_version");
					String upgrade_desc = ContainUtil.getContainedStringValue(responseMap, "upgrade_desc");
					ContainUtil.getContainedBooleanValue(responseMap, "is_force");
					
					// A plain string comparison, so any difference, older or newer, shows the
					// upgrade prompt; for example "12" against "13" prompts, while "12" against
					// "12" goes to the delete branch.
					if(!util.getVersionCode(SettingActivity.this).equals(last_version)){
						// 当前版本与服务器最新版本不同，下载更新
						AlertDialog.Builder alert = new AlertDialog.Builder(SettingActivity.this);
						alert.setTitle("软件升级").setMessage(upgrade_desc)
							.setPositiveButton("更新",  new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 启动service下载文件
									Intent updateIntent = new Intent(SettingActivity.this, UpdateService.class);
									// UpdateService receives the app-name string resource id and
									// the download url as extras.
									updateIntent.putExtra("titleId", R.string.app_name);
									updateIntent.putExtra("url", url);
									startService(updateIntent);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
						
						alert.create().show();
						
					}else{
						// When the versions match, an apk left in Global.downloadDir under the app
						// name plus ".apk" is deleted.
						File updateFile = new File(Global.downloadDir, getResources().getString(R.string.app_name)+".apk");
						if(updateFile.exists()){
							updateFile.delete();
						}
					}
				}
				
			} else if(status == 1) {
			
				AlertDialog.Builder alert = new AlertDialog.Builder(SettingActivity.this);
				alert.setTitle("版本提示")
					.setMessage("当前已是最新版本")
					.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
					
						
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				alert.create().show();
			}
		}
	}
	private void showExitDialog() {

		// The exit dialog needs a tap on one of its two buttons, because outside touches are
		// turned off below.
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View view = inflater.inflate(R.layout.dialog_confirm_layout, null);
		TextView title = (TextView) view.findViewById(R.id.big_text);
		TextView subtitle = (TextView) view.findViewById(R.id.small_text);
		Button cancel = (Button) view.findViewById(R.id.btn_cancel);
		Button confirm = (Button) view.findViewById(R.id.btn_login);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		confirm.setText("退出");
		cancel.setText("取消");
		title.setText("提示");
		subtitle.setText("是否要退出当前账号？");
		icon.setImageResource(R.drawable.red_warning_icon);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.cancel();
				// 清除actorid
				DB snappyDB;
				// When DBFactory.open throws, app.actor_id is not reset, because the reset comes
				// after the open; the login screen still opens either way.
				try {
					snappyDB = DBFactory.open(SettingActivity.this);
					app.actor_id = 0;
					// A stored 0 replaces the saved actor id, matching the in-memory reset just
					// above it.
					snappyDB.putInt("actor_id", 0);
					snappyDB.close();
				} catch (SnappydbException e) {
					e.printStackTrace();
				}
				
				Intent intent = new Intent(SettingActivity.this,
						LoginActivity_.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		dialog.show();
	}
}
