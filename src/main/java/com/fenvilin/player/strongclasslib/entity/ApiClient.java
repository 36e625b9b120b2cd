/*
 * Sends requests to the server and reports each result through a ResultCallback as a success flag
 * and a datas string. There are three request shapes. sendRequest puts an {"m": name, "p": params}
 * map as URL-encoded JSON into the data parameter and reads the reply from under "p".
 * requestWithServiceMethod names the service and method in the _s and _m parameters of apiUrl and
 * reads the reply at the top level. postMultipart sends form uploads to uploadUrl. Every request
 * carries the ticket from CmakeGlobalData and goes through HttpClientManager without blocking, so
 * results arrive later on OkHttp's callback thread.
 */
package com.fenvilin.player.strongclasslib.entity;

import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.player.PlayerState;
import com.fenvilin.player.strongclasslib.utils.JsonUtils;
import com.fenvilin.player.strongclasslib.utils.LogUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器接口请求
 */
public class ApiClient {

	/**
	 * True except inside getInstance, so any direct new ApiClient() throws an Error.
	 */
	private static boolean		constructing	= true;

	private static ApiClient	instance		= null;

	public ApiClient() {
		if (constructing == true)
			throw new Error("只能用getInstance()来获取实例");
	}

	/**
	 * Synchronized so that two threads cannot both see null and build two instances.
	 */
	public synchronized static ApiClient getInstance() {

		if (instance == null) {
			constructing = false;
			instance = new ApiClient();
			constructing = true;
		}

		return instance;
	}

	/**
	 * 加载课件
	 */
	public void loadCourseware(Long cwId, boolean hasEditor,boolean isOffline,final ResultCallback callback) {

		HashMap<String, Object> mapInfo = new HashMap<String, Object>();
		// "m" names the operation, and the parameters sit in a nested map under "p".
		mapInfo.put("m", RequestNames.loadCoursewareRequest);

		HashMap<String, Object> mapP = new HashMap<String, Object>();
		mapP.put("userName", CmakeGlobalData.getUserName());
		mapP.put("cwId", cwId);
		mapP.put("lockForEdit", "0");
		// hasEditor is sent as the string "1" or "0" in flag.
		if(hasEditor==false){
			mapP.put("flag", "0");
		}else{
			mapP.put("flag", "1");
		}
		mapP.put("userId", CmakeGlobalData.getUserId());
		mapInfo.put("p", mapP);
		// isOffline switches the endpoint from resourceApiUrl to beikeApiUrl. The payload is the
		// same either way.
		String requestUrl=CmakeGlobalData.resourceApiUrl;
		if(isOffline==true){
			requestUrl=CmakeGlobalData.beikeApiUrl;
		}
		sendRequest(requestUrl, mapInfo, callback);
	}

	/**
	 * 提交答题记录
	 */
	public void saveStudyAnswerRecord(long gcId, long cwId, final ResultCallback callback) {
		HashMap<String, Object> mapInfo = new HashMap<String, Object>();
		mapInfo.put("m", RequestNames.saveStudyAnswerRecordRequest);

		HashMap<String, Object> mapP = new HashMap<String, Object>();
		// The ids are sent as strings here, while loadCourseware sends cwId as a number.
		mapP.put("gcId", gcId + "");
		mapP.put("cwId", cwId + "");
		mapP.put("userId", CmakeGlobalData.getUserId() + "");
		mapP.put("userName", CmakeGlobalData.getUserName());
		// The duration field carries PlayerState.playStatus as it is at call time.
		mapP.put("duration", PlayerState.playStatus);
		// The answer list, correct rate and frame number are fixed values here, and completion is
		// always sent as true. Use saveStudyAnswerRecordWithResult to pass a real rate and
		// completion.
		mapP.put("answerRecord", "[]");
		mapP.put("rightRate", 0);
		mapP.put("isComplete", true);
		mapP.put("frameNumber", 0);
		mapInfo.put("p", mapP);
		sendRequest(CmakeGlobalData.resourceApiUrl, mapInfo, callback);
	}

	/**
	 * 提交答题记录
	 */
	public void saveStudyAnswerRecordWithResult(long gcId, long cwId, int rightRate, boolean isComplete, final ResultCallback callback) {
		HashMap<String, Object> mapInfo = new HashMap<String, Object>();
		mapInfo.put("m", RequestNames.saveStudyAnswerRecordRequest);

		HashMap<String, Object> mapP = new HashMap<String, Object>();
		mapP.put("gcId", gcId + "");
		mapP.put("cwId", cwId + "");
		mapP.put("userId", CmakeGlobalData.getUserId() + "");
		mapP.put("userName", CmakeGlobalData.getUserName());
		mapP.put("duration", PlayerState.playStatus);
		mapP.put("answerRecord", "[]");
		mapP.put("rightRate", rightRate);
		mapP.put("isComplete", isComplete);
		mapP.put("frameNumber", 0);
		mapInfo.put("p", mapP);
		sendRequest(CmakeGlobalData.resourceApiUrl, mapInfo, callback);
	}

