/*
 * Shows one web page whose title and address arrive as intent extras; links open inside the same
 * WebView, and the back key walks the page history before closing the screen.
 */
package com.bradatra.growup.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bradatra.growup.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

/**
 * 网页界面(用户协议等): 标题和地址由启动者传入
 */
@EActivity(R.layout.activity_web_view)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class WebViewActivity extends BaseActivity {

	@Extra
	String url;
	@Extra
	String title;

	@ViewById
	TextView header_title;
	@ViewById
	WebView web_view;

	@Override
	public void initView() {
		// A null title shows as empty text, and a null url leaves the page blank.
		header_title.setText(title == null ? "" : title);
		web_view.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本界面打开
		web_view.setWebViewClient(new WebViewClient());
		if (url != null) {
			web_view.loadUrl(url);
		}
	}

	@Click(R.id.left_img)
	public void backClicked(View view) {
		finish();
		// Slides out to the right, the reverse of the left slide used by goToNextActivity.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only when there is no history left does the key reach the default handler and finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && web_view != null && web_view.canGoBack()) {
			web_view.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
