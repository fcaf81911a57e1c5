/*
 * Sends HTTP requests through the cube request library and turns every outcome into an event
 * posted on the application's event bus, so screens subscribe to results instead of receiving
 * return values. Each public method builds a fresh request and, except getDataByCache, adds
 * identity values from the application object to the caller's parameter map. Plain GET, POST and
 * upload requests share requestHandler, and cacheable GETs share cacheRequestHandler. Both
 * handlers show toasts through the injected context and post through app, so both fields must be
 * set before the first result arrives.
 */
package com.bradatra.growup.rest;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.bradatra.growup.MyApplication;
import com.bradatra.growup.utils.CommonConstants;
import com.bradatra.growup.utils.netstate.TANetWorkUtil;

import in.srain.cube.concurrent.SimpleExecutor;
import in.srain.cube.request.CacheAbleRequest;
import in.srain.cube.request.CacheAbleRequestJsonHandler;
import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestHandler;
import in.srain.cube.request.SimpleRequest;
import in.srain.cube.util.CLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

// 网络请求服务
@EBean(scope = EBean.Scope.Singleton)
public class RequestModel {
	/**
	 * Supplies actor_id, access_token, user_agent and version, which the request methods copy into
	 * parameters, and the eventBus that every result is posted to.
	 */
	@App
	MyApplication app;

	@RootContext
	Context context;

	// 请求结果的处理器
	RequestHandler<JsonData> requestHandler = new RequestHandler<JsonData>() {

		@Override
		public JsonData processOriginData(JsonData value) {
			// Returns the parsed JSON unchanged, so subscribers receive the same JsonData the
			// library built.
			return value;
		}

		@Override
		public void onRequestFail(FailData failData) {
			CLog.d("demo-request", "onRequestFail:error type = %s",
					failData.getErrorType());
			// This check runs apart from the error type, so with no network the user can see two
			// toasts in a row: this one and the one chosen below.
			if (!TANetWorkUtil.isNetworkAvailable(context))
				Toast.makeText(context, "没有连接到网络", Toast.LENGTH_LONG).show();
			// Code 2 gets its own message, and codes 0, 1, 3 and 100 share the server-error
			// message; any other code shows no type toast but is still posted below.
			if (failData.getErrorType() == 2) {// 网络请求失败
				Toast.makeText(context, "网络请求失败", Toast.LENGTH_LONG).show();
			} else if (failData.getErrorType() == 3
					|| failData.getErrorType() == 0
					|| failData.getErrorType() == 1
					|| failData.getErrorType() == 100) {// 服务器内部错误
				Toast.makeText(context, "服务器内部错误", Toast.LENGTH_LONG).show();
			}
			// Failures go to the same bus as successes, so a subscriber must tell FailData from
			// JsonData by its type.
			app.eventBus.post(failData);
		}

		@Override
		public void onRequestFinish(JsonData value) {
			CLog.d("demo-request", "onRequestFinish: %s", value.toString());
			// Posting is the only way a result reaches callers; none of the request methods
			// returns it.
			app.eventBus.post(value);
		}

	};

	/**
	 * Posts whatever result arrives without its result type or out-of-date flag, so subscribers
	 * cannot tell a cached answer from a fresh one by the event alone.
	 */
	CacheAbleRequestJsonHandler cacheRequestHandler = new CacheAbleRequestJsonHandler() {
		@Override
		public void onCacheAbleRequestFinish(JsonData jsonData,
				CacheAbleRequest.ResultType resultType, boolean outOfDate) {
			CLog.d("demo-request",
					"onCacheAbleRequestFinish: result type: %s, out of date: %s",
					resultType, outOfDate);
			CLog.d("demo-request", "onRequestFinish: %s", jsonData.toString());

			// The warning appears even while a cached result is being delivered, since only
			// connectivity is checked.
			if (!TANetWorkUtil.isNetworkAvailable(context))
				Toast.makeText(context, "没有连接到网络", Toast.LENGTH_LONG).show();
			app.eventBus.post(jsonData);
		}
	};

	public RequestModel() {
		Log.d("dure", "request model constructor");
	}

	/**
	 * 上传文件
	 * 
	 * @param url
	 *            上传网址
	 * @param file
	 *            文件路径
	 */
	public void fileUpload(String url, File file) {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// An empty map means the upload carries only the identity fields added by the
		// three-argument overload.
		this.fileUpload(url, dataMap, file);
	}

