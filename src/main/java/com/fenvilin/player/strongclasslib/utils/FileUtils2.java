/*
 * Storage helpers: recursive deletion of files and directories, total and free space of the file
 * system under CmakeGlobalData.filePath, zip extraction kept inside a target directory, and small
 * path builders for URIs, cache folders and FileProvider authorities. The space methods and
 * buildCachePath read the same static path and return 0 or an empty string when it is null or
 * empty. unzip checks every entry with isInsideDir before writing. unzip and getLocalFile
 * re-decode names from ISO-8859-1 bytes as GB2312 in the same way.
 */
package com.fenvilin.player.strongclasslib.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.StatFs;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.http.util.EncodingUtils;

import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;

public class FileUtils2 {

	/**
	 * 删除文件或文件夹
	 * @param file
	 */
	public static void deleteFile(File file) {
		// Passes isRename as true; the recursion inside the two-argument form also calls this
		// overload, so nested entries always take the rename path.
		deleteFile(file, true);
	}

	/**
	 * 删除文件或文件夹
	 * @param file
	 * @param isRename 删除前是否先重命名
	 */
	public static void deleteFile(File file, boolean isRename) {
		// A missing path is ignored; a directory is emptied depth-first before it is removed
		// itself.
		if (file.exists()) {
			if (file.isFile())
				file.delete();
			else if (file.isDirectory()) {
				for (File e : file.listFiles())
					deleteFile(e);
				if (!isRename)
					file.delete();
			}
			// The path is renamed to itself plus the current millisecond count (/a/b becomes
			// /a/b12345) and deleted under that name. For a directory with isRename set, this is the
			// step that removes the directory itself.
			if (isRename) {
				File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
				file.renameTo(to);
				
				to.delete();
			}
		}
	}

	/**
	 * Block count times block size, e.g. 1,000,000 blocks of 4096 bytes give 4,096,000,000; 0 when
	 * the path is unset or StatFs throws.
	 */
	@SuppressLint("NewApi")
	public static long getTotalSpace() {
		long total = 0;

		try {
			if (CmakeGlobalData.filePath != null && !CmakeGlobalData.filePath.equals("")) {
				StatFs stat = new StatFs(CmakeGlobalData.filePath);
				long blockSize = stat.getBlockSize();
				long totalBlocks = stat.getBlockCount();
				total = totalBlocks * blockSize;
			}
		} catch (Exception e) {}

		return total;
	}

	@SuppressLint("NewApi")
	public static long getAvailableSpace() {
		long write = 0;

		try {
			if (CmakeGlobalData.filePath != null && !CmakeGlobalData.filePath.equals("")) {
				StatFs stat = new StatFs(CmakeGlobalData.filePath);
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				write = availableBlocks * blockSize;
			}
		} catch (Exception e) {}

		return write;
	}

	public static void deleteFile(String path) {
		deleteFile(new File(path));
	}

	/**
	 * 判断磁盘空间是否足够（悲观策略）
	 * @param cacheSize
	 * @return
	 */
	public static boolean hasEnoughSpace(long cacheSize) {
		// Needs room for three times the size: with 100 MB free, 30 MB passes (100 - 90 >= 0) and
		// 40 MB fails (100 - 120 < 0). An unset path reads as 0 free, so any positive size fails.
		boolean result = getAvailableSpace() - 3 * cacheSize >= 0 ? true : false;
		return result;
	}

