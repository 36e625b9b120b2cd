/*
 * Holds the progress counters that callers set and renders them as a JSON object with the keys
 * loaded, total and lengthComputable.
 */
package com.meltavel.cordova.plugin.filetransfer;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgressInfo {
	private boolean lengthComputable = false;
	private long loaded = 0;
	private long total = 0;
	
	public void setLengthComputable(boolean lengthComputable) {
		this.lengthComputable = lengthComputable;
	}
	
	public void setLoaded(long loaded) {
		this.loaded = loaded;
	}
	
	public void setTotal(long total) {
		this.total = total;
	}
	
	public JSONObject toJson() throws JSONException {
		// Builds JSON text by concatenation and parses it back. Both numbers default to 0 and the
		// flag to false until set.
		return new JSONObject("{loaded:" + loaded + ",total:" + total + ",lengthComputable:" + (lengthComputable ? "true" : "false") + "}");
	}
}
