/*
 * Turns JSON text from the server into app objects and back, mostly through one shared Gson
 * instance. parseResponse and parseResult both require a top-level object with success and message
 * keys, then copy code and the payload found under datas or data. parseResponse keeps the payload
 * as raw Gson trees in an ApiResponse, while parseResult creates a BaseResponse subclass and hands
 * each payload to its parseJson. The other helpers convert elements or strings into typed objects,
 * lists and sets.
 */
package com.fenvilin.letalk.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import com.fenvilin.letalk.http.response.BaseResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class JsonParser {

	/**
	 * Used by every conversion except toJsonPretty, which builds its own pretty-printing instance.
	 */
	private static Gson gson = new Gson();

	/**
	 * Returns null for a null or empty string. Otherwise the text must be a JSON object holding
	 * both success and message, or a JsonParseException is thrown.
	 */
	public static ApiResponse parseResponse(String jsonString)
			throws JsonSyntaxException {
		ApiResponse result = null;

		if (!TextUtils.isEmpty(jsonString)) {

			com.google.gson.JsonParser parser = new com.google.gson.JsonParser();
			// Malformed text makes Gson throw JsonSyntaxException here, before any key is checked.
			JsonElement element = parser.parse(jsonString);

			if (element.isJsonObject()) {
				JsonObject jsonObject = element.getAsJsonObject();

				if (jsonObject.has("success") && jsonObject.has("message")) {

					result = new ApiResponse();
					result.success = jsonObject.get("success").getAsBoolean();
					if (jsonObject.get("message").isJsonNull()) {
						result.message = "";
					} else {
						result.message = jsonObject.get("message").getAsString();
					}

					// currentTime is optional; when it is absent or JSON null the field stays 0.
					if (jsonObject.get("currentTime") != null
							&& !jsonObject.get("currentTime").isJsonNull()) {
						result.currentTime = jsonObject.get("currentTime").getAsLong();
					}

					if (jsonObject.has("code")
							&& !jsonObject.get("code").isJsonNull()) {
						result.code = jsonObject.get("code").getAsString();
					}


					// datas and data are both read, data last: for {"datas":{...},"data":[...]}
					// both datas and data get set, but if both hold objects, data's object
					// replaces datas's.
					if (jsonObject.has("datas")) {
						JsonElement elem = jsonObject.get("datas");
						if (elem.isJsonObject()) {
							result.datas = elem.getAsJsonObject();
						} else if (elem.isJsonArray()) {
							result.data = elem.getAsJsonArray();
						}
					}

					if(jsonObject.has("data")) {
						JsonElement elem = jsonObject.get("data");
						if (elem.isJsonObject()) {
							result.datas = elem.getAsJsonObject();
						} else if (elem.isJsonArray()) {
							result.data = elem.getAsJsonArray();
						}
					}

				} else {
					throw new JsonParseException("data format does not conform to the requirements");
				}

			} else {
				throw new JsonParseException("data format exception");
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public static <T> T parseObject(JsonElement elem, Class<T> clazz) {
		T object = null;
		// Any element that is not an object, arrays included, yields null instead of an exception.
		if (elem.isJsonObject()) {
			object = gson.fromJson(elem, clazz);
		}
		return object;
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> parseList(JsonElement elem, Class<T> clazz) {
		List<T> dataList = null;
		if (elem.isJsonArray()) {
			// The runtime ArrayList<clazz> type makes Gson build clazz instances rather than
			// generic maps for each element.
			dataList = gson.fromJson(elem, newParameterizedType(ArrayList.class, clazz));
		}
		return dataList;
	}

	public static <T> List<T> parseList(String json, Class<T> clazz) {
		return parseListFromJson(json, clazz);
	}

	/**
	 * Unlike the string helpers below, there is no empty-string check here, and a top-level
	 * non-array yields null.
	 */
	public static <T> List<T> parseListFromJson(String json, Class<T> clazz) {
		List<T> list = null;
		com.google.gson.JsonParser parser = new com.google.gson.JsonParser();
		JsonElement element = parser.parse(json);
		if (element.isJsonArray()) {
			list = gson.fromJson(element, newParameterizedType(ArrayList.class, clazz));
		}
		return list;
	}

	public static <V> Set<V> parseSet(String jsonString, Class<V> clazz) {
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}

		// TypeToken builds Set<clazz> at runtime, so each element is deserialized as clazz.
		java.lang.reflect.Type type = TypeToken.getParameterized(Set.class, clazz).getType();

		return gson.fromJson(jsonString, type);
	}

	public static <V> List<V> parseGenericList(String jsonString, Class<V> clazz) {
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}

		Type type = TypeToken.getParameterized(List.class, clazz).getType();

		return gson.fromJson(jsonString, type);
	}

	public static String toJson(Object src) {
		return gson.toJson(src);
	}

	/**
	 * Supplies a minimal ParameterizedType for Gson; the owner type is null, as for a top-level
	 * class.
	 */
	static ParameterizedType newParameterizedType(final Class rawType, final Type... typeArguments) {
		return new ParameterizedType() {
			@Override
			public Type getRawType() {
				return rawType;
			}

			@Override
			public Type[] getActualTypeArguments() {
				return typeArguments;
			}

			@Override
			public Type getOwnerType() {
				return null;
			}
		};
	}

	public static <T> T fromJson(String json, Class<T> clz) {
		return gson.fromJson(json, clz);
	}

	public static <T> T fromJsonElement(JsonElement jsonElement, Class<T> clz) {
		return gson.fromJson(jsonElement, clz);
	}

	public static <T extends BaseResponse> T parseResult(String json, Class<T> clazz) {
		// Unlike parseResponse, empty input throws instead of returning null.
		if (TextUtils.isEmpty(json))
			throw new JsonParseException("parse the data failure");

		T result;

		try {
			com.google.gson.JsonParser parser = new com.google.gson.JsonParser();
			JsonElement jsonElement = parser.parse(json);

			if (jsonElement.isJsonObject()) {
				JsonObject jsonObject = jsonElement.getAsJsonObject();

				if (jsonObject.has("success") && jsonObject.has("message")) {

					// clazz needs an accessible no-argument constructor, and a failure there is
					// rethrown as JsonParseException.
					result = clazz.newInstance();
					// isSuccess and success always receive the same value.
					result.isSuccess = jsonObject.get("success").getAsBoolean();
					result.success = result.isSuccess;
					if (jsonObject.get("message").isJsonNull()) {
						result.message = "";
					} else {
						result.message = jsonObject.get("message").getAsString();
					}

					if (jsonObject.has("code") && !jsonObject.get("code").isJsonNull()) {
						result.code = jsonObject.get("code").getAsString();
					}

					// A ticket string is stored in result.data before any payload is handed to
					// parseJson.
					if (jsonObject.has("ticket") && !jsonObject.get("ticket").isJsonNull()) {
						result.data = jsonObject.get("ticket").getAsString();
					}

					// When both keys exist, parseJson runs twice, datas first and data second.
					if (jsonObject.has("datas")) {
						result.parseJson(jsonObject.get("datas"));
					}

					if(jsonObject.has("data")) {
						result.parseJson(jsonObject.get("data"));
					}

				} else {
					throw new JsonParseException("data format does not conform to the requirements");
				}

			} else {
				throw new JsonParseException("data format exception");
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new JsonParseException("parse the data failure");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new JsonParseException("parse the data failure");
		}
		return result;
	}


	public static String toJsonPretty(Object obj) {

		// A new builder on each call gives indented multi-line output without touching the shared
		// instance.
		GsonBuilder builder = new GsonBuilder();
		builder.setPrettyPrinting();
		return builder.create().toJson(obj);

	}
}
