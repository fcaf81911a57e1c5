/*
 * Holds the single MyRestClientImplement_ for the process. The first getInstance_ call builds it
 * on the application context, assigns every injected field and runs afterInject, and later calls
 * return that same object.
 */
package com.bradatra.growup.rest;

import android.content.Context;

import com.bradatra.growup.MyApplication_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyRestClientImplement_ extends MyRestClientImplement {
	private static MyRestClientImplement_ instance_;

	private Context context_;

	private MyRestClientImplement_(Context context) {
		context_ = context;
	}

	public static MyRestClientImplement_ getInstance_(Context context) {
		if (instance_ == null) {
			// The current notifier is cleared during construction and restored afterwards, so
			// building this bean does not register with whatever view notifier the caller has
			// active.
			OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
					.replaceNotifier(null);
			instance_ = new MyRestClientImplement_(context.getApplicationContext());
			instance_.init_();
			OnViewChangedNotifier.replaceNotifier(previousNotifier);
		}
		return instance_;
	}

	private void init_() {
		app = MyApplication_.getInstance();
		myRestClient = new MyRestClient_();
		context = context_;
		commonHeader = HttpRequestCommHeaders_.getInstance_(context_);
		myErrorHandler = MyErrorHandler_.getInstance_(context_);
		// Runs last because afterInject reads myRestClient, myErrorHandler and commonHeader, which
		// must already be assigned.
		afterInject();
	}

}
