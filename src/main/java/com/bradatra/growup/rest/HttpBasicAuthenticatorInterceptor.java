/*
 * Intercepts each request of the RestTemplate it is registered on, logs the path and body size,
 * then rebuilds the request through the HttpComponents factory and executes it directly. The
 * rebuilt request gets the original headers plus the common device headers. The execution chain
 * passed in is not used, so the response comes straight from the factory-made request.
 */
package com.bradatra.growup.rest;

import android.util.Log;

import java.io.IOException;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.util.FileCopyUtils;

public class HttpBasicAuthenticatorInterceptor implements
		ClientHttpRequestInterceptor {

	private static final String TAG = "HttpBasicAuthenticatorInterceptor";
	/**
	 * This is the same factory instance the RestTemplate is given in MyRestClientImplement, so the
	 * connect and read timeouts set there also apply to the rebuilt request.
	 */
	private HttpComponentsClientHttpRequestFactory factory;
	private IHttpRequestCommHeaders iHttpRequestCommHeaders;

	public HttpBasicAuthenticatorInterceptor(
			HttpComponentsClientHttpRequestFactory factory,
			IHttpRequestCommHeaders iHttpRequestCommHeaders) {
		this.factory = factory;
		this.iHttpRequestCommHeaders = iHttpRequestCommHeaders;
	}

	@Override
	public ClientHttpResponse intercept(HttpRequest req, byte[] body,
			ClientHttpRequestExecution exec) throws IOException {

		// Query strings and bodies carry tokens and passwords, so only the path and size are logged
		String path = req.getURI().getPath();

		Log.d(TAG, "********* uri = " + path);
		Log.d(TAG, "********* body length = " + body.length);

		ClientHttpRequest newRequest = factory.createRequest(req.getURI(),
				req.getMethod());

		newRequest.getHeaders().putAll(req.getHeaders());
		// Added after the original headers, and putAll replaces the whole value list for each key,
		// so a common header with the same name overrides the caller's value.
		newRequest.getHeaders().putAll(
				iHttpRequestCommHeaders.getCommHeaders());
		// An empty array means there is no body, as for the GET calls, so getBody() is never
		// called for them.
		if (body.length > 0)
			FileCopyUtils.copy(body, newRequest.getBody());
		return newRequest.execute();
	}

}
