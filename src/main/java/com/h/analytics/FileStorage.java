/*
 * Reads cached event files from each endpoint's folder into a sorted pending set for that
 * endpoint. It deletes files either when they fail to load or when their endpoint's pending
 * records are purged. Each file is read under an exclusive file lock, and its CRC32 must match the
 * stored header before its payload becomes a pending CacheRecord; files that fail are handed to a
 * single-thread executor for deletion. The public methods synchronize on the singleton, and the
 * pending sets they return are the live ones, so callers that change them change the store's
 * state.
 */
package com.h.analytics;

import android.text.TextUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.CRC32;

/**
 * 事件缓存文件存储类
 */
public class FileStorage {
    private Lock mutex = new ReentrantLock();
    private static FileStorage instance; // Singleton
    /**
     * Maps each endpoint index to an open RandomAccessFile on that endpoint's Lock file, opened at
     * construction.
     */
    private Map lockFiles; // 各端点的锁文件
    private Map lockHolders;
    /**
     * Maps each endpoint index to a TreeSet of CacheRecords ordered by name; the constructor
     * creates one set per endpoint, so a lookup for a known endpoint finds a set.
     */
    private HashMap pendingByType; // 等待执行
    /**
     * A single thread, so queued file deletions run one at a time in the order they were
     * submitted.
     */
    private ExecutorService executor; // 线程池
    /**
     * Reused for every file read; loadRecords holds the instance lock while it uses it.
     */
    private CRC32 crc; // 循环冗余检验

    /**
     * 加载文件
     */
    private FileStorage() {
        initFolders(); // 初始化文件夹
        pendingByType = new HashMap();
        Endpoint[] endpoints = Endpoint.values();
        int length = endpoints.length;
        for (int i = 0; i < length; i++) {
            pendingByType.put(endpoints[i].getIndex(), new TreeSet());
        }
        executor = Executors.newSingleThreadExecutor();
        crc = new CRC32();
    }

    public static FileStorage getInstance() {
        // Locks on every call, unlike CacheManager's double-checked lookup.
        synchronized (FileStorage.class) {
            if (instance == null) {
                instance = new FileStorage();
            }
        }
        return instance;
    }

    private void initFolders() {

        lockFiles = new HashMap();
        lockHolders = new HashMap();
        try {
            for (Endpoint endpoint : Endpoint.values()) {
                File dataPath = new File(GlobalState.appContext.getFilesDir(), endpoint.getFolder());
                File subPath = new File(dataPath, endpoint.getSubFolder());
                // If a folder cannot be created, the loop stops there, and later endpoints get no
                // lock file.
                if (!subPath.exists() && !subPath.mkdirs()) {
                    return;
                }
                // The lock file sits in the endpoint folder and is named Lock plus the index, e.g.
                // Lock0 for index 0.
                File lockFile = new File(dataPath, "Lock" + endpoint.getIndex());
                lockFiles.put(endpoint.getIndex(), new RandomAccessFile(lockFile, "rw"));
            }
        } catch (Throwable t) {
            ErrorUtil.report(t);
        }
    }

    /**
     * 添加事件
     */
    public synchronized void addRecord(CacheRecord record, Endpoint endpoint) {
        try {
            // Null inputs are ignored; a record whose name equals a pending one is not added,
            // because the set compares by name.
            if (endpoint == null || record == null) {
                return;
            }
            ((TreeSet) pendingByType.get(endpoint.getIndex())).add(record);
        } catch (Throwable t) {
            ErrorUtil.report(t);
        }
    }

