/*
 * Static file helpers for streaming copies, whole-file reads and byte comparisons, recursive
 * deletion, folder creation, and working folders and zip files named from the current time as
 * yyyy_MM_dd_HH_mm_ss. Most methods catch their own exceptions, log them through Debugger and
 * report failure as null or false, while closeQuietly releases streams in finally blocks.
 * orderByFileLastModified sorts a listing by the 19-character time prefix that those generated
 * names carry, so folders filled by the two generate methods list newest first.
 */
package com.meltavel.log.utils;

import com.meltavel.log.watcher.Debugger;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.zip.ZipOutputStream;

/**
 * The type File utils.
 */
public class FileUtils {
    /**
     * Log tag passed to every Debugger call in this class.
     */
    private static final String TAG = "FileUtils";

    /**
     * Chunk size in bytes for the copy loops in copy and copyFile.
     */
    private static final int BUFFER_SIZE = 4096;

    /**
     * Pumps in to out chunk by chunk until read returns -1; neither stream is closed here, so the
     * caller keeps ownership of both.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int c;
        while ((c = in.read(buffer, 0, buffer.length)) != -1) {
            out.write(buffer, 0, c);
        }
    }

    /**
     * Read line content string.
     *
     * @param fileSrc the file src
     * @return the string
     */
    public static String readLineContent(File fileSrc) {
        // Reads with the platform default charset and ends every line, including the last, with
        // CRLF whatever the original terminator; an empty file yields an empty string and any
        // failure yields null.
        BufferedReader bReader = null;

        String line = null;
        FileInputStream fIn = null;
        InputStreamReader iReader = null;

        try {
            StringBuilder stringBuilder = new StringBuilder();
            fIn = new FileInputStream(fileSrc);
            iReader = new InputStreamReader(fIn);
            bReader = new BufferedReader(iReader);
            while ((line = bReader.readLine()) != null)
            {
            // Add newline characters
                stringBuilder.append(line);
                stringBuilder.append("\r\n");
            }

            return stringBuilder.toString();
        } catch (Exception e) {
            Debugger.e(TAG, "readLineContent, Exception = " + e.getMessage());
        } finally {

            closeQuietly(fIn);
            closeQuietly(iReader);

        }
        return null;
    }

