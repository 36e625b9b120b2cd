/*
 * Provides recursive file helpers: directory creation, deletion with or without the top folder,
 * size in bytes, and formatting byte counts with unit suffixes. The public deleteDir and
 * deleteDirWithoutSelf overloads only wrap a String in a File before calling the private walkers.
 */
package com.meltavel.mobilemiddle.storage;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meltavel.util.Logger;

import java.io.File;
import java.math.BigDecimal;

public class FileUtil {

    /**
     * Returns its input path unchanged and does not report whether creation succeeded.
     */
    public static String createDir(@NonNull String dirPath) {
        createDirs(dirPath);
        return dirPath;
    }

    public static void deleteDir(@NonNull String dirPath) {
        deleteFile(new File(dirPath));
    }

    public static void deleteDir(File filePath) {
        deleteFile(filePath);
    }

    public static void deleteDirWithoutSelf(@NonNull String dirPath) {
        deleteFileWithoutSelf(new File(dirPath));
    }
    public static void deleteDirWithoutSelf(@NonNull File filePath) {
        deleteFileWithoutSelf(filePath);
    }

   /**
    * mkdirs also creates missing parents, and its result is ignored. A null name throws in new
    * File, and the exception is caught and logged.
    */
   private static void createDirs(String dirName) {
        try {
            if (TextUtils.isEmpty(dirName)) {
                Logger.info("路径不存在");
            }
            File file = new File(dirName);
            file.mkdirs();
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

   /**
    * Deletes depth-first, because File.delete fails on a non-empty directory. A path that does not
    * exist is left alone.
    */
   private static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }
            file.delete();
        } else if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 删除文件夹下文件,不删除本文件夹
     */
    private static void deleteFileWithoutSelf(File file) {
        // Each child goes through the full recursive deleteFile. A plain file passed here is kept.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }
        }
    }

    /**
     * 递归获取文件夹大小
     *
     * @param file file
     * @return size
     */
    public static long getFolderSize(File file) {
        // For example, a folder holding a 100-byte file and a subfolder with a 50-byte file
        // returns 150. Any exception is logged and the sum so far is returned.
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);

                } else {
                    size = size + fileList[i].length();

                }
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
        return size;
    }

    /**
     * 格式化单位
     */
    public static String getFormatSize(double size) {
        // Divides by 1024 until the value drops below 1. For example, 1536 gives 1.50K after
        // rounding half up, while 512 stays raw as 512.0B.
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "B";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "G";
        }
        // Only this branch builds the BigDecimal straight from the double, without
        // Double.toString.
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "T";
    }

}
