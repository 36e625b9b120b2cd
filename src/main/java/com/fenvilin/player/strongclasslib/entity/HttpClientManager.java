/*
 * Keeps one shared OkHttpClient with 15-second connect, read and write timeouts and the
 * interceptor from ServerConfig. get and post only queue the request and return at once, and
 * OkHttp later calls the given Callback on its own thread.
 */
package com.fenvilin.player.strongclasslib.entity;

import com.fenvilin.letalk.http.ServerConfig;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.concurrent.TimeUnit;

/**
 * 网络框架
 */
public class HttpClientManager {

	/**
	 * Same guard as in ApiClient: it is false only during getInstance, so a direct constructor
	 * call throws.
	 */
	private static boolean				constructing	= true;

	private static HttpClientManager	instance		= null;

	private OkHttpClient						httpClient	= null;

	public HttpClientManager() {
		if (constructing == true)
			throw new Error("只能用getInstance()来获取实例");
		// The client is built once, so every request shares its connection pool, timeouts and
		// interceptor.
		httpClient =
				new OkHttpClient.Builder().connectTimeout(15000, TimeUnit.MILLISECONDS).readTimeout(15000, TimeUnit.MILLISECONDS)
						.writeTimeout(15000, TimeUnit.MILLISECONDS).addInterceptor(ServerConfig.INTERCEPTOR).build();
	}

	public synchronized static HttpClientManager getInstance() {
		if (instance == null) {
			constructing = false;
			instance = new HttpClientManager();
			constructing = true;
		}
		return instance;
	}

	public void get(String url, Callback responseCallback) {
		final Request request = new Request.Builder().url(url).get().build();
		// enqueue runs the call in the background, and the callback handles both the response and
		// the failure.
		httpClient.newCall(request).enqueue(responseCallback);
	}

	public void post(String url, RequestBody formBody, Callback call_back) {
		final Request request = new Request.Builder().url(url).post(formBody).build();
		httpClient.newCall(request).enqueue(call_back);
	}

}
