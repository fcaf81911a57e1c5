/*
 * Wraps a Spring RestTemplate so that each server call becomes one method returning the raw
 * ResponseEntity. Setters store a root URL, an error handler and other settings in fields. Each
 * request method builds its URL by appending a fixed path to rootUrl. It then either fills a map
 * of URI template variables or wraps the caller's form map in an HttpEntity, and calls exchange. A
 * RestClientException is rethrown, or, once a handler is set, passed to that handler, and the
 * method returns null. For that reason setRootUrl and setRestErrorHandler should run before the
 * first request.
 */
package com.bradatra.growup.rest;

import java.util.HashMap;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * All request methods share one template, one root URL and one error handler, so configuring an
 * instance affects every call made through it afterwards.
 */
public final class MyRestClient_ implements MyRestClient {

	/**
	 * Created in the constructor with the JSON converter added; setRestTemplate can swap it out,
	 * and every request method reads this field at call time.
	 */
	private RestTemplate restTemplate;

	/**
	 * Name-to-value map filled by setCookie and read by getCookie; looking up a name never set
	 * returns null, and setting a name twice keeps only the latest value.
	 */
	private HashMap<String, String> availableCookies = new HashMap<String, String>();

	/**
	 * Same contract as availableCookies, for setHeader and getHeader.
	 */
	private HashMap<String, String> availableHeaders = new HashMap<String, String>();

	/**
	 * Starts empty, so until setRootUrl runs each request URL is just the appended path, for
	 * example "/zgl_v1/upload_avatar/" with no scheme or host.
	 */
	private String rootUrl = "";

	/**
	 * Holds whichever of setHttpBasicAuth, setAuthentication or setBearerAuth ran last; each call
	 * replaces the previous value.
	 */
	private HttpAuthentication authentication;

	/**
	 * When null, request failures are rethrown to the caller; when set, they are passed here
	 * instead and the request method returns null.
	 */
	private RestErrorHandler restErrorHandler;

	/**
	 * Starts from a default RestTemplate so the stock converters, including the form converter
	 * used for the MultiValueMap bodies below, are present.
	 */
	public MyRestClient_() {
		restTemplate = new RestTemplate();
		// Appended at the end of the converter list, so it is consulted after the default
		// converters when reading JSON responses into the Object type every request method asks
		// for.
		restTemplate.getMessageConverters().add(
				new MappingJackson2HttpMessageConverter());
	}

	public RestTemplate getRestTemplate() {
		return restTemplate;
	}

	/**
	 * Replaces the template wholesale, including the Jackson converter the constructor added; a
	 * replacement must carry its own converters for the responses and form bodies used here.
	 */
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public void setRootUrl(String rootUrl) {
		this.rootUrl = rootUrl;
	}

	/**
	 * Wraps the credentials in Spring's basic-auth object, which renders them as a Basic
	 * Authorization header value.
	 */
	public void setHttpBasicAuth(String username, String password) {
		this.authentication = new HttpBasicAuthentication(username, password);
	}

	public void setAuthentication(HttpAuthentication authentication) {
		this.authentication = authentication;
	}

	/**
	 * The anonymous implementation captures token when this method runs and returns "Bearer "
	 * followed by it, e.g. token "abc" gives "Bearer abc".
	 */
	public void setBearerAuth(String token) {
		this.authentication = new HttpAuthentication() {
			public String getHeaderValue() {
				return "Bearer " + token;
			}
		};
	}

	public String getCookie(String cookieName) {
		return availableCookies.get(cookieName);
	}

	public String getHeader(String headerName) {
		return availableHeaders.get(headerName);
	}

	public void setCookie(String cookieName, String value) {
		this.availableCookies.put(cookieName, value);
	}

	public void setHeader(String headerName, String value) {
		this.availableHeaders.put(headerName, value);
	}