	/**
	 * 上传文件,自带参数
	 * 
	 * @param url
	 *            上传地址
	 * @param dataMap
	 *            参数
	 * @param file
	 *            文件路径
	 */
	public void fileUpload(String url, Map<String, Object> dataMap, File file) {
		final SimpleRequest<JsonData> request = new SimpleRequest<JsonData>();
		request.setRequestHandler(requestHandler);
		// The caller's map is changed in place: these puts overwrite entries with the same keys,
		// and the added keys remain in the map after the call.
		dataMap.put("actor_id", app.actor_id);
		dataMap.put("client_id", CommonConstants.client_id);
		dataMap.put("client_secret", CommonConstants.client_secret);
		dataMap.put("app_key", CommonConstants.app_key);
		dataMap.put("version", app.version);
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(url);
		requestData.addPostData(dataMap);
		// The file is always sent under the form field name avatar.
		requestData.addFile("avatar", file);

		// requestSync blocks, so it runs on the library's executor thread rather than the
		// caller's; the logs below can therefore run before the upload has finished.
		SimpleExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				JsonData jsonData = request.requestSync();
				CLog.d("demo-request", "requestSync: %s", jsonData);
			}
		});
		Log.d("request_address",
				"#####url = " + requestData.getRequestUrl());
		Log.d("request_data",
				"&&&&&&&post data = " + request.getRequestData().toString());
	}

	/**
	 * 使用 GET 方法请求数据
	 * 
	 * @param url
	 *            请求地址
	 */
	public void getData(String url) {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		this.getData(url, dataMap);
	}

	/**
	 * 使用 GET 方法请求数据,自带参数
	 * 
	 * @param url
	 *            请求地址
	 * @param dataMap
	 *            请求参数
	 */
	public void getData(String url, Map<String, Object> dataMap) {
		final SimpleRequest<JsonData> request = new SimpleRequest<JsonData>();
		request.setRequestHandler(requestHandler);
		// As with uploads, these puts land in the caller's map and replace same-named keys; GET
		// requests carry access_token and user_agent in place of the client fields used for
		// uploads.
		dataMap.put("actor_id", app.actor_id);
		dataMap.put("access_token", app.access_token);
		dataMap.put("user_agent", app.user_agent);
		dataMap.put("version", app.version);
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(url);
		requestData.addQueryData(dataMap);
		// send returns without waiting; the result arrives later through requestHandler and the
		// event bus.
		request.send();
		Log.d("request_address",
				"#####url = " + requestData.getRequestUrl());
	}

	/**
	 * 使用 POST 方法请求数据,自带参数
	 * 
	 * @param url
	 *            请求地址
	 * @param dataMap
	 *            请求参数
	 */
	public void postData(String url, Map<String, Object> dataMap) {
		// Only version is added here, so any identity or token fields must already be in the
		// caller's map.
		dataMap.put("version", app.version);
		final SimpleRequest<JsonData> request = new SimpleRequest<JsonData>();
		request.setRequestHandler(requestHandler);
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(url);
		requestData.addPostData(dataMap);
		request.send();
		Log.d("request_address",
				"#####url = " + requestData.getRequestUrl());
		Log.d("request_data",
				"&&&&&&&post data = " + request.getRequestData().toString());
	}

	/**
	 * 使用 GET 方法请求数据,同时开启缓存功能
	 * 
	 * @param url
	 *            请求地址
	 * @param cachekey
	 *            缓存键值
	 */
	public void getDataWithCache(String url, String cachekey) {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// Both shorter overloads pass false for usecache, so cache expiry stays in effect for
		// them.
		this.getDataWithCache(url,dataMap, cachekey, false);
	}
	public void getDataWithCache(String url,Map<String, Object> dataMap, String cachekey) {
		this.getDataWithCache(url,dataMap, cachekey, false);
	}
	/**
	 * 使用 GET 方法请求数据,同时开启缓存功能,自带参数
	 * 
	 * @param url
	 *            请求地址
	 * @param dataMap
	 *            请求参数
	 * @param cachekey
	 *            缓存键值
	 * @param usecache
	 *            是否无论缓存是否过期都使用缓存
	 */
	public void getDataWithCache(String url, Map<String, Object> dataMap,
			String cachekey, Boolean usecache) {
		CacheAbleRequest<JsonData> request = new CacheAbleRequest<JsonData>(
				cacheRequestHandler);

		request.setCacheAbleRequestHandler(cacheRequestHandler);
		request.setUseCacheAnyway(usecache);
		request.setTimeout(1000);
		// The caller's cachekey names the cache entry, and the cache time of 30 is passed in the
		// library's own units.
		request.setCacheTime(30).setCacheKey(cachekey);
		request.setDisableCache(false);

		dataMap.put("actor_id", app.actor_id);
		dataMap.put("access_token", app.access_token);
		dataMap.put("user_agent", app.user_agent);
		dataMap.put("version", app.version);
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(url);
		requestData.addQueryData(dataMap);

		// 执行请求
		request.send();
		Log.d("request_address",
				"#####url = " + requestData.getRequestUrl());
	}

	/**
	 * 使用 GET 方法请求数据,不使用缓存
	 * 
	 * @param url
	 *            请求地址
	 * @param dataMap
	 *            请求参数
	 */
	public void getDataByCache(String url, Map<String, Object> dataMap) {
		// Caching is disabled for this request, and unlike getDataWithCache no identity fields are
		// added, so the query holds only the caller's map.
		CacheAbleRequest<JsonData> request = new CacheAbleRequest<JsonData>(
				cacheRequestHandler);
		request.setCacheAbleRequestHandler(cacheRequestHandler);
		request.setTimeout(1000);
		request.setDisableCache(true);
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(url);
		requestData.addQueryData(dataMap);
		request.send();
		Log.d("request_address",
				"#####url = " + requestData.getRequestUrl());
	}
}