    /**
     * Is same file boolean.
     *
     * @param f1 the f 1
     * @param f2 the f 2
     * @return the boolean
     */
    public static boolean isSameFile(File f1, File f2) {
        // Sizes come from available() on freshly opened streams, and each file is then loaded with
        // a single read call into an array of that size before a byte-by-byte comparison; any
        // exception, such as a missing file, returns false.
        FileInputStream fIn1 = null;
        FileInputStream fIn2 = null;
        try {
            fIn1 = new FileInputStream(f1);
            fIn2 = new FileInputStream(f2);

            int size1 = fIn1.available();
            int size2 = fIn2.available();
            if (size1 != size2) {
                return false;
            }

            byte[] buffer1 = new byte[size1];
            byte[] buffer2 = new byte[size2];

            fIn1.read(buffer1);
            fIn2.read(buffer2);

            for (int i = 0; i < size1; i++) {
                if (buffer1[i] != buffer2[i]) {
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            Debugger.e(TAG, "isSameFile, Exception =" + e.getMessage());
        } finally {
            closeQuietly(fIn1);
            closeQuietly(fIn2);
        }

        return false;
    }

    /**
     * Copy file.
     *
     * @param oldPath the old path
     * @param newPath the new path
     */
    public static void copyFile(String oldPath, String newPath) {
        // A missing source returns silently and copy errors are only logged, so callers get no
        // signal of failure; an existing target is overwritten.
        Debugger.d(TAG, "copyFile, oldPath is " + oldPath + ", newPath is " + newPath);

        InputStream inStream = null;
        FileOutputStream fs = null;
        try {
            int byteread = 0;

            File oldFile = new File(oldPath);
            if (!oldFile.exists()) {
                return;
            } else {
                inStream = new FileInputStream(oldPath);
                fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[BUFFER_SIZE];
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
            }
        } catch (Exception e) {
            Debugger.e(TAG, "copyFile, Exception = " + e.getMessage());
        } finally {
            closeQuietly(inStream);
            closeQuietly(fs);
        }
    }

    /**
     * Write file.
     *
     * @param file the file
     * @param out  the out
     * @throws IOException the io exception
     */
    public static void writeFile(File file, OutputStream out) throws IOException {
        // out is written but not closed, so the caller must flush and close it; only the input
        // stream opened here is released.
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            copy(in, out);
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Close quietly.
     *
     * @param closeable the closeable
     */
    public static void closeQuietly(Closeable closeable) {
        // Null is ignored and a failing close only prints its stack trace, so cleanup in finally
        // blocks never throws.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Write file boolean.
     *
     * @param file    the file
     * @param content the content
     * @return the boolean
     */
    public static boolean writeFile(File file, String content) {
        // The result of creating parent folders is ignored; if the folder is still missing,
        // FileWriter throws and the method returns false. It returns true once write returns, even
        // if the later close fails quietly.
        checkCreateParentFolder(file);
        FileWriter output = null;
        boolean write = false;
        try {
            output = new FileWriter(file);
            output.write(content);
            write = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(output);
        }
        return write;
    }

    /**
     * Delete file.
     *
     * @param f the f 1
     */
    public static void deleteFile(File f) {
        // Directories are emptied depth first before their own delete call, since File.delete only
        // removes empty directories; a null listing skips the recursion and a failed delete is
        // only logged.
        if (f == null) {
            return;
        } else if (f.isDirectory()) {
            //destroy directory
            File[] fArray = f.listFiles();
            if (fArray != null) {
                for (File item : fArray) {
                    deleteFile(item);
                }
            }
        }

        //destroy file
        if (!f.delete()) {
            Debugger.w(TAG, "deleteFile, failed to delete file, path is " + f.getAbsolutePath());
        }
    }

    /**
     * New zip output stream zip output stream.
     *
     * @param zipFile the zip file
     * @return the zip output stream
     * @throws IOException the io exception
     */
    public static ZipOutputStream newZipOutputStream(File zipFile)
            throws IOException {
        // A FileNotFoundException is replaced by a new IOException carrying no message or cause;
        // the caller must close the returned stream.
        try {
            return new ZipOutputStream(new FileOutputStream(zipFile));
        } catch (FileNotFoundException e) {
            throw new IOException();
        }
    }


    /**
     * Creates the directory if it does not exist.
     *
     * @param file the directory
     * @return whether the file is a directory
     */
    public static boolean checkCreateDirectory(File file) {
        if (null == file) {
            return false;
        }

        // mkdirs runs only when nothing exists at the path, so an existing regular file is left
        // alone and the result below is false for it.
        if ((!file.exists()) && (!file.mkdirs())){
            Debugger.w(TAG, "checkCreateDirectory, failed to mkdirs file");
        }

        return file.isDirectory();
    }

    /**
     * Check create parent folder boolean.
     *
     * @param pFile the p file
     * @return the boolean
     */
    public static boolean checkCreateParentFolder(File pFile) {
        if (null == pFile) {
            return false;
        }

        // A path with no parent, such as a bare file name, counts as success; otherwise the result
        // is whether the parent is a directory after the mkdirs attempt.
        File parentFile = pFile.getParentFile();
        if (parentFile != null && !parentFile.isDirectory()) {
            if(!parentFile.mkdirs()) {
                Debugger.w(TAG, "checkCreateParentFolder, failed to mkdirs pFile");
            }
        }

        if (null == parentFile || parentFile.isDirectory()) {
            return true;
        }

        return false;
    }

    /**
     * Gets the unordered file list.
     *
     * @param filePath the file path
     * @return the unordered file list
     */
    public static File[] getUnorderedFileList(String filePath) {
        // Returns null for a null path, and File.listFiles also returns null when the path is not
        // a readable directory; order is whatever the file system gives.
        if (null == filePath) {
            Debugger.w(TAG, "getUnorderedFileList, filePath is null");
            return null;
        }

        File file = new File(filePath);
        return file.listFiles();
    }

    /**
     * Order by file last modified file [ ].
     *
     * @param filePath the file path
     * @return the file [ ]
     */
    public static File[] orderByFileLastModified(String filePath) {
        if (null == filePath) {
            Debugger.w(TAG, "orderByFileLastModified, filePath is null");
            return null;
        }

        File           file = new File(filePath);
        File[]         fs   = file.listFiles();
        if (null == fs) {
            Debugger.w(TAG, "orderByFileLastModified, fs is null， filePath is " + filePath);
            return null;
        }

        // Orders by names, not modification times: two names of at least 19 characters compare by
        // their first 19 characters with underscores removed, parsed as a long, largest first. A
        // yyyy_MM_dd_HH_mm_ss prefix drops its five underscores and leaves 14 digits, so newer
        // timestamps come first, and a generated name with .zip after the prefix still qualifies.
        Arrays.sort(fs, new Comparator<File>() {

            @Override
            public int compare(File lhs, File rhs) {
                String path0 = lhs.getName();
                String path1 = rhs.getName();
                int    len0  = path0.length();
                int    len1  = path1.length();

                if (len0 >= 19 && len1 >= 19) {
                    path0 = path0.substring(0, 19).replace("_", "");
                    path1 = path1.substring(0, 19).replace("_", "");

                    long path0Long = 0L;
                    long path1Long = 0L;
                    // Parsing stops at the first failure, so that name and any not yet parsed stay
                    // at 0, which sorts after any positive value.
                    try {
                        path0Long = Long.parseLong(path0);
                        path1Long = Long.parseLong(path1);
                    }catch (Exception e) {
                        Debugger.e(TAG, "orderByFileLastModified, Exception " + e.getMessage());
                    }
                    return Long.compare(path1Long, path0Long);
                } else {
                    // If either name is shorter than 19 characters the longer name sorts first, so
                    // short names go after timestamped ones; equal short lengths compare as equal.
                    return len1 - len0;
                }
            }
        });

        return fs;
    }

    /**
     * Generate current working directory file.
     *
     * @param parentFile the parent file
     * @return the file
     */
    public static File generateCurrentWorkingDirectory(File parentFile) {
        File f = null;
        if (checkCreateDirectory(parentFile)) {
            GregorianCalendar calendar = new GregorianCalendar();
            SimpleDateFormat  sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.ENGLISH);
            calendar.setTimeInMillis(System.currentTimeMillis());
            String fileName = sdf.format(calendar.getTime());
            f = new File(parentFile, fileName);

            // Names have one-second resolution, so a second call within the same second finds the
            // folder already there and returns null instead of reusing it; a parent that cannot be
            // made a directory also gives null.
            if (!f.exists()) {
                if(!f.mkdirs()) {
                    Debugger.w(TAG, "generateCurrentWorkingDirectory, failed to mkdirs file");
                }

                if (f.isDirectory()) {
                    return f;
                }

                return null;
            }
        }

        return null;
    }

    /**
     * Generate current working zip file file.
     *
     * @param parentFile the parent file
     * @return the file
     */
    public static File generateCurrentWorkingZipFile(File parentFile) {
        File f = null;
        // Same naming as generateCurrentWorkingDirectory plus .zip, giving 23-character names; the
        // file is created empty, and an existing file of that name, a failed creation or an I/O
        // exception all return null.
        if (checkCreateDirectory(parentFile)) {

            GregorianCalendar calendar = new GregorianCalendar();
            SimpleDateFormat  sdf      = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.ENGLISH);
            calendar.setTimeInMillis(System.currentTimeMillis());
            String fileName = sdf.format(calendar.getTime());
            fileName += ".zip";
            f = new File(parentFile, fileName);
            try {
                if (!f.exists()) {
                    if(!f.createNewFile()) {
                        Debugger.w(TAG, "generateCurrentWorkingZipFile, failed to createNewFile file");
                    }

                    if (f.isFile()) {
                        return f;
                    }

                    return null;
                }
            } catch (Exception e) {
                Debugger.e(TAG, "generateCurrentWorkingZipFile, Exception = " + e.getMessage());
            }
        }

        return null;
    }
}
