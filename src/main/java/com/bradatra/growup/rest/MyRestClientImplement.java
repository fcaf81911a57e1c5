/*
 * Singleton holder that configures the generated REST client once, after injection. It installs
 * the error handler, then builds a RestTemplate whose single interceptor re-sends each request
 * with the common device headers. That interceptor uses an HttpComponents factory with a 5 s
 * connect timeout and a 30 s read timeout. Callers reach the endpoints through the public
 * myRestClient field.
 */
package com.bradatra.growup.rest;

import android.content.Context;

import com.bradatra.growup.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.rest.spring.annotations.RestService;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

@EBean(scope = EBean.Scope.Singleton)
public class MyRestClientImplement {
	@RootContext
	Context context;
	@RestService
	public MyRestClient myRestClient;
	@Bean
	MyErrorHandler myErrorHandler;
	@Bean
	HttpRequestCommHeaders commonHeader;
	@App
	public MyApplication app;
	
	private String host_lmyr = "http://api-demo.example";
	
	private String host_zgl = "http://172.16.12.12:8888";

	public String getHost_lmyr() {
		return host_lmyr;
	}

	public String getHost_zgl() {
		return host_zgl;
	}

	@AfterInject
	void afterInject() {
		// The handler is held by the client rather than by the template, so it stays in effect
		// after setRestTemplate below replaces the template.
		myRestClient.setRestErrorHandler(myErrorHandler);

		HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory();
		factory.setConnectTimeout(5 * 1000);
		factory.setReadTimeout(30 * 1000);

		List<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>();
		interceptors.add(new HttpBasicAuthenticatorInterceptor(factory,
				commonHeader));

		// Passing true asks RestTemplate to register its default message converters.
		RestTemplate restTemplate = new RestTemplate(true);
		restTemplate.setInterceptors(interceptors);
		// The interceptor was handed this same factory, so both build requests with the timeouts
		// above.
		restTemplate.setRequestFactory(factory);

		myRestClient.setRestTemplate(restTemplate);
	}
}
