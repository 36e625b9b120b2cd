/*
 * Gathers the files for a debug dump on a background thread: writes a text file of device and app
 * version details, rebuilds the container's include list from the app's database files and
 * shared-preference XML files, then notifies the listener on the UI thread. The container is
 * shared: this task writes mInfoFile and replaces the contents of mIncludeFileList, and
 * ArchiveZipTask reads both. The data folders are found from the path the context gives for a
 * database named "external.db"; only that path's parent folders are used, so the file itself need
 * not exist.
 */
package com.meltavel.log.dump;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.meltavel.log.listener.IPrepareFileListListener;
import com.meltavel.log.utils.ExecutorUtils;
import com.meltavel.log.utils.FileUtils;
import com.meltavel.log.watcher.DebuggerManager;

import java.io.File;

public class DumpFileTask implements Runnable {

    private final Context mContext;
    private final DebuggerManager.StorageContainer mContainer;
    private IPrepareFileListListener mPrepareFileListener;

    public DumpFileTask(Context context, DebuggerManager.StorageContainer container) {
        mContext = context;
        mContainer = container;
    }

    public void setPrepareFileListener(IPrepareFileListListener listener) {
        mPrepareFileListener = listener;
    }

    /**
     * The listener is optional; with none set, completion goes unreported.
     */
    private void doFinish() {
        if (mPrepareFileListener != null) {
            mPrepareFileListener.onPrepareFileListFinish(this);
        }
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        doImpl();
        ExecutorUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doFinish();
            }
        });
    }

    private void doImpl() {
        writeInfoFile(mContainer.mInfoFile);

        // Cleared before refilling so running the task again does not add the same files twice.
        mContainer.mIncludeFileList.clear();

        File dbFolder = null;
        // The database path's parent is the databases folder, and that folder's parent is the
        // app's data folder, where shared_prefs lives.
        File dbPath = mContext.getDatabasePath("external.db");
        if (dbPath != null) {
            dbFolder = dbPath.getParentFile();
        }
        File baseDataFolder = null;
        if (dbFolder != null) {
            baseDataFolder = dbFolder.getParentFile();
        }

        // process xxx.db
        if (dbFolder != null) {
            // Only names ending exactly in ".db" are taken, so companion files such as
            // "x.db-journal" are left out.
            handleIncludeFiles(dbFolder, ".db");
        }

        // process shared_prefs/xxx.xml
        if (baseDataFolder != null) {
            handleIncludeFiles(new File(baseDataFolder, "shared_prefs"), ".xml");
        }
    }

    private void handleIncludeFiles(File folder, String endStr) {
        if (folder != null && folder.isDirectory()) {
            File[] files = folder.listFiles();
            // listFiles returns null when the folder cannot be read; nothing is added then.
            if (files != null) {
                for (File file : files) {
                    // The suffix match is case-sensitive: "a.DB" is not included.
                    if (file.getName().endsWith(endStr)) {
                        checkAddIncludeFile(file);
                    }
                }
            }
        }
    }

    /**
     * Writes one "key:value" line per field, for example "version_sdk_int:30".
     */
    private void writeInfoFile(File infoFile) {
        StringBuilder message = new StringBuilder();

        CharSequence model = Build.MODEL;
        // Empty or null Build fields become "", since appending a null CharSequence would write
        // the text "null".
        if (TextUtils.isEmpty(model)) {
            model = "";
        }
        message.append("model:").append(model).append("\n");
        CharSequence display = Build.DISPLAY;
        if (TextUtils.isEmpty(display)) {
            display = "";
        }
        message.append("display:").append(display).append("\n");
        CharSequence versionRelease = Build.VERSION.RELEASE;
        if (TextUtils.isEmpty(versionRelease)) {
            versionRelease = "";
        }
        message.append("version_release:").append(versionRelease).append("\n");
        message.append("version_sdk_int:").append(Build.VERSION.SDK_INT).append("\n");

        // Both version fields stay "" when the package lookup fails.
        String versionName = "";
        String versionCode = "";
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            if (packageInfo != null) {
                versionName = packageInfo.versionName;
                // versionCode is an int and is turned into text for the line below.
                versionCode = String.valueOf(packageInfo.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        message.append("version_name:").append(versionName).append("\n");
        message.append("version_code:").append(versionCode).append("\n");

        String text = message.toString();
        FileUtils.checkCreateParentFolder(infoFile);
        FileUtils.writeFile(infoFile, text);
    }

    private void checkAddIncludeFile(File file) {
        // Also drops subfolders whose names happen to end in the suffix.
        if (file.exists() && file.isFile()) {
            mContainer.mIncludeFileList.add(file);
        }
    }
}
