/*
 * Pairs one course with the download entries of its sections. The list starts empty rather than
 * null.
 */
package com.fenvilin.player.strongclasslib.download;

import com.fenvilin.player.strongclasslib.course.model.CourseInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 课程下载结构对象
 */
public class CourseDownloadInfo implements Serializable{
	public CourseInfo						courseModel;
	public ArrayList<SectionDownloadInfo>	sectionEntryList	= new ArrayList<SectionDownloadInfo>();
}