    /**
     * @param count 文件最大数
     * @param paronFolder  父目录，为空时使用应用files目录
     */
    public synchronized TreeSet loadRecords(Endpoint endpoint, int count, String paronFolder) {
        RandomAccessFile lockFile = null;
        FileLock lock = null;
        CacheRecord record = null;
        // A null paronFolder reads the endpoint sub-folder directly under files; otherwise the
        // path is files/paronFolder/sub-folder.
        File appEventPath = GlobalState.appContext.getFilesDir(); // data/data/包名/files/
        File dataPath = appEventPath;
        if (paronFolder != null) {
            dataPath = new File(dataPath, paronFolder);
        }
        File operationPath = new File(dataPath, endpoint.getSubFolder());
        if (!operationPath.exists()) {
            Logger.info(new String[]{"operationFolder is not exists: " + operationPath});
        } else {
            // File.list returns names in no guaranteed order, so which files fall inside the count
            // limit is not fixed.
            String[] cacheNameList = operationPath.list();
            if (cacheNameList != null && cacheNameList.length > 0) {
                int maxFetchCount = count;
                // Example: count 100 with 30 files reads 30, and count 70 with 200 files reads the
                // first 70 listed names.
                if (cacheNameList.length < maxFetchCount) {
                    maxFetchCount = cacheNameList.length;
                }
                for (int i = 0; i < maxFetchCount; i++) {
                    try {
                        File cacheFile = new File(operationPath, cacheNameList[i]);
                        // Created before the read so that the delete task below knows the file
                        // name even when reading throws.
                        record = new CacheRecord(cacheNameList[i]);
                        lockFile = new RandomAccessFile(cacheFile, "rw");
                        lock = lockFile.getChannel().tryLock(); // 文件加锁，防止相同文件读取
                        // A null lock means another program holds the file; it is skipped, not
                        // deleted.
                        if (lock == null) {
                            lockFile.close();
                            continue;
                        }
                        // 文件格式：1字节头，CRC校验值，数据长度，数据
                        lockFile.seek(1L);
                        // Checksum and length are read as big-endian ints; a negative length
                        // throws, and the file is then queued for deletion.
                        int cacheKey = lockFile.readInt();
                        int len = lockFile.readInt();
                        byte[] cacheBytes = new byte[len];
                        // A file shorter than its stated length throws EOFException and is queued
                        // for deletion.
                        lockFile.readFully(cacheBytes);
                        crc.reset();
                        crc.update(cacheBytes);
                        // Uses the same int truncation that CacheRecord.writeData applies.
                        if (cacheKey == (int) crc.getValue()) {
                            if (cacheBytes != null) {
                                // A loaded file stays on disk; purgeRecords removes it later.
                                record.writeData(cacheBytes);
                                addRecord(record, endpoint);
                            } else {
                                executor.execute(new FileDeleteTask(record, endpoint, paronFolder));
                            }
                        } else {
                            // A checksum mismatch deletes the file.
                            executor.execute(new FileDeleteTask(record, endpoint, paronFolder));
                        }
                    } catch (Throwable t) {
                        // Any read failure also deletes the file; record still names it because it
                        // was created before the read began.
                        executor.execute(new FileDeleteTask(record, endpoint, paronFolder));
                    } finally {
                        try {
                            // The lock is released before the file is closed, and both are reset
                            // to null so the next iteration's finally cannot touch old handles.
                            if (lock != null) {
                                lock.release();
                                lock = null;
                            }
                            if (lockFile != null) {
                                lockFile.close();
                                lockFile = null;
                            }
                        } catch (Throwable t) {
                        }
                    }
                }
            }
        }
        // Returns the endpoint's live pending set, which also holds records added by earlier
        // loads, not just the ones read now.
        TreeSet treeSet = (pendingByType == null || endpoint == null) ? null : (TreeSet) pendingByType.get(Integer.valueOf(endpoint.getIndex()));

        return treeSet;
    }

    public synchronized void purgeRecords(Endpoint endpoint) {
        // Runs on the calling thread while the instance lock is held, not on the executor.
        new FolderCleanTask(endpoint).run();
    }

    public synchronized void clearPending(Endpoint endpoint) {
        try {
            // Exceptions, such as a null endpoint, are dropped.
            TreeSet sets = (TreeSet) pendingByType.get(endpoint.getIndex());
            sets.clear();
        } catch (Throwable t) {

        }
    }

    /**
     * 删除事件文件
     */
    class FileDeleteTask implements Runnable {
        /**
         * Directory that holds the record's file, fixed at construction from the parent folder
         * passed in.
         */
        private final String path;
        private final CacheRecord record;

        private FileDeleteTask(CacheRecord record, Endpoint endpoint, String paronFolder) {
            String appPath = GlobalState.appContext.getFilesDir().getAbsolutePath();
            // A null or empty parent folder means the files root.
            if (!TextUtils.isEmpty(paronFolder)) {
                appPath += File.separator + paronFolder;
            }
            String endPointPath = endpoint.getSubFolder();
            this.path = appPath + File.separator + endPointPath;
            this.record = record;
        }

        @Override
        public void run() {
            try {
                String path = this.path + File.separator + this.record.getName();
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Throwable t) {
                ErrorUtil.report(t);
            }
        }
    }

    /**
     * 文件夹清理任务
     */
    class FolderCleanTask implements Runnable {
        private final String dirPath;
        private final String filePath;
        private final TreeSet records;

        private FolderCleanTask(Endpoint endpoint) {
            // Two candidate directories: the sub-folder directly under files and the sub-folder
            // inside the endpoint folder, matching the two load passes in CacheManager.
            dirPath = GlobalState.appContext.getFilesDir() + File.separator + endpoint.getSubFolder();
            filePath = GlobalState.appContext.getFilesDir() + File.separator + endpoint.getFolder() + File.separator + endpoint.getSubFolder();
            // The live pending set, so draining it below also empties the store's set.
            records = (TreeSet) pendingByType.get(endpoint.getIndex());
        }

        @Override
        public void run() {
            try {
                if (records != null) {
                    while (!records.isEmpty()) {
                        // pollFirst removes records in name order; each name is deleted from both
                        // directories where present.
                        CacheRecord record = (CacheRecord) records.pollFirst();
                        if (record != null) {
                            File dir = new File(dirPath);
                            if (dir.exists()) {
                                deleteRecordFile(dir.getAbsolutePath(), record); // 清除缓存文件
                            }

                            File file = new File(filePath);
                            if (file.exists()) {
                                deleteRecordFile(file.getAbsolutePath(), record);
                            }
                        }
                    }
                    records.clear();
                }
            } catch (Throwable th) {
                ErrorUtil.report(th);
            }
        }

        //删除缓存事件发送的文件
        private void deleteRecordFile(String s, CacheRecord record) {
            String str = s + File.separator + record.getName();
            File deleteFile = new File(str);
            if (deleteFile.exists() && !deleteFile.delete()) {
            }
        }
    }

}
