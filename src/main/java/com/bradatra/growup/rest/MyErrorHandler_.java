/*
 * Subclass that wires MyErrorHandler's application and context fields and moves showError onto the
 * main looper. This lets onRestClientExceptionThrown run on the request's thread while the toast
 * is still created on the UI thread.
 */
package com.bradatra.growup.rest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bradatra.growup.MyApplication_;

public final class MyErrorHandler_ extends MyErrorHandler {
	private Context context_;
	/**
	 * Bound to the main looper at construction, so posted runnables land on the UI thread whatever
	 * thread called showError.
	 */
	private Handler handler_ = new Handler(Looper.getMainLooper());

	private MyErrorHandler_(Context context) {
		context_ = context;
		init_();
	}

	public static MyErrorHandler_ getInstance_(Context context) {
		return new MyErrorHandler_(context);
	}

	private void init_() {
		app = MyApplication_.getInstance();
		context = context_;
	}

	public void rebind(Context context) {
		context_ = context;
		init_();
	}

	@Override
	public void showError(final String errorMessage) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Calling the superclass body here, rather than showError itself, avoids
				// re-posting the same runnable.
				MyErrorHandler_.super.showError(errorMessage);
			}
		};
		handler_.post(r);
	}

}
