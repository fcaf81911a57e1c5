/*
 * Receives REST client exceptions, logs them, shows a toast for timeouts and posts the exception
 * on the application's event bus so other components can react.
 */
package com.bradatra.growup.rest;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.bradatra.growup.MyApplication;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;

@EBean
public class MyErrorHandler implements RestErrorHandler {
	@RootContext
	Context context;
	@App
	public MyApplication app;

	@Override
	public void onRestClientExceptionThrown(NestedRuntimeException e) {
		Log.d("MyErrorHandler", e.toString());
		showError(e.getMessage());
        app.eventBus.post(e);
	}

	@UiThread
	void showError(String errorMessage) {
		// Only messages containing "timed out" get a toast, and all other errors are just logged.
		// The message must be non-null, since indexOf is called on it directly.
		if (errorMessage.indexOf("timed out") != -1) {
			Toast.makeText(context, "网络不给力，连接超时", Toast.LENGTH_SHORT).show();
		}
		Log.e("erroe", errorMessage);
	}

}
