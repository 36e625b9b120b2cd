/*
 * Operation names that ApiClient sends under the "m" key of sendRequest payloads.
 */
package com.fenvilin.player.strongclasslib.entity;

/**
 * 接口请求字符串
 */
public class RequestNames {
	public static String saveStudyAnswerRecordRequest = "r_saveStudyAnswerRecord_request";// 答案
	public static String loadCoursewareRequest = "r_loadCourseware_request";// 课件
}