	/**
	 * Passing null restores the rethrow behaviour described on restErrorHandler.
	 */
	public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
		this.restErrorHandler = restErrorHandler;
	}


	/**
	 * Sends a GET whose query string is filled from the five arguments. RestTemplate expands each
	 * {name} placeholder from urlVariables and URL-encodes the value; for instance actor_id "7",
	 * month "3" and type "1" produce ".../statistics_by_month/?actor_id=7&...&month=3&type=1".
	 */
	public ResponseEntity<Object> getStatisticDataByMonth(String actor_id, String access_token, String user_agent, String month, String type) {

		// Keys must match the placeholder names exactly; a placeholder without a key makes
		// expansion fail with an IllegalArgumentException, which the catch below does not
		// intercept because it is not a RestClientException.
		HashMap<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("access_token", access_token);
		urlVariables.put("month", month);
		urlVariables.put("actor_id", actor_id);
		urlVariables.put("type", type);
		urlVariables.put("user_agent", user_agent);

		// rootUrl is read at call time, so a later setRootUrl call affects subsequent requests
		// only.
		String url = rootUrl
				.concat("/zgl_v1/statistics_by_month/?actor_id={actor_id}&access_token={access_token}&user_agent={user_agent}&month={month}&type={type}");

		ResponseEntity<Object> _result = null;
		// A null request entity means the request carries no body and no extra headers; the
		// response body is decoded into an Object by whichever converter accepts its content type,
		// a Map or List for JSON via Jackson.
		try {
			_result = restTemplate.exchange(url, HttpMethod.GET, null, Object.class, urlVariables);
		} catch (RestClientException e) {
			// Besides transport errors, this also covers HTTP 4xx and 5xx responses, which the
			// template's default response error handler turns into RestClientException subclasses.
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		// Stays null when the handler absorbed a failure, so callers that set a handler must
		// null-check the result before reading its status or body.
		return _result;
	}

	public ResponseEntity<Object> getHeightQuestionData() {

		String url = rootUrl.concat("172.16.13.44:5000/getHeightQuestionData");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.GET, null, Object.class);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	/**
	 * Same pattern as getStatisticDataByMonth with three variables; the order of puts into the map
	 * has no effect since expansion is by name.
	 */
	public ResponseEntity<Object> getCalendarData(String actor_id, String access_token, String user_agent) {

		HashMap<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("access_token", access_token);
		urlVariables.put("actor_id", actor_id);
		urlVariables.put("user_agent", user_agent);

		String url = rootUrl
				.concat("/zgl_v1/history/?actor_id={actor_id}&access_token={access_token}&user_agent={user_agent}");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.GET, null, Object.class, urlVariables);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	/**
	 * The phone number fills a path segment rather than a query parameter; e.g. phone "5551234",
	 * version "2" and user agent "android" give
	 * "/zgl/api/v1/users/native/confirm_code/5551234?version=2&user_agent=android".
	 */
	public ResponseEntity<Object> getPhoneCode(String phone_number, String version, String user_agent) {

		HashMap<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("phone_number", phone_number);
		urlVariables.put("version", version);
		urlVariables.put("user_agent", user_agent);

		String url = rootUrl
				.concat("/zgl/api/v1/users/native/confirm_code/{phone_number}?version={version}&user_agent={user_agent}");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.GET, null, Object.class, urlVariables);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	/**
	 * Parameterless GET like getHeightQuestionData, with the same rootUrl precondition.
	 */
	public ResponseEntity<Object> getPredictData() {

		String url = rootUrl.concat("172.16.13.44:5000/getPredictData");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.GET, null, Object.class);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	/**
	 * Shares the path prefix that resetPassword and verifyCaptcha post to; this GET differs by
	 * method and by the version and user agent query variables.
	 */
	public ResponseEntity<Object> getCaptcha(String phone_number, String version, String user_agent) {

		HashMap<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("phone_number", phone_number);
		urlVariables.put("version", version);
		urlVariables.put("user_agent", user_agent);

		String url = rootUrl
				.concat("/zgl/api/v1/membership/resetpasswordbyphone/{phone_number}?version={version}&user_agent={user_agent}");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.GET, null, Object.class, urlVariables);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	/**
	 * Same path as getPhoneCode plus "/verify", with code added as a query variable, e.g. code
	 * "1234" yields ".../confirm_code/5551234/verify?code=1234&version=...".
	 */
	public ResponseEntity<Object> verifyPhoneCode(String phone_number, String code, String version, String user_agent) {

		HashMap<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("code", code);
		urlVariables.put("phone_number", phone_number);
		urlVariables.put("version", version);
		urlVariables.put("user_agent", user_agent);

		String url = rootUrl
				.concat("/zgl/api/v1/users/native/confirm_code/{phone_number}/verify?code={code}&version={version}&user_agent={user_agent}");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.GET, null, Object.class, urlVariables);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	/**
	 * report_id is added to the query string alongside the actor, token, version and user agent
	 * variables; all five must be non-missing keys for expansion to succeed.
	 */
	public ResponseEntity<Object> getMonthReport(String actor_id, String access_token, String report_id, String version, String user_agent) {

		HashMap<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("access_token", access_token);
		urlVariables.put("report_id", report_id);
		urlVariables.put("actor_id", actor_id);
		urlVariables.put("version", version);
		urlVariables.put("user_agent", user_agent);

		String url = rootUrl
				.concat("/zgl_v1/review_report/?actor_id={actor_id}&access_token={access_token}&report_id={report_id}&version={version}&user_agent={user_agent}");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.GET, null, Object.class, urlVariables);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	/**
	 * One of several GETs, with getPurchaseInfo, getTaskList, getQuestions, forecastAfterQuestion,
	 * getMineInfo, firstHeightPredict and getReportList, that send the same four query variables
	 * and differ only in path.
	 */
	public ResponseEntity<Object> getUserInfo(String actor_id, String access_token, String version, String user_agent) {

		HashMap<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("access_token", access_token);
		urlVariables.put("actor_id", actor_id);
		urlVariables.put("version", version);
		urlVariables.put("user_agent", user_agent);

		String url = rootUrl
				.concat("/zgl_v1/user_info_get/?actor_id={actor_id}&access_token={access_token}&version={version}&user_agent={user_agent}");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.GET, null, Object.class, urlVariables);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	/**
	 * Parameterless GET with the same rootUrl precondition as getHeightQuestionData.
	 */
	public ResponseEntity<Object> getHeightCompareData() {

		String url = rootUrl.concat("172.16.13.44:5000/getHeightCompareData");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.GET, null, Object.class);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	/**
	 * Same four variables as getUserInfo; only the path differs.
	 */
	public ResponseEntity<Object> getPurchaseInfo(String actor_id, String access_token, String version, String user_agent) {

		HashMap<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("access_token", access_token);
		urlVariables.put("actor_id", actor_id);
		urlVariables.put("version", version);
		urlVariables.put("user_agent", user_agent);

		String url = rootUrl
				.concat("/zgl_v1/purchase_info/?actor_id={actor_id}&access_token={access_token}&version={version}&user_agent={user_agent}");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.GET, null, Object.class, urlVariables);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	/**
	 * Takes no actor or token: device_type and current_version take their place in the query
	 * string alongside version and user_agent.
	 */
	public ResponseEntity<Object> getUpdateInfo(String device_type, String current_version, String version, String user_agent) {

		HashMap<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("current_version", current_version);
		urlVariables.put("device_type", device_type);
		urlVariables.put("version", version);
		urlVariables.put("user_agent", user_agent);

		String url = rootUrl
				.concat("/zgl_v1/upgrade/?device_type={device_type}&current_version={current_version}&version={version}&user_agent={user_agent}");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.GET, null, Object.class, urlVariables);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	/**
	 * Same four-variable query as getUserInfo, sent to the task list path.
	 */
	public ResponseEntity<Object> getTaskList(String actor_id, String access_token, String version, String user_agent) {

		HashMap<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("access_token", access_token);
		urlVariables.put("actor_id", actor_id);
		urlVariables.put("version", version);
		urlVariables.put("user_agent", user_agent);

		String url = rootUrl
				.concat("/zgl_v1/task_list/?actor_id={actor_id}&access_token={access_token}&version={version}&user_agent={user_agent}");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.GET, null, Object.class, urlVariables);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	/**
	 * Parameterless GET with the same rootUrl precondition as getHeightQuestionData.
	 */
	public ResponseEntity<Object> getHeighAnalysisData() {

		String url = rootUrl.concat("172.16.13.44:5000/getHeighAnalysisData");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.GET, null, Object.class);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	public ResponseEntity<Object> getQuestions(String actor_id, String access_token, String version, String user_agent) {

		HashMap<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("access_token", access_token);
		urlVariables.put("actor_id", actor_id);
		urlVariables.put("version", version);
		urlVariables.put("user_agent", user_agent);

		String url = rootUrl
				.concat("/zgl_v1/questionnaire/?actor_id={actor_id}&access_token={access_token}&version={version}&user_agent={user_agent}");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.GET, null, Object.class, urlVariables);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	/**
	 * The path nests a forecast segment under the one getQuestions uses; the variables are
	 * identical.
	 */
	public ResponseEntity<Object> forecastAfterQuestion(String actor_id, String access_token, String version, String user_agent) {

		HashMap<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("access_token", access_token);
		urlVariables.put("actor_id", actor_id);
		urlVariables.put("version", version);
		urlVariables.put("user_agent", user_agent);

		String url = rootUrl
				.concat("/zgl_v1/questionnaire/forecast/?actor_id={actor_id}&access_token={access_token}&version={version}&user_agent={user_agent}");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.GET, null, Object.class, urlVariables);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	public ResponseEntity<Object> getMineInfo(String actor_id, String access_token, String version, String user_agent) {

		HashMap<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("access_token", access_token);
		urlVariables.put("actor_id", actor_id);
		urlVariables.put("version", version);
		urlVariables.put("user_agent", user_agent);

		String url = rootUrl
				.concat("/zgl_v1/profile/?actor_id={actor_id}&access_token={access_token}&version={version}&user_agent={user_agent}");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.GET, null, Object.class, urlVariables);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	/**
	 * Three-variable query without version, like getCalendarData, getMyInfo and getMyMention.
	 */
	public ResponseEntity<Object> getMyStatisticData(String actor_id, String access_token, String user_agent) {

		HashMap<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("access_token", access_token);
		urlVariables.put("actor_id", actor_id);
		urlVariables.put("user_agent", user_agent);

		String url = rootUrl
				.concat("/zgl_v1/statistics/?actor_id={actor_id}&access_token={access_token}&user_agent={user_agent}");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.GET, null, Object.class, urlVariables);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	/**
	 * Same five variables and query order as getStatisticDataByMonth, sent to the statistics_all
	 * path instead.
	 */
	public ResponseEntity<Object> getStatisticDataByAll(String actor_id, String access_token, String user_agent, String month, String type) {

		HashMap<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("access_token", access_token);
		urlVariables.put("month", month);
		urlVariables.put("actor_id", actor_id);
		urlVariables.put("type", type);
		urlVariables.put("user_agent", user_agent);

		String url = rootUrl
				.concat("/zgl_v1/statistics_all/?actor_id={actor_id}&access_token={access_token}&user_agent={user_agent}&month={month}&type={type}");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.GET, null, Object.class, urlVariables);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	public ResponseEntity<Object> firstHeightPredict(String actor_id, String access_token, String version, String user_agent) {

		HashMap<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("access_token", access_token);
		urlVariables.put("actor_id", actor_id);
		urlVariables.put("version", version);
		urlVariables.put("user_agent", user_agent);

		String url = rootUrl
				.concat("/zgl_v1/first_forecast/?actor_id={actor_id}&access_token={access_token}&version={version}&user_agent={user_agent}");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.GET, null, Object.class, urlVariables);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	public ResponseEntity<Object> getReportList(String actor_id, String access_token, String version, String user_agent) {

		HashMap<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("access_token", access_token);
		urlVariables.put("actor_id", actor_id);
		urlVariables.put("version", version);
		urlVariables.put("user_agent", user_agent);

		String url = rootUrl
				.concat("/zgl_v1/report_list/?actor_id={actor_id}&access_token={access_token}&version={version}&user_agent={user_agent}");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.GET, null, Object.class, urlVariables);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	public ResponseEntity<Object> getMyInfo(String actor_id, String access_token, String user_agent) {

		HashMap<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("access_token", access_token);
		urlVariables.put("actor_id", actor_id);
		urlVariables.put("user_agent", user_agent);

		String url = rootUrl
				.concat("/zgl_v1/profile_info/?actor_id={actor_id}&access_token={access_token}&user_agent={user_agent}");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.GET, null, Object.class, urlVariables);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	public ResponseEntity<Object> getMyMention(String actor_id, String access_token, String user_agent) {

		HashMap<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("access_token", access_token);
		urlVariables.put("actor_id", actor_id);
		urlVariables.put("user_agent", user_agent);

		String url = rootUrl
				.concat("/zgl_v1/favourate_info/?actor_id={actor_id}&access_token={access_token}&user_agent={user_agent}");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.GET, null, Object.class, urlVariables);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	/**
	 * Parameterless GET whose fixed text names a different host from the other parameterless
	 * methods; the same rootUrl precondition applies.
	 */
	public ResponseEntity<Object> getMineData() {

		String url = rootUrl.concat("172.16.22.108:5000/getMineData");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.GET, null, Object.class);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	/**
	 * task_date is passed through as an opaque string, so any formatting the server expects must
	 * already be applied by the caller.
	 */
	public ResponseEntity<Object> getHistoryTaskData(String actor_id, String access_token, String user_agent, String task_date) {

		HashMap<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("access_token", access_token);
		urlVariables.put("task_date", task_date);
		urlVariables.put("actor_id", actor_id);
		urlVariables.put("user_agent", user_agent);

		String url = rootUrl
				.concat("/zgl_v1/history_task/?actor_id={actor_id}&access_token={access_token}&user_agent={user_agent}&task_date={task_date}");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.GET, null, Object.class, urlVariables);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	/**
	 * POSTs the caller's map as the request body, written by the template's form converter: as
	 * URL-encoded form data when every value is a string, and as multipart when any value is a
	 * resource or other non-string part.
	 */
	public ResponseEntity<Object> uploadAvatar(MultiValueMap<String, Object> map) {

		// The entity carries no headers of its own, so the content type is left for the chosen
		// converter to set.
		HttpEntity<MultiValueMap<String, Object>> _httpEntity = new HttpEntity<MultiValueMap<String, Object>>(map);

		String url = rootUrl.concat("/zgl_v1/upload_avatar/");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, Object.class);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	/**
	 * Same POST pattern as uploadAvatar; only the path differs.
	 */
	public ResponseEntity<Object> updateMyMention(MultiValueMap<String, Object> map) {

		HttpEntity<MultiValueMap<String, Object>> _httpEntity = new HttpEntity<MultiValueMap<String, Object>>(map);

		String url = rootUrl.concat("/zgl_v1/update_favourate/");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, Object.class);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	/**
	 * Posts to the same token path as nativeLogin; the two differ only in what the caller puts in
	 * valueMap.
	 */
	public ResponseEntity<Object> refreshToken(MultiValueMap<String, Object> valueMap) {

		HttpEntity<MultiValueMap<String, Object>> _httpEntity = new HttpEntity<MultiValueMap<String, Object>>(valueMap);

		String url = rootUrl.concat("/zgl/api/v1/oauth2/access_token");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, Object.class);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	/**
	 * Combines both request styles: phone_number is expanded into the path from urlVariables while
	 * valueMap becomes the form body.
	 */
	public ResponseEntity<Object> resetPassword(String phone_number, MultiValueMap<String, Object> valueMap) {

		HttpEntity<MultiValueMap<String, Object>> _httpEntity = new HttpEntity<MultiValueMap<String, Object>>(valueMap);

		HashMap<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("phone_number", phone_number);

		String url = rootUrl.concat("/zgl/api/v1/membership/resetpasswordbyphone/{phone_number}");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, Object.class, urlVariables);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	/**
	 * Same as resetPassword, with a trailing verify segment on the expanded path.
	 */
	public ResponseEntity<Object> verifyCaptcha(String phone_number, MultiValueMap<String, Object> valueMap) {

		HttpEntity<MultiValueMap<String, Object>> _httpEntity = new HttpEntity<MultiValueMap<String, Object>>(valueMap);

		HashMap<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("phone_number", phone_number);

		String url = rootUrl.concat("/zgl/api/v1/membership/resetpasswordbyphone/{phone_number}/verify");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, Object.class, urlVariables);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	public ResponseEntity<Object> completeInfo(MultiValueMap<String, Object> valueMap) {

		HttpEntity<MultiValueMap<String, Object>> _httpEntity = new HttpEntity<MultiValueMap<String, Object>>(valueMap);

		String url = rootUrl.concat("/zgl_v1/improve_user_info/");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, Object.class);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	public ResponseEntity<Object> commitQuestionnair(MultiValueMap<String, Object> map) {

		HttpEntity<MultiValueMap<String, Object>> _httpEntity = new HttpEntity<MultiValueMap<String, Object>>(map);

		String url = rootUrl.concat("/zgl_v1/questionnaire/commit/");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, Object.class);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	public ResponseEntity<Object> addFeedback(MultiValueMap<String, Object> map) {

		HttpEntity<MultiValueMap<String, Object>> _httpEntity = new HttpEntity<MultiValueMap<String, Object>>(map);

		String url = rootUrl.concat("/zgl_v1/add_feedback/");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, Object.class);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	public ResponseEntity<Object> nativeLogin(MultiValueMap<String, Object> valueMap) {

		HttpEntity<MultiValueMap<String, Object>> _httpEntity = new HttpEntity<MultiValueMap<String, Object>>(valueMap);

		String url = rootUrl.concat("/zgl/api/v1/oauth2/access_token");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, Object.class);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	/**
	 * Sends the caller's map as a form body; as everywhere else, null comes back if the error
	 * handler absorbed a failure.
	 */
	public ResponseEntity<Object> updateMyInfo(MultiValueMap<String, Object> map) {

		HttpEntity<MultiValueMap<String, Object>> _httpEntity = new HttpEntity<MultiValueMap<String, Object>>(map);

		String url = rootUrl.concat("/zgl_v1/profile_info_update/");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, Object.class);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	public ResponseEntity<Object> nativeRegist(MultiValueMap<String, Object> valueMap) {

		HttpEntity<MultiValueMap<String, Object>> _httpEntity = new HttpEntity<MultiValueMap<String, Object>>(valueMap);

		String url = rootUrl.concat("/zgl/api/v1/users/native/register1");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, Object.class);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	public ResponseEntity<Object> commitTask(MultiValueMap<String, Object> map) {

		HttpEntity<MultiValueMap<String, Object>> _httpEntity = new HttpEntity<MultiValueMap<String, Object>>(map);

		String url = rootUrl.concat("/zgl_v1/submit_task/");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, Object.class);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	public ResponseEntity<Object> pushUpdate(MultiValueMap<String, Object> map) {

		HttpEntity<MultiValueMap<String, Object>> _httpEntity = new HttpEntity<MultiValueMap<String, Object>>(map);

		String url = rootUrl.concat("/zgl_v1/push_update/");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.POST, _httpEntity, Object.class);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

	/**
	 * Uses PUT where the other body-carrying methods use POST; the body is still the caller's map
	 * wrapped in an HttpEntity and written by the form converter.
	 */
	public ResponseEntity<Object> sendCrashLog(MultiValueMap<String, Object> map) {

		HttpEntity<MultiValueMap<String, Object>> _httpEntity = new HttpEntity<MultiValueMap<String, Object>>(map);

		String url = rootUrl.concat("/zgl_v1/upload_crash_log/");

		ResponseEntity<Object> _result = null;
		try {
			_result = restTemplate.exchange(url, HttpMethod.PUT, _httpEntity, Object.class);
		} catch (RestClientException e) {
			if (restErrorHandler == null) {
				throw e;
			} else {
				restErrorHandler.onRestClientExceptionThrown(e);
			}
		}

		return _result;
	}

}
