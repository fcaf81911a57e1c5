/*
 * Declares the backend's HTTP endpoints for AndroidAnnotations, which generates MyRestClient_.
 * Each generated method appends its path to the root URL, sends the request through the
 * RestTemplate installed by MyRestClientImplement and returns the body typed only as Object. Names
 * in braces are bound to method parameters of the same name, so parameter order may differ from
 * the path, but renaming a parameter breaks the binding. POST and PUT methods send their
 * MultiValueMap as the request body. Failures go to the handler set through
 * RestClientErrorHandling.
 */
package com.bradatra.growup.rest;

import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Post;
import org.androidannotations.rest.spring.annotations.Put;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestClientHeaders;
import org.androidannotations.rest.spring.api.RestClientSupport;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.MultiValueMap;

@Rest(converters = { MappingJackson2HttpMessageConverter.class })
public interface MyRestClient extends RestClientHeaders, RestClientSupport,
		RestClientErrorHandling {

	// Posts form fields to the token endpoint. nativeLogin posts to the same path, so which grant
	// is requested depends only on the fields the caller puts into vars.
	@Post("/zgl/api/v1/oauth2/access_token")
	public ResponseEntity<Object> refreshToken(
			MultiValueMap<String, Object> vars);

	// Registration is a plain form post, and the map is the whole request, since the path has no
	// variables.
	@Post("/zgl/api/v1/users/native/register1")
	public ResponseEntity<Object> nativeRegist(
			MultiValueMap<String, Object> vars);

	@Post("/zgl/api/v1/oauth2/access_token")
	public ResponseEntity<Object> nativeLogin(MultiValueMap<String, Object> vars);

	// Takes no version value, unlike getMineInfo below, which adds one and reads a different path.
	@Get("/zgl_v1/profile_info/?actor_id={actor_id}&access_token={access_token}&user_agent={user_agent}")
	public ResponseEntity<Object> getMyInfo(String actor_id,
			String access_token, String user_agent);

	@Get("/zgl_v1/profile/?actor_id={actor_id}&access_token={access_token}&version={version}&user_agent={user_agent}")
	public ResponseEntity<Object> getMineInfo(String actor_id,
			String access_token, String version, String user_agent);

	// The path carries no variables, so any identity or token has to travel inside params.
	@Post("/zgl_v1/profile_info_update/")
	public ResponseEntity<Object> updateMyInfo(MultiValueMap<String, Object> params);

	@Get("/zgl_v1/user_info_get/?actor_id={actor_id}&access_token={access_token}&version={version}&user_agent={user_agent}")
	public ResponseEntity<Object> getUserInfo(String actor_id,
			String access_token, String version, String user_agent);

	@Get("/zgl_v1/favourate_info/?actor_id={actor_id}&access_token={access_token}&user_agent={user_agent}")
	public ResponseEntity<Object> getMyMention(String actor_id,
			String access_token, String user_agent);

	@Post("/zgl_v1/update_favourate/")
	public ResponseEntity<Object> updateMyMention(
			MultiValueMap<String, Object> params);

	@Post("/zgl_v1/upload_avatar/")
	public ResponseEntity<Object> uploadAvatar(MultiValueMap<String, Object> params);
	
	// The phone number fills the path segment and the rest goes into the query. getCaptcha and
	// verifyCaptcha share the password-reset path, while getPhoneCode and verifyPhoneCode share
	// the registration confirm-code path.
	@Get("/zgl/api/v1/membership/resetpasswordbyphone/{phone_number}?version={version}&user_agent={user_agent}")
	public ResponseEntity<Object> getCaptcha(String phone_number,
			String version, String user_agent);

	@Get("/zgl/api/v1/users/native/confirm_code/{phone_number}?version={version}&user_agent={user_agent}")
	public ResponseEntity<Object> getPhoneCode(String phone_number,
			String version, String user_agent);

	// The code to check is sent in the query, under the same confirm-code path that getPhoneCode
	// used, with a verify suffix.
	@Get("/zgl/api/v1/users/native/confirm_code/{phone_number}/verify?code={code}&version={version}&user_agent={user_agent}")
	public ResponseEntity<Object> verifyPhoneCode(String phone_number,
			String code, String version, String user_agent);

	// Mixed binding: phone_number fills {phone_number} in the path, and the map becomes the
	// request body.
	@Post("/zgl/api/v1/membership/resetpasswordbyphone/{phone_number}")
	public ResponseEntity<Object> resetPassword(String phone_number,
			MultiValueMap<String, Object> params);

	@Post("/zgl/api/v1/membership/resetpasswordbyphone/{phone_number}/verify")
	public ResponseEntity<Object> verifyCaptcha(String phone_number,
			MultiValueMap<String, Object> params);

	@Get("/zgl_v1/report_list/?actor_id={actor_id}&access_token={access_token}&version={version}&user_agent={user_agent}")
	public ResponseEntity<Object> getReportList(String actor_id,
			String access_token, String version, String user_agent);

	@Get("/zgl_v1/review_report/?actor_id={actor_id}&access_token={access_token}&report_id={report_id}&version={version}&user_agent={user_agent}")
	public ResponseEntity<Object> getMonthReport(String actor_id,
			String access_token, String report_id, String version,
			String user_agent);

	@Post("/zgl_v1/add_feedback/")
	public ResponseEntity<Object> addFeedback(MultiValueMap<String, Object> params);

	@Post("/zgl_v1/push_update/")
	public ResponseEntity<Object> pushUpdate(MultiValueMap<String, Object> params);
	
	// The only method using PUT, and the map is sent as the body like the POST calls.
	@Put("/zgl_v1/upload_crash_log/")
	public ResponseEntity<Object> sendCrashLog(MultiValueMap<String, Object> params);

	// getStatisticDataByAll takes the same five values and differs only in its path. Here
	// user_agent is listed before month, which works because binding is by name.
	@Get("/zgl_v1/statistics_by_month/?actor_id={actor_id}&access_token={access_token}&user_agent={user_agent}&month={month}&type={type}")
	public ResponseEntity<Object> getStatisticDataByMonth(String actor_id,
			String access_token, String user_agent, String month, String type);

	@Get("/zgl_v1/statistics_all/?actor_id={actor_id}&access_token={access_token}&user_agent={user_agent}&month={month}&type={type}")
	public ResponseEntity<Object> getStatisticDataByAll(String actor_id,
			String access_token, String user_agent, String month, String type);

	@Get("/zgl_v1/history/?actor_id={actor_id}&access_token={access_token}&user_agent={user_agent}")
	public ResponseEntity<Object> getCalendarData(String actor_id,
			String access_token, String user_agent);

	@Get("/zgl_v1/statistics/?actor_id={actor_id}&access_token={access_token}&user_agent={user_agent}")
	public ResponseEntity<Object> getMyStatisticData(String actor_id,
			String access_token, String user_agent);

	// These five paths start with a host and port rather than a slash and take no parameters,
	// unlike every other method here.
	@Get("172.16.22.108:5000/getMineData")
	public ResponseEntity<Object> getMineData();
	
	@Get("172.16.13.44:5000/getHeightCompareData")
	public ResponseEntity<Object> getHeightCompareData();
	
	@Get("172.16.13.44:5000/getHeighAnalysisData")
	public ResponseEntity<Object> getHeighAnalysisData();
	
	@Get("172.16.13.44:5000/getPredictData")
	public ResponseEntity<Object> getPredictData();
	
	@Get("172.16.13.44:5000/getHeightQuestionData")
	public ResponseEntity<Object> getHeightQuestionData();
	
	// task_date is passed as a plain string and inserted into the query as given, and no format is
	// checked here.
	@Get("/zgl_v1/history_task/?actor_id={actor_id}&access_token={access_token}&user_agent={user_agent}&task_date={task_date}")
	public ResponseEntity<Object> getHistoryTaskData(String actor_id,
			String access_token, String user_agent, String task_date);

	@Post("/zgl_v1/questionnaire/commit/")
	public ResponseEntity<Object> commitQuestionnair(MultiValueMap<String, Object> params);

	@Get("/zgl_v1/questionnaire/?actor_id={actor_id}&access_token={access_token}&version={version}&user_agent={user_agent}")
	public ResponseEntity<Object> getQuestions(String actor_id,
			String access_token, String version, String user_agent);

	@Post("/zgl_v1/improve_user_info/")
	public ResponseEntity<Object> completeInfo(MultiValueMap<String, Object> params);

	@Post("/zgl_v1/submit_task/")
	public ResponseEntity<Object> commitTask(MultiValueMap<String, Object> params);

	@Get("/zgl_v1/task_list/?actor_id={actor_id}&access_token={access_token}&version={version}&user_agent={user_agent}")
	public ResponseEntity<Object> getTaskList(String actor_id,
			String access_token, String version, String user_agent);

	// Takes the same four values as getQuestions, so a caller can ask for the forecast right after
	// committing answers with the same credentials.
	@Get("/zgl_v1/questionnaire/forecast/?actor_id={actor_id}&access_token={access_token}&version={version}&user_agent={user_agent}")
	public ResponseEntity<Object> forecastAfterQuestion(String actor_id,
			String access_token, String version, String user_agent);

	@Get("/zgl_v1/first_forecast/?actor_id={actor_id}&access_token={access_token}&version={version}&user_agent={user_agent}")
	public ResponseEntity<Object> firstHeightPredict(String actor_id,
			String access_token, String version, String user_agent);

	@Get("/zgl_v1/purchase_info/?actor_id={actor_id}&access_token={access_token}&version={version}&user_agent={user_agent}")
	public ResponseEntity<Object> getPurchaseInfo(String actor_id,
			String access_token, String version, String user_agent);

	// Like the phone-code calls, this takes no actor_id or access_token, only a device type and
	// version values.
	@Get("/zgl_v1/upgrade/?device_type={device_type}&current_version={current_version}&version={version}&user_agent={user_agent}")
	public ResponseEntity<Object> getUpdateInfo(String device_type,
			String current_version, String version, String user_agent);

	// Sets the prefix every path above is appended to. MyRestClientImplement exposes two host
	// strings for callers to pass here.
	void setRootUrl(String rootUrl);

}
