/*
 * Builds a new set of device headers on each call, which HttpBasicAuthenticatorInterceptor merges
 * into every outgoing request.
 */
package com.bradatra.growup.rest;

import android.os.Build;

import com.bradatra.growup.MyApplication;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.springframework.http.HttpHeaders;

@EBean
public class HttpRequestCommHeaders implements IHttpRequestCommHeaders {

	@App
	MyApplication application;
	
	@Override
	public HttpHeaders getCommHeaders() {
		HttpHeaders headers = new HttpHeaders();
		// User-Agent is set to the device model alone, not to a product/version string.
		headers.add("User-Agent", Build.MODEL);
		headers.add("Osversion", Build.VERSION.RELEASE);
		headers.add("Platform", "Android");
		return headers;
	}

}
