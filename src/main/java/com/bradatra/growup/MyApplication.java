/*
 * Holds process-wide state for every screen: public login and child fields, the EventBus that
 * BaseActivity subscribes foreground screens to, and the injected RequestModel. onCreate fixes the
 * download directory, version and user-agent strings before any screen starts. It then registers
 * the network-state receiver and initializes JPush.
 */
package com.bradatra.growup;

import android.app.Application;
import android.os.Build;

import java.io.File;

import com.bradatra.growup.config.Global;
import com.bradatra.growup.crashhandler.util;
import com.bradatra.growup.rest.RequestModel;
import com.bradatra.growup.utils.ImageProvider;
import com.bradatra.growup.utils.netstate.TANetworkStateReceiver;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;

import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;

/**
 * 全局状态: 登录信息、孩子信息、请求模型和事件总线
 */
@EApplication
public class MyApplication extends Application {

	/**
	 * 服务器地址: 系统属性 growup.host, 默认指向本机
	 */
	public static String common_host = System.getProperty("growup.host", "http://127.0.0.1:8765");
	/**
	 * Copied once when the class loads, so later assignments to common_host do not change it.
	 */
	public static String host_zgl = common_host;

	// 请求结果经由此总线送到各界面的 onEvent
	public EventBus eventBus = new EventBus();
	@Bean
	public RequestModel requestModel;
	public ImageProvider imageProvider;

	public int actor_id;
	public int actor_type;
	public String access_token = "";
	public String phone_number = "";
	public String version;
	public String user_agent;
	public String child_sex = "";
	public String child_birthday = "";
	public double child_age;

	@Override
	public void onCreate() {
		super.onCreate();
		imageProvider = new ImageProvider(this);
		// 安装包下载目录: 放在 files 目录下, UpdateService 存入与设置/登录页删除的是同一处
		Global.downloadDir = new File(getFilesDir(), "app/download").getPath() + File.separator;
		// The installed versionName, or an empty string when the package lookup fails.
		version = util.getVersionCode(this);
		// Gives a string of the form "Android <release>; <model>".
		user_agent = "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL;
		TANetworkStateReceiver.registerNetworkStateReceiver(this);
		JPushInterface.init(this);
	}
}