	/**
	 * 获取课程列表
	 */
	public void getStudentCourse(boolean hasShowOverCourse, final ResultCallback callback) {
		HashMap<String, Object> mapInfo = new HashMap<String, Object>();
		// This map is the whole data JSON. There is no "m" or "p" wrapper, because the operation
		// is named by _s and _m instead.
		mapInfo.put("userId", CmakeGlobalData.getUserId() + "");
		mapInfo.put("hasShowOverCourse", hasShowOverCourse);
		requestWithServiceMethod(mapInfo, "course", "getStudentCourse4Pad", callback);
	}

	/**
	 * 获取课件点播资源包
	 */
	public void downloadVodPack(Long cwId, final ResultCallback callback) {
		HashMap<String, Object> mapInfo = new HashMap<String, Object>();
		mapInfo.put("userId", CmakeGlobalData.getUserId());
		mapInfo.put("cwId", cwId);
		requestWithServiceMethod(mapInfo, "resource", "downVodPack", callback);
	}

	/**
	 * 获取课程点播节点列表
	 */
	public void findVodNodeList(long courseId, final ResultCallback callback) {
		HashMap<String, Object> mapInfo = new HashMap<String, Object>();
		mapInfo.put("userId", CmakeGlobalData.getUserId());
		mapInfo.put("courseId", courseId);
		requestWithServiceMethod(mapInfo, "resource", "findVodNodeList", callback);
	}

	/**
	 * 上传bytes文件
	 */
	public void uploadBytes(byte[] bytes, String fileName, final ResultCallback callback) {
		// The bytes become an octet-stream part named Filedata under the given file name, sent
		// next to a ticket form field.
		RequestBody formBody =
				RequestBody.create(MediaType.parse("application/octet-stream"), bytes);
		MultipartBody requestBody =
				new MultipartBody.Builder().setType(MultipartBody.FORM)
						.addFormDataPart("ticket", CmakeGlobalData.getTicket())
						.addFormDataPart("Filedata", fileName, formBody).build();
		postMultipart(requestBody, callback);
	}

	/**
	 * 上传文件
	 */
	public void uploadFile(File file, final ResultCallback callback) {
		// Same form as uploadBytes, but the part's file name comes from file.getName() and the
		// body is read from the file itself.
		RequestBody formBody =
				RequestBody.create(MediaType.parse("application/octet-stream"), file);
		MultipartBody requestBody =
				new MultipartBody.Builder().setType(MultipartBody.FORM)
						.addFormDataPart("ticket", CmakeGlobalData.getTicket())
						.addFormDataPart("Filedata", file.getName(), formBody).build();
		postMultipart(requestBody, callback);
	}

