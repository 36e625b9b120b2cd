package com.fenvilin.player.strongclasslib.entity;

import h.aa;
import h.f_2;
import h.w;
import h.z;

import java.util.concurrent.TimeUnit;

/**
 * 网络框架
 */
public class HttpClientManager {

	/**
	 * True except while getInstance runs the constructor, so a direct new HttpClientManager()
	 * throws.
	 */
	private static boolean				constructing	= true;

	private static HttpClientManager	instance		= null;

	private w						httpClient	= null;

	public HttpClientManager() {
		if (constructing == true)
			throw new Error("只能用getInstance()来获取实例");
		// One client per manager, so every get and post shares these settings.
		httpClient =
				new w.a_2().a(15000, TimeUnit.MILLISECONDS).b(15000, TimeUnit.MILLISECONDS)
						.c(15000, TimeUnit.MILLISECONDS).a();
	}

	/**
	 * Synchronized so two threads cannot both see null and build two managers.
	 */
	public synchronized static HttpClientManager getInstance() {
		if (instance == null) {
			constructing = false;
			instance = new HttpClientManager();
			constructing = true;
		}
		return instance;
	}

	public void get(String url, f_2 responseCallback) {
		final z request = new z.a_2().a(url).a().b();
		httpClient.a(request).a(responseCallback);
	}

	public void post(String url, aa formBody, f_2 call_back) {
		final z request = new z.a_2().a(url).a(formBody).b();
		httpClient.a(request).a(call_back);
	}

}
