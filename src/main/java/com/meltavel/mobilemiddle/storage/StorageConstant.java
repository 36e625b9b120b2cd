/*
 * Lists relative subfolder suffixes, each starting with a slash, that StorageUtil appends to a
 * parent path. The courseware subfolders are built from COURSEWARE_PATH so they nest under it.
 */
package com.meltavel.mobilemiddle.storage;

/*
 * 相对路径常量：
 * 课件路径/courseware/
 * 日志路径/log/
 * 头像路径/face/
 */
class StorageConstant {
    static final String FACE_PATH = "/face";
    static final String PHOTO_PATH = "/photo";
    static final String COURSEWARE_PATH = "/courseware";
    static final String COURSEWARE_PNG_PATH = COURSEWARE_PATH + "/png";
    static final String COURSEWARE_JPG_PATH = COURSEWARE_PATH + "/jpg";
    static final String COURSEWARE_PDF_PATH = COURSEWARE_PATH + "/pdf";
    static final String LOG_PATH = "/log";
    static final String CHAT_PATH = "/chat";
    static final String RECORD_PATH = "/record";
}