	/**
	 * Writes each entry under descDir, creating directories as needed and overwriting existing
	 * files, and returns 0 when it completes. An entry whose canonical path leaves descDir aborts
	 * with ZipException, and entries written before it stay on disk.
	 */
	public static int unzip(File zipFile, String descDir) throws ZipException, IOException {
		int flag = 0;
		File pathFile;
		File baseDir = new File(new String((descDir + "/").getBytes("8859_1"), "GB2312"));
		ZipFile zip = new ZipFile(zipFile);
		try {
		for (Enumeration<?> entries = zip.entries(); entries.hasMoreElements();) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			String zipEntryName = entry.getName();
			// 指定解压后的文件夹+当前zip文件的名称
			String outPath = descDir + "/" + zipEntryName;
			outPath = new String(outPath.getBytes("8859_1"), "GB2312");
			pathFile = new File(outPath);
			// Runs before anything is created, so an entry such as ../x never touches disk outside
			// the base.
			if (!isInsideDir(baseDir, pathFile)) {
				throw new ZipException("Entry is outside of the target dir: " + zipEntryName);
			}
			if (entry.isDirectory()) {
				// 获取文件夹并创建
				pathFile.mkdirs();
				continue;
			} else {
				// 判断路径是否存在,不存在则创建文件路径
				if (!pathFile.exists()) {
					pathFile = pathFile.getParentFile();
					if (!pathFile.exists()) {
						pathFile.mkdirs();
					}
				}
			}
			// Copies in 1024-byte chunks; the nested finally blocks close both streams even when a
			// read or write fails.
			OutputStream out = new BufferedOutputStream(new FileOutputStream(outPath));
			try {
				BufferedInputStream inputStream = new BufferedInputStream(zip.getInputStream(entry));
				try {
					byte[] buffer = new byte[1024];
					int y = 0;
					while ((y = inputStream.read(buffer, 0, 1024)) != -1) {
						out.write(buffer, 0, y);
					}
				} finally {
					inputStream.close();
				}
			} finally {
				out.close();
			}
		}
		} finally {
			zip.close();
		}
		return flag;
	}

	/**
	 * Both paths are canonical and compared with a trailing separator, so .. and links are
	 * resolved and a sibling /data/outx is not inside /data/out. The base itself counts:
	 * /data/out/ starts with /data/out/.
	 */
	private static boolean isInsideDir(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return (targetPath + File.separator).startsWith(basePath);
	}

	/**
	 * Appends the last /-separated segment of filePath to localDir, e.g. a/b/c.mp4 with /cache
	 * gives /cache/c.mp4. A filePath of only slashes yields no segments and returns localDir
	 * itself.
	 */
	public static File getLocalFile(String localDir, String filePath) {
		String[] path = filePath.split("/");
		File res = new File(localDir);
		if (path.length > 0) {
			String fileName = path[path.length - 1];

			try {
				fileName = new String(fileName.getBytes("8859_1"), "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			res = new File(res, fileName);
		}
		return res;
	}

	/**
	 * No scheme or the file scheme gives the Uri's path part; the content scheme reads the
	 * MediaStore DATA column of the first row; any other scheme, a null Uri, an empty cursor or a
	 * missing column gives null.
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		String path = null;
		if (uri == null) {
			return path;
		}
		String scheme = uri.getScheme();
		if (scheme == null) {
			path = uri.getPath();
		} else if ("file".equals(scheme)) {
			path = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (columnIndex > -1) {
						path = cursor.getString(columnIndex);
					}
				}
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * 生成并获取缓存路径
	 * @param courseId
	 * @param gcId
	 * @param cwId
	 * @return
	 */
	public static String buildCachePath(Long courseId, Long gcId, Long cwId) {
		// Layout is filePath/userId/courseId/gcId/cwId, e.g. /x/7/1/2/3. The result is
		// empty when filePath is unset, and a null id appears as the text null.
		return CmakeGlobalData.filePath != null && !CmakeGlobalData.filePath.equals("") ? CmakeGlobalData.filePath + "/" + CmakeGlobalData.getUserId() + "/" + courseId + "/" + gcId + "/" + cwId : "";
	}

	/**
	 * 从文件路径读取文件内容
	 * @param filePath
	 * @return
	 */
	public static String readFileToString(String filePath) {
		String result = "";
		try {
			FileInputStream fin = new FileInputStream(filePath);
			try {
				// One read fills a buffer sized by available() and the bytes are decoded as UTF-8;
				// on any exception the result stays empty.
				int length = fin.available();
				byte[] buffer = new byte[length];
				fin.read(buffer);
				result = EncodingUtils.getString(buffer, "UTF-8"); //结果放在string中
			} finally {
				fin.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取FileProvider的authority
	 * @param activity
	 * @return
	 */
	public static String getFileProviderAuthority(Activity activity) {
		return activity.getApplication().getPackageName() + ".fileProvider";
	}
}
