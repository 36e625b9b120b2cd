/*
 * Download state of one section: its courseware model plus status, time, file name, save path and
 * completed size, each with a default value.
 */
package com.fenvilin.player.strongclasslib.download;

import com.fenvilin.player.strongclasslib.course.model.CourseWare;

import java.io.Serializable;

public class SectionDownloadInfo implements Serializable {
	public CourseWare sectionModel;
	public int status = 0;
	public Long time = -1L;
	public String fileName = "";
	public String savePath = "";
	public Long completeSize = 0l;

}
