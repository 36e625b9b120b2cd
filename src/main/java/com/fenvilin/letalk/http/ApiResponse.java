/*
 * Holds the reply envelope parseResponse fills: flag, message, code, time, and payload as array or
 * object.
 */
package com.fenvilin.letalk.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ApiResponse {

	/**
	 * 当前操作是否成功
	 */
	public boolean success;
	
	/**
	 * 接口返回消息
	 */
	public String message;
	
	/**
	 * 返回的数组数据
	 */
	public JsonArray data;

	/**
	 * 返回的对象数据
	 */
	public JsonObject datas;


	/**
	 * 代码
	 */
	public String code;


	public long currentTime;
}
