/*
 * Reads the installed package's versionName, returning an empty string when it is null or the
 * lookup fails; TabHostActivity compares it with the server's last_version.
 */
package com.bradatra.growup.crashhandler;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 版本信息
 */
public class util {

	/**
	 * 应用的 versionName (与服务器返回的 last_version 比较); 取不到时为空串
	 */
	public static String getVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
