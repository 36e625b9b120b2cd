/*
 * Holds the four reply fields that ApiClient reads. ApiClient fills them by hand, and the
 * SerializedName keys match the JSON.
 */
package com.fenvilin.player.strongclasslib.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 接口返回对象
 */
public class ApiResponse {

	@SerializedName("success")
	public boolean	success;
	@SerializedName("message")
	public String	message;
	@SerializedName("datas")
	public String	datas;
	@SerializedName("currentTime")
	public long	currentTime;
}
