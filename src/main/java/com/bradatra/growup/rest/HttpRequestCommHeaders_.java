/*
 * Subclass that builds HttpRequestCommHeaders and fills its application field from MyApplication_.
 * Each getInstance_ call returns a new object, unlike the singleton client holder, and rebind
 * re-runs the same field setup.
 */
package com.bradatra.growup.rest;

import android.content.Context;

import com.bradatra.growup.MyApplication_;

public final class HttpRequestCommHeaders_ extends HttpRequestCommHeaders {
	private Context context_;

	private HttpRequestCommHeaders_(Context context) {
		context_ = context;
		init_();
	}

	public static HttpRequestCommHeaders_ getInstance_(Context context) {
		return new HttpRequestCommHeaders_(context);
	}

	private void init_() {
		application = MyApplication_.getInstance();
	}

	public void rebind(Context context) {
		context_ = context;
		init_();
	}

}
