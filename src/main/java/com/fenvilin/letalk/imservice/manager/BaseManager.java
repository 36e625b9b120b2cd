/*
 * Base for the managers: setup stores the context, derives the cache directory path and keeps the
 * version, model and OS strings, then calls the subclass hook onInit last, so subclasses can rely
 * on those fields.
 */
package com.fenvilin.letalk.imservice.manager;

import android.content.Context;
import android.text.TextUtils;

/**
 * @desci Manager的基类
 */
public abstract class BaseManager {
	protected Context context;
	protected String cacheDir;
	protected String appVersion;
	protected String model;
	protected String os;

	/**
	 * init(ctx) && onInit() 必须的调用
	 *
	 * @param ctx
	 */
	protected void init(Context ctx) {
		if (ctx == null) {
			throw new RuntimeException("context is null");
		}

		context = ctx;
		cacheDir = context.getCacheDir().getPath();
	}

	public void setup(Context ctx,String appVersion,String model,String os) {
		init(ctx);
		this.appVersion  = appVersion;
		this.model = model;
		this.os = os;
		onInit();
	}

	public abstract void onInit();
	
	public String getVersion2() {
		// An unset or empty version falls back to "1.0".
		if (TextUtils.isEmpty(appVersion)) {
			return "1.0";
		}

		return appVersion;
	}
	
	public String getCacheDir2() {
		return cacheDir;
	}

}