	/**
	 * 上传文件请求
	 */
	public void postMultipart(MultipartBody requestBody, final ResultCallback callback) {

		final String url = CmakeGlobalData.uploadUrl;

		HttpClientManager.getInstance().post(url, requestBody, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				callback.onResult(false, null);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is closed before reporting failure so that the connection is released.
				// Non-2xx replies end in (false, null).
				if (!response.isSuccessful()) {
					response.body().close();
					callback.onResult(false, null);
				} else {
					if (response.isRedirect()) {
						throw new IOException("Unexpected redirect!");
					}

					try {
						// string() reads the whole body and closes it, so it can be read only
						// once.
						String body = response.body().string();
						JSONObject json_result = new JSONObject(body);
						ApiResponse obj_result = new ApiResponse();

						// A reply with no "success" key counts as a failure.
						if (json_result.has("success")) {
							obj_result.success = json_result.getBoolean("success");
							LogUtils.logDebug("success: true");
						} else {
							obj_result.success = false;
						}

						if (json_result.has("message")) {
							obj_result.message = json_result.getString("message");
							LogUtils.logDebug("message:" + obj_result.message);
						} else {
							obj_result.message = null;
						}

						if (json_result.has("currentTime")) {
							obj_result.currentTime = json_result.getLong("currentTime");
							LogUtils.logDebug("currentTime:" + obj_result.currentTime);
						} else {
							obj_result.currentTime = 0;
						}

						if (json_result.has("datas")) {
							// getString turns a nested object or array into its JSON text, so
							// callers always receive datas as a string to parse.
							obj_result.datas = json_result.getString("datas");
							LogUtils.logDebug("datas:" + obj_result.datas);
						} else {
							obj_result.datas = null;
						}

						// 成功，返回结果
						callback.onResult(obj_result.success, obj_result.datas);
					} catch (final Error e) {
						// Errors, JSON errors and any other exceptions are all reported the same
						// way, as (false, null).
						callback.onResult(false, null);
					} catch (JSONException e) {
						callback.onResult(false, null);
					} catch (Exception e) {
						callback.onResult(false, null);
					}
				}

			}
		});

	}

	/**
	 * 自由接口请求
	 */
	private void requestWithServiceMethod(Object obj, String service, String method, final ResultCallback callback) {

		// Stays empty only if the encoding step fails. Java always supports UTF-8, so in practice
		// the JSON is always encoded.
		String jsonString = "";
		try {
			jsonString = URLEncoder.encode(JsonUtils.toJson(obj), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 组装请求链接
		String query = "&device=android" + "&_s=" + service + "&_m=" + method + "&data=" + jsonString;
		// For example, getStudentCourse builds
		// apiUrl?ticket=T&device=android&_s=course&_m=getStudentCourse4Pad&data=<encoded JSON>.
		String url =
				CmakeGlobalData.apiUrl + "?ticket=" + CmakeGlobalData.getTicket() + query;
		// 日志中隐藏ticket
		LogUtils.logDebug("strongClasslib http url:" + CmakeGlobalData.apiUrl + "?ticket=***" + query);

		// Runs without blocking. This method returns at once and the callback gets the result
		// later.
		HttpClientManager.getInstance().get(url, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				callback.onResult(false, null);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!response.isSuccessful()) {
					response.body().close();
					callback.onResult(false, null);
				} else {
					if (response.isRedirect()) {
						throw new IOException("Unexpected redirect!");
					}

					try {
						String body = response.body().string();
						JSONObject json_result = new JSONObject(body);
						ApiResponse obj_result = new ApiResponse();

						// In these replies the fields sit at the top level, unlike the "p" wrapper
						// that sendRequest expects.
						if (json_result.has("success")) {
							obj_result.success = json_result.getBoolean("success");
							LogUtils.logDebug("success: true");
						} else {
							obj_result.success = false;
						}

						if (json_result.has("message")) {
							obj_result.message = json_result.getString("message");
							LogUtils.logDebug("message:" + obj_result.message);
						} else {
							obj_result.message = null;
						}

						if (json_result.has("currentTime")) {
							obj_result.currentTime = json_result.getLong("currentTime");
							LogUtils.logDebug("currentTime:" + obj_result.currentTime);
						} else {
							obj_result.currentTime = 0;
						}

						if (json_result.has("datas")) {
							obj_result.datas = json_result.getString("datas");
							LogUtils.logDebug("datas:" + obj_result.datas);
						} else {
							obj_result.datas = null;
						}

						// 成功，返回结果
						callback.onResult(obj_result.success, obj_result.datas);
					} catch (final Error e) {
						callback.onResult(false, null);
					} catch (JSONException e) {
						callback.onResult(false, null);
					} catch (Exception e) {
						callback.onResult(false, null);
					}
				}

			}
		});
	}

	/**
	 * 接口请求
	 */
	private void sendRequest(String baseUrl, Object obj, final ResultCallback callback) {

		String jsonString = "";
		try {
			jsonString = URLEncoder.encode(JsonUtils.toJson(obj), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 组装请求链接
		String url = baseUrl + "?ticket=" + CmakeGlobalData.getTicket() + "&data=" + jsonString;
		// 日志中隐藏ticket
		LogUtils.logDebug("strongClasslib http url:" + baseUrl + "?ticket=***&data=" + jsonString);

		// The URL has only ticket and data. The operation travels inside the JSON as "m".
		HttpClientManager.getInstance().get(url, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				callback.onResult(false, null);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!response.isSuccessful()) {
					response.body().close();
					callback.onResult(false, null);
				} else {
					if (response.isRedirect()) {
						throw new IOException("Unexpected redirect!");
					}

					// 成功,继续解析结果
					try {
						String body = response.body().string();
						JSONObject jsonResult = new JSONObject(body);
						ApiResponse objResult = new ApiResponse();

						// The reply must contain "p". Reading it with getString and parsing it
						// again works whether "p" is a nested object or a JSON-encoded string.
						if (jsonResult.has("p")) {
							JSONObject json_result2 = new JSONObject(jsonResult.getString("p"));

							if (json_result2.has("success")) {
								objResult.success = json_result2.getBoolean("success");
								LogUtils.logDebug("success: true");
							} else {
								objResult.success = false;
							}

							if (json_result2.has("message")) {
								objResult.message = json_result2.getString("message");
								LogUtils.logDebug("message:" + objResult.message);
							} else {
								objResult.message = null;
							}

							if (json_result2.has("currentTime")) {
								objResult.currentTime = json_result2.getLong("currentTime");
								LogUtils.logDebug("currentTime:" + objResult.currentTime);
							} else {
								objResult.currentTime = 0;
							}

							if (json_result2.has("datas")) {
								objResult.datas = json_result2.getString("datas");
								LogUtils.logDebug("datas:" + objResult.datas);
							} else {
								objResult.datas = null;
							}

							// 成功，返回结果
							callback.onResult(objResult.success, objResult.datas);
						} else {
							// Without "p" the result is a failure, even if the top level reports
							// success.
							callback.onResult(false, null);
						}
					} catch (final Error e) {
						callback.onResult(false, null);
					} catch (JSONException e) {
						callback.onResult(false, null);
					} catch (Exception e) {
						callback.onResult(false, null);
					}
				}

			}
		});
	}

}
