/*
 * Static holder of the report and match endpoint addresses. The tag, tag value and app key
 * constants are fixed at null.
 */
package com.h.analytics;

public final class ServerConfig {
	public static String reportUrl;
	public static final String tagName = null;
	public static final String tagValue = null;
	public static final String appKey = null;
	public static String matchUrl = null;

	static {
		reportUrl = "https://av1.sdk.example/u/a/v1";
		matchUrl = "https://cloud.sdk.example/configcloud/rest/sdk/match";

	}
}
