/*
 * Supplies the headers that HttpBasicAuthenticatorInterceptor adds to each request.
 */
package com.bradatra.growup.rest;

import org.springframework.http.HttpHeaders;

public interface IHttpRequestCommHeaders {
	public HttpHeaders getCommHeaders();
}
