/*
 * Serializable courseware entry; its URLs and fileId start as empty strings, zipSize as 0 and
 * cwType as 1.
 */
package com.fenvilin.player.strongclasslib.course.model;

import java.io.Serializable;

public class CourseWare implements Serializable {
    public String cwName;   // 课节名称
    public Long cwId;       // 课节ID
    public Long csId;
    public String txtUrl = "";      // 字幕内容地址
    public String mp3Url = "";      // 音频文件地址
    public String zipUrl = "";      // 下载已压缩文件地址
    public String fileId = "";       // 文件ID
    public Long zipSize = 0L;
    /**
     * Elsewhere in this document, cwType 2 marks items whose fileId is looked up for a poster.
     */
    public int cwType = 1;          // 课件类型
    public int studyStatus;         // 学习状态
    public int free;                // 是否免费
    public int preparation;         // 备课文档状态
    public String posterPath = "";  // 视频缩略图路径
}
