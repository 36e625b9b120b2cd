/*
 * Static file helpers for the app's on-disk caches: reading and writing raw bytes, pruning expired
 * cache entries, formatting sizes, deriving file names from URLs, and persisting objects as JSON.
 * The JSON cache methods build a file name from a base name plus, usually, the logged-in user's
 * peer id from IMLoginManager. They resolve that name under a directory with joinPath and read or
 * write the file with okio. A file written with the peer id appended is only found again by a
 * reader that also appends it. Most methods catch exceptions, log them, and return null, an empty
 * result or nothing.
 */
package com.fenvilin.letalk.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

public class FileUtils2 {

	public static boolean fileExists(String path)
	{
		// A null path yields false instead of reaching the File constructor, which throws on null.
		if(null == path){
			return false;
		}
		File file = new File(path);
		return file.exists();
	}

	/**
	 * Sizes the buffer from available() and fills it with a single read call. Returns null if
	 * opening or reading throws, and the finally block closes the stream on both paths.
	 */
	public static byte[] readFileBytes(String path){
		byte[] buffer = null;
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(path);
			int lenght = fin.available();
			buffer = new byte[lenght];
			fin.read(buffer);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally {
			if(fin != null) {
				try {
					fin.close();
				}catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return buffer;
	}

	/**
	 * 删除文件
	 * @param file
	 */
	public static void deleteRecursively(File file)
	{
		// Children are deleted before their directory because File.delete fails on a non-empty
		// directory. A null listFiles result is handled the same way as an empty directory.
		if (file.exists())
		{
			if (file.isFile())
			{
				if (!file.delete())
				{
					Debugger.e("FileUtils", "file delete fail");
				}
			}
			else if (file.isDirectory())
			{
				File files[] = file.listFiles();
				if ((files == null) || (files.length == 0))
				{
					if (!file.delete())
					{
						Debugger.e("FileUtils", "file delete fail");
					}
				}
				else
				{
					for (File childFile : files)
					{
						deleteRecursively(childFile);
					}

					file.delete();
				}

			}
		}
	}

	/**
	 * 删除目录下修改时间早于 liveTime 的缓存，video 目录只删除当前用户的子目录
	 */
	public static void deleteExpiredCache(File dir,long liveTime){
		// liveTime is an absolute epoch-millisecond cutoff compared directly with lastModified,
		// not a duration; for example, passing the current time minus one day removes entries
		// untouched for a day.
		if(!dir.exists()){
			return;
		}
		if(dir.isFile()){
			return;
		}
		try {
			if(dir.isDirectory()){

				File[] files = dir.listFiles();
				if(files == null || files.length==0){
					return;
				}
				for (File file : files){
					// For the entry named video, only the current user's subfolder (named by peer
					// id) is pruned, so other users' video folders stay. The age test reads the
					// video folder's own timestamp, not the subfolder's.
					if("video".equals(file.getName()))
					{
						File childFile = new File(file.getAbsoluteFile(),String.valueOf(IMLoginManager.getInstance().getPeerId()));
						if(!childFile.exists())
						{
							continue;
						}
						Long lastModifyTime = Long.valueOf(file.lastModified());
						if(lastModifyTime < liveTime)
						{
							deleteRecursively(childFile);
						}
					}else{
						// Any other entry, file or folder, is removed whole when older than the
						// cutoff. Only direct children of dir are examined here.
						Long lastModifyTime = Long.valueOf(file.lastModified());
						if(lastModifyTime < liveTime)
						{
							deleteRecursively(file);
						}
					}


				}
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * 保存文件
	 * @param bytes
	 */
	public static String saveCacheFile(final  byte[] bytes,long mid) {
		String newFilePath = null;
		try
		{
			// The target path comes from StringUtils.getCacheFilePath for this id, and
			// FileOutputStream truncates any existing file there. The path is returned on success
			// and null when anything throws, so callers test for null.
			newFilePath = StringUtils.getCacheFilePath(mid);
			File file = new File(newFilePath);
			FileOutputStream outStream = new FileOutputStream(file);
			try {
				outStream.write(bytes);
				outStream.flush();
			} finally {
				outStream.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			newFilePath = null;
		}
		return newFilePath;
	}

	/*
	* SDCard是否存在并且可以操作
	* */
	public static boolean isSdcardAvailable()
	{
		// Usable only when external storage is mounted and getFreeSpaceMb reports at least 5; a
		// mounted but nearly full card counts as unavailable.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);  //检查SDCard状态。
		if (sdCardExist)
		{
			long freeSpaceSize = StringUtils.getFreeSpaceMb();
			return freeSpaceSize >= 5L;
		}
		return false;
	}

	/**
	 * Copies the file in 1024-byte chunks into memory until read returns -1. A missing file or a
	 * read error is logged and yields null.
	 */
	public static byte[] readFileAsBytes(String fullFilePath)
	{
		byte[] bytes = null;
		FileInputStream fileInputStream;
		File imageFile;
		try
		{
			imageFile = new File(fullFilePath);
			fileInputStream = new FileInputStream(imageFile);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			try {
				while ((n = fileInputStream.read(b)) != -1)
				{
					bos.write(b, 0, n);
				}
			} finally {
				fileInputStream.close();
			}
			bos.close();
			bytes = bos.toByteArray();

		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * Picks the largest 1024-based unit the size reaches and prints two decimals: 1536 gives 1.5,
	 * printed "1.50K", and 3221225472 gives "3.00G". The pattern "#.00" puts no digit before the
	 * point for values under 1, so 0 prints ".00B".
	 */
	public static String formatFileSize(long fileSize) {

		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString;
		double lSize = 1024.0d;
		double lMidSize = 1048576.0d;
		double lGigaByteSize = 1073741824.0d;
		if (fileSize < lSize) {
			fileSizeString = df.format((double) fileSize) + "B";
		} else if (fileSize < lMidSize) {
			fileSizeString = df.format(fileSize / lSize) + "K";
		} else if (fileSize < lGigaByteSize) {
			fileSizeString = df.format(fileSize / lMidSize) + "M";
		} else {
			fileSizeString = df.format(fileSize / lGigaByteSize) + "G";
		}
		return fileSizeString;
	}

	/**
	 * Same thresholds with one decimal: 1536 gives "1.5K" and 1572864 gives "1.5M".
	 */
	public static String formatFileSizeShort(long fileSize) {

		DecimalFormat df = new DecimalFormat("#.0");
		String fileSizeString;
		double lSize = 1024.0D;
		double lMidSize = 1048576.0D;
		double lGigaByteSize = 1073741824.0D;
		if (fileSize < lSize) {
			fileSizeString = df.format((double) fileSize) + "B";
		} else if (fileSize < lMidSize) {
			fileSizeString = df.format(fileSize / lSize) + "K";
		} else if (fileSize < lGigaByteSize) {
			fileSizeString = df.format(fileSize / lMidSize) + "M";
		} else {
			fileSizeString = df.format(fileSize / lGigaByteSize) + "G";
		}
		return fileSizeString;
	}

	/**
	 * url must not be null. For ".../b.png?v=1" the extension is "png" (cut at the last '?'), and
	 * the result is the value of okio.ByteString.encodeUtf8(url).md5().hex() + ".png". A url ending in '/' gives "". With no
	 * dot after the last '/' the result ends in ".".
	 */
	public static String getCacheFileName(String url) {
		String fileName = "";
		int i = url.lastIndexOf("/") + 1;
		if (i < url.length()) {
			fileName = url.substring(i, url.length());
		}
		int j = url.lastIndexOf("?");
		if (j < 0) {
			j = url.length();
		}
		String extension = "";
		i = url.lastIndexOf('.', j - 1) + 1;
		int k = url.lastIndexOf('/');
		if (i > k) {
			extension = url.substring(i, j);
		}
		if (!TextUtils.isEmpty(fileName)) {
			// The hash covers the whole url, query included, so the same path with a different
			// query maps to a different cache file.
			fileName = okio.ByteString.encodeUtf8(url).md5().hex() + "." + extension;
			return fileName;
		} else {
			return "";
		}
	}

	public static String getFileNameForUrl(String url) {
		// Returns the hashed cache name, not the plain last segment that getFileName gives.
		return getCacheFileName(url);
	}
	/**
	 * Appends each name as a child path in order, so (dir, "a", "b") gives dir/a/b. The loop
	 * stores i in j and then steps to j + 1, so each index is visited once. With no names the
	 * directory itself is returned; the method either returns a File or throws.
	 */
	public static File joinPath(File directory, String... names) {
		if (directory == null) {
			throw new NullPointerException("directory must not be null");
		}
		if (names == null) {
			throw new NullPointerException("names must not be null");
		}
		int i;
		int j;
		for (i = 0;; i = j + 1) {
			j = names.length;
			if (i >= j)
				break;
			directory = new File(directory, names[i]);
			j = i;
		}
		return directory;
	}

	public static void deleteFileCache(File dir, String fileName) {
		Debugger.d("FileUtils","deleteFileCache,  start ");
		try {
			// The peer id is always appended, so this removes the file that writeFileCache writes
			// with appendPeerId true. A missing file is a no-op, and errors are only logged.
			String cacheName = fileName + IMLoginManager.getInstance().getPeerId();
			File cacheFile = joinPath(dir, new String[]{cacheName});
			if (cacheFile == null) {
				return;
			}
			if (cacheFile.exists()) {
				cacheFile.delete();
			}
		} catch (Exception e) {
			Debugger.e("FileUtils", "deleteFileCache e " + e.getMessage());
		}
		Debugger.d("FileUtils", "deleteFileCache,  end ");
	}

	public static void writeFileCache(Object data, File dir, String fileName, boolean appendPeerId) {
		Debugger.d("FileUtils","writeFileCache start ");
		try {
			String cacheName = appendPeerId ? fileName + IMLoginManager.getInstance().getPeerId() : fileName;
			File cacheFile = joinPath(dir, new String[]{cacheName});
			if (cacheFile == null) {
				return;
			}
			// The old file is deleted first, so passing null data clears the cache and leaves no
			// file behind.
			if (cacheFile.exists()) {
				cacheFile.delete();
			}
			if (data == null) {
				Debugger.d("FileUtils", "clear data end");
				return;
			}
			cacheFile.createNewFile();
			okio.BufferedSink sink = okio.Okio.buffer(okio.Okio.sink(cacheFile));
			try {
				// The object is serialized with the app's JsonParser.toJson and written as UTF-8.
				sink.writeUtf8(JsonParser.toJson(data));
				sink.flush();
			} finally {
				sink.close();
			}
		} catch (Exception e) {
			Debugger.e("FileUtils", "writeFileCache e " + e.getMessage());
		}
	}


	/**
	 * Returns null when the file is missing, is a directory, is empty, or fails to read or parse.
	 * The text goes first into a Gson tree (fully qualified because the app's own JsonParser is
	 * imported), and that tree is handed to the app's parseObject with the target class.
	 */
	public static <T> T readFileCacheToBean(String fileName, File dir, Class<T> clazz, boolean appendPeerId) {
		T bean = null;
		try {
			String cacheName = appendPeerId ? fileName + IMLoginManager.getInstance().getPeerId() : fileName;
			File cacheFile = joinPath(dir, new String[]{cacheName});
			if (cacheFile != null && cacheFile.exists() && cacheFile.isFile()) {
				Debugger.d("FileUtils", "readFileCacheToBean start");
				okio.BufferedSource source = okio.Okio.buffer(okio.Okio.source(cacheFile));
				String json = source.readUtf8();
				source.close();
				if (!TextUtils.isEmpty(json)) {
					bean = JsonParser.parseObject(new com.google.gson.JsonParser().parse(json), clazz);
				}
			}
		} catch (Exception e) {
			Debugger.e("FileUtils", "readFileCacheToBean e " + e.getMessage());
		}
		return bean;
	}

	public static <T> List<T> readFileCacheToList(String fileName, File dir, Class<T> clazz) {
		List list = null;
		try {
			// Unlike readFileCacheToBean, the peer id is always appended here. Returns null for a
			// missing, empty or unreadable file, and the unchecked cast relies on
			// parseListFromJson building elements of clazz.
			String cacheName = fileName + IMLoginManager.getInstance().getPeerId();
			File cacheFile = joinPath(dir, new String[]{cacheName});
			if (cacheFile != null && cacheFile.exists() && cacheFile.isFile()) {
				Debugger.d("FileUtils", "readFileCache start");
				okio.BufferedSource source = okio.Okio.buffer(okio.Okio.source(cacheFile));
				String json = source.readUtf8();
				source.close();
				if (!TextUtils.isEmpty(json)) {
					list = JsonParser.parseListFromJson(json, clazz);
				}
			}
		} catch (Exception e) {
			Debugger.e("FileUtils", "readFileCache e " + e.getMessage());
		}
		return (List<T>) list;
	}

	/**
	 * The last path segment of the url, without its query: the same name for every url that ends
	 * alike.
	 */
	public static String getFileName(String url) {
		int end = url.indexOf('?');
		if (end < 0) {
			end = url.length();
		}
		return url.substring(url.lastIndexOf('/', end - 1) + 1, end);
	}

	public static String getMessageCacheFileName(int prefix) {
		// The parts are concatenated with no separator: prefix 2 and peer id 100 give
		// "2cache_message_file_100".
		return prefix + "cache_message_file_" + IMLoginManager.getInstance().getPeerId();
	}
}
