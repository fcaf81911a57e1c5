/*
 * Shows and hides one loading dialog per context, built lazily and reused; each call does nothing
 * when the dialog is already in the wanted state.
 */
package com.bradatra.growup.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.bradatra.growup.R;

/**
 * 请求时显示的加载框, show()/close() 可重复调用
 */
public class LoadingDialog {

	private Context context;
	private Dialog dialog;

	public LoadingDialog(Context context) {
		this.context = context;
	}

	public void show() {
		// 界面已结束时不能再显示窗口
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		// Built on the first show and reused afterwards.
		if (dialog == null) {
			View view = View.inflate(context, R.layout.loading_dialog, null);
			dialog = new Dialog(context, R.style.dialog);
			dialog.setContentView(view);
			// The back key dismisses it, but a touch outside does not.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 没有显示时什么也不做
	 */
	public void close() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 窗口已随界面销毁
				e.printStackTrace();
			}
		}
	}
}
