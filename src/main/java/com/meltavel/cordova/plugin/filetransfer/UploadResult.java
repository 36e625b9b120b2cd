/*
 * Collects the outcome of an upload (bytes sent, HTTP response code, response body and an object
 * id) and serializes it to a JSONObject.
 */
package com.meltavel.cordova.plugin.filetransfer;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadResult {
	private long bytesSent = 0;
	/**
	 * Stays -1 until setResponseCode is called, so a result with no code is serialized with -1.
	 */
	private int responseCode = -1;
	private String response = null;
	private String objectId = null;
	
	public void setBytesSent(long bytesSent) {
		this.bytesSent = bytesSent;
	}
	
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
	
	public void setResponse(String response) {
		this.response = response;
	}
	
	public JSONObject toJson() throws JSONException {
		// The strings pass through JSONObject.quote, so quotes or backslashes in the response body
		// are escaped before the text is reparsed.
		return new JSONObject("{bytesSent:" + bytesSent + ",responseCode:" + responseCode + ",response:" + JSONObject.quote(response) + ",objectId:" + JSONObject.quote(objectId) + "}");
	}
}
