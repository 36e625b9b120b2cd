/*
 * Declares the directory kinds as int constants. @IntDef lets lint flag other ints passed where
 * @DirType is required, and SOURCE retention removes the annotation from compiled code.
 */
package com.meltavel.mobilemiddle.storage;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({DirType.ROOT_PATH,
        DirType.FACE_PATH,
        DirType.PHOTO_PATH,
        DirType.COURSEWARE_PATH,
        DirType.COURSEWARE_PNG_PATH,
        DirType.COURSEWARE_JPG_PATH,
        DirType.COURSEWARE_PDF_PATH,
        DirType.LOG_PATH,
        DirType.RECORD_PATH,
        DirType.CHAT_PATH})
@Retention(RetentionPolicy.SOURCE)
public @interface DirType {
    int ROOT_PATH = 0;
    int FACE_PATH = 2;
    int PHOTO_PATH = 3;
    int COURSEWARE_PATH = 4;
    int COURSEWARE_PNG_PATH = 5;
    int COURSEWARE_JPG_PATH = 6;
    int COURSEWARE_PDF_PATH = 7;
    int LOG_PATH = 1;
    int CHAT_PATH = 8;
    int RECORD_PATH = 9;
}
