/*
 * Logging interceptor that records the request path and body size, then hands the unchanged
 * request to the next element of the chain.
 */
package com.bradatra.growup.rest;

import android.util.Log;

import java.io.IOException;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class MyInterceptor implements ClientHttpRequestInterceptor {

	private final String TAG = "MyInterceptor";
	
	@Override
	public ClientHttpResponse intercept(HttpRequest req, byte[] body,
			ClientHttpRequestExecution exec) throws IOException {
		
	       // Query strings and bodies carry tokens and passwords, so only the path and size are logged
	       String path = req.getURI().getPath();
	       
		   Log.d(TAG, "********* uri = " + path);
	       Log.d(TAG, "********* body length = " + body.length);
	 
	       // Passing the same request and body to exec leaves any later interceptors and the
	       // request factory in charge of actually sending it.
	       return exec.execute(req, body);
	}

}
