/*
 * onStartCommand checks the url, names the target file and hands the transfer to one worker
 * thread; download streams into a ".tmp" sibling and renames it only after the whole body arrived.
 * The volatile downloading flag, set on the main thread and cleared by the worker, makes starts
 * during a download be ignored. Toasts go to the main looper through handler, and the worker stops
 * the service when done.
 */
package com.bradatra.growup.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bradatra.growup.config.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载新版本安装包: 启动时带 "titleId"(应用名的字符串 id) 和 "url",
 * 文件存为 Global.downloadDir 下的 "<应用名>.apk", 下载结束后服务自行停止.
 */
public class UpdateService extends Service {

	private static final String TAG = "UpdateService";

	private volatile boolean downloading = false;
	private Handler handler;

	/**
	 * 下载目录: Global.downloadDir 为绝对路径时直接使用, 否则放在应用的 files 目录下
	 */
	public static File getDownloadDir(Context context) {
		File dir = new File(Global.downloadDir);
		if (!dir.isAbsolute()) {
			// MyApplication stores an absolute path, so that path is used as is.
			dir = new File(context.getFilesDir(), Global.downloadDir);
		}
		return dir;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (downloading) {
			// 正在下载, 忽略重复的请求
			return START_NOT_STICKY;
		}
		// A null intent is treated like a missing url.
		String url = intent == null ? null : intent.getStringExtra("url");
		if (TextUtils.isEmpty(url)) {
			Log.w(TAG, "no url");
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		int titleId = intent.getIntExtra("titleId", 0);
		// titleId 0 means no id was given; the application label is used instead.
		String appName = titleId != 0 ? getString(titleId)
				: getApplicationInfo().loadLabel(getPackageManager()).toString();
		final File target = new File(getDownloadDir(this), appName + ".apk");
		final String downloadUrl = url;

		// Set before the thread starts, so a start arriving in between is ignored.
		downloading = true;
		showToast("开始下载" + appName);
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = download(downloadUrl, target);
				showToast(ok ? "下载完成" : "下载失败");
				downloading = false;
				// stopSelf without an id stops the service even if other starts came in, which
				// were ignored anyway.
				stopSelf();
			}
		}, TAG).start();
		return START_NOT_STICKY;
	}

	/**
	 * 先写到临时文件, 完整下载后再改名, 失败时不留下半个文件
	 */
	private boolean download(String url, File target) {
		File dir = target.getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			Log.e(TAG, "cannot create " + dir);
			return false;
		}
		File temp = new File(target.getPath() + ".tmp");
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// 10 s to connect and 30 s per read before a timeout, an IOException, ends the
			// download.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "download " + url + " failed: HTTP " + code);
				return false;
			}
			in = connection.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			// Closed and nulled before renaming so the file is complete on disk and finally does
			// not close it again.
			out.close();
			out = null;
			// Removed first because File.renameTo does not promise to replace an existing file.
			if (target.exists()) {
				target.delete();
			}
			if (!temp.renameTo(target)) {
				Log.e(TAG, "cannot rename to " + target);
				return false;
			}
			Log.d(TAG, "downloaded " + url + " to " + target);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "download " + url + " failed", e);
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			if (connection != null) {
				connection.disconnect();
			}
			// After a successful rename the temp file is gone; on any failure this removes the
			// partial download.
			if (temp.exists()) {
				temp.delete();
			}
		}
	}

	/**
	 * Close errors are ignored so they cannot change the reported result.
	 */
	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	private void showToast(final String text) {
		// Toast needs a looper thread, so the worker posts to the main one.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
