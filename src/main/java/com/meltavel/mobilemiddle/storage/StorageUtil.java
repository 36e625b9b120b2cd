/*
 * Resolves and creates the app's storage directories. initContext picks a permanent parent (the
 * external files dir, else the internal files dir) and a temporary parent (the external cache dir,
 * else the internal cache dir). It creates both, plus each typed folder under the permanent one.
 * getPath and getTempPath then append a DirType suffix to these static parents, so initContext
 * must have run first.
 */
package com.meltavel.mobilemiddle.storage;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.meltavel.util.Logger;

import java.io.File;

public class StorageUtil {

    //正式路径=外部路径+上下文父级路径
    private static String PARENT_PATH = null;
    /**
     * Both parents stay null until initContext runs with a usable context. Before that,
     * concatenation makes getPath return strings starting with "null".
     */
    private static String TEMP_PARENT_PATH = null;

    private static Context sApp;

    /**
     * The context is captured only once, but paths are recomputed and folders created on every
     * call. Calling again after storage is mounted can therefore move the parents to external
     * storage.
     */
    public static void initContext(Context context) {
        if (sApp == null && context != null) {
            sApp = context.getApplicationContext();
        }
        if (sApp != null) {
            initDirPath(sApp);
        }
    }

    /**
     * For example, with parent /x, COURSEWARE_PNG_PATH gives /x/courseware/png and ROOT_PATH gives
     * /x.
     */
    public static String getPath(@DirType int dirType) {
        return getDirByType(dirType, PARENT_PATH);
    }

    /**
     * initDirPath creates the temporary parent but none of its typed subfolders.
     */
    public static String getTempPath(@DirType int dirType) {
        return getDirByType(dirType, TEMP_PARENT_PATH);
    }

    /**
     * 初始化对应的文件夹
     *
     * @param context 一级上下文，防止为null传入
     */
    private static void initDirPath(Context context) {
        // A new DirType constant needs a line here, or its folder is never created.
        if (context != null) {
            PARENT_PATH = getParentPath(context);
            TEMP_PARENT_PATH = getParentTempPath(context);
            FileUtil.createDir(PARENT_PATH);
            FileUtil.createDir(TEMP_PARENT_PATH);
            FileUtil.createDir(getDirByType(DirType.FACE_PATH, PARENT_PATH));
            FileUtil.createDir(getDirByType(DirType.PHOTO_PATH, PARENT_PATH));
            FileUtil.createDir(getDirByType(DirType.COURSEWARE_PATH, PARENT_PATH));
            FileUtil.createDir(getDirByType(DirType.COURSEWARE_PNG_PATH, PARENT_PATH));
            FileUtil.createDir(getDirByType(DirType.COURSEWARE_JPG_PATH, PARENT_PATH));
            FileUtil.createDir(getDirByType(DirType.COURSEWARE_PDF_PATH, PARENT_PATH));
            FileUtil.createDir(getDirByType(DirType.LOG_PATH, PARENT_PATH));
            FileUtil.createDir(getDirByType(DirType.CHAT_PATH, PARENT_PATH));
            FileUtil.createDir(getDirByType(DirType.RECORD_PATH, PARENT_PATH));
        }
    }

    /**
     * @param context context
     * @return context.getExternalFilesDir(null).getPath()，不可用时为 context.getFilesDir().getPath()
     * 该路径下的文件在应用被卸载时会自动删除，清理数据后也会删除
     */
    private static String getParentPath(Context context) {
        // Falls back to the internal files dir when storage is unmounted, or when mounted but
        // getExternalFilesDir returns null. A null context yields null.
        String absolutePath = null;
        if (context != null) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File file = context.getExternalFilesDir(null);
                if (file != null) {
                    Logger.info("context.getExternalFilesDir(null) != null");
                    absolutePath = file.getPath();
                }
            } else {
                Logger.info("sd卡不可用");
            }
            if (absolutePath == null) {
                absolutePath = context.getFilesDir().getPath();
            }
        }
        return absolutePath;
    }

    /**
     * @param context context
     * @return context.getExternalCacheDir().getPath()，不可用时为 context.getCacheDir().getPath()
     * 该路径下的文件在应用被卸载时会自动删除，清理数据后也会删除
     */
    private static String getParentTempPath(Context context) {
        String absolutePath = null;
        if (context != null) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                if (context.getExternalCacheDir() != null) {
                    Logger.info("context.getExternalCacheDir(null) != null");
                    absolutePath = context.getExternalCacheDir().getPath();
                }
            } else {
                Logger.info("sd卡不可用");
            }
            if (absolutePath == null) {
                absolutePath = context.getCacheDir().getPath();
            }
        }
        return absolutePath;
    }

    /**
     * Any unlisted value maps to an empty suffix, as ROOT_PATH does, so it resolves to the parent
     * itself.
     */
    @NonNull
    private static String typeToPath(@DirType int dirType) {
        switch (dirType) {
            case DirType.FACE_PATH:
                return StorageConstant.FACE_PATH;
            case DirType.PHOTO_PATH:
                return StorageConstant.PHOTO_PATH;
            case DirType.COURSEWARE_PATH:
                return StorageConstant.COURSEWARE_PATH;
            case DirType.COURSEWARE_JPG_PATH:
                return StorageConstant.COURSEWARE_JPG_PATH;
            case DirType.COURSEWARE_PDF_PATH:
                return StorageConstant.COURSEWARE_PDF_PATH;
            case DirType.COURSEWARE_PNG_PATH:
                return StorageConstant.COURSEWARE_PNG_PATH;
            case DirType.LOG_PATH:
                return StorageConstant.LOG_PATH;
            case DirType.CHAT_PATH:
                return StorageConstant.CHAT_PATH;
            case DirType.RECORD_PATH:
                return StorageConstant.RECORD_PATH;
            case DirType.ROOT_PATH:
            default:
                return "";
        }
    }

    /**
     * The suffix already starts with a slash, so a parentPath ending in one produces a double
     * slash.
     */
    @NonNull
    private static String getDirByType(@DirType int dirType, @NonNull String parentPath) {
        return parentPath + typeToPath(dirType);
    }

}
