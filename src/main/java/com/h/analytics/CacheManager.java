/*
 * Loads cached event records for an endpoint through the FileStorage singleton, decodes their
 * payloads in place, and passes delete and clear requests on to the same store. The singleton
 * registers itself on EventBus2 when the class loads, and building it sets the static key that the
 * first decoding pass uses. Loading first takes up to 100 records from the app files area. It then
 * fills the remaining slots from the endpoint's own folder and decodes that second batch with
 * DataLoader instead of the key.
 */
package com.h.analytics;

import java.util.HashMap;
import java.util.TreeSet;

/**
 * 事件缓存管理类
 */
public class CacheManager {
    private volatile static CacheManager instance = null; // 单例
    /**
     * Assigned by the private constructor, which the static block runs at class load; every decode
     * in the first pass of loadRecords uses it.
     */
    static byte[] key; // 缓存key
    static HashMap recordsByKey = new HashMap();
    static HashMap recordsByName = new HashMap();
    static String charset = "utf-8"; // 编码名称

    /**
     * 注册到事件总线
     */
    static {
        try {
            // Building the instance here also sets key, and any failure is swallowed, so class
            // initialization never aborts.
            EventBus2.getInstance().register(getInstance());
        } catch (Throwable t) {
        }
    }

    /**
     * 加载缓存文件
     */
    public TreeSet loadRecords(Endpoint endpoint) {
        TreeSet newRecordSet = new TreeSet();
        TreeSet diskRecordSet = null;
        try {
            // The first pass reads from the files root because the parent folder is null, and it
            // is capped at 100 records.
            diskRecordSet = FileStorage.getInstance().loadRecords(endpoint, 100, null);
            if (diskRecordSet != null && diskRecordSet.size() > 0) {
                for (Object diskRecord : diskRecordSet) {
                    try {
                        CacheRecord encryptedRecord = (CacheRecord) diskRecord;
                        // If decoding throws, the record keeps its stored bytes and still stays in
                        // the set.
                        byte[] decryptedData = DataEncoder.decode(encryptedRecord.getData(), key);
                        encryptedRecord.writeData(decryptedData);
                    } catch (Throwable t) {
                    }
                }
                // diskRecordSet is FileStorage's live pending set for this endpoint, so its
                // records are copied out before the clear, and the second load then refills that
                // same set.
                newRecordSet.addAll(diskRecordSet);
                diskRecordSet.clear();
            }

            int loadedCount = newRecordSet.size();
            // Example: 30 records from the first pass leave room for 70 from the endpoint folder.
            if (loadedCount < 100) { // 从端点目录下继续加载
                diskRecordSet = FileStorage.getInstance().loadRecords(endpoint, 100 - loadedCount, endpoint.getFolder());
                if (diskRecordSet != null && diskRecordSet.size() > 0) {
                    for (Object assetRecord : diskRecordSet) {
                        try {
                            CacheRecord assetEncryptedRecord = (CacheRecord) assetRecord;
                            byte[] assetDecodedData = DataLoader.decode(assetEncryptedRecord.getData()); // decode data
                            // A null or empty decode result leaves the stored bytes in place.
                            if (assetDecodedData != null && assetDecodedData.length != 0) {
                                assetEncryptedRecord.writeData(assetDecodedData);
                            }
                        } catch (Throwable t) {
                        }
                    }
                }
            }
            if (newRecordSet.size() > 0) {
                if (diskRecordSet != null) {
                    // Merges the first-pass records back into the pending set that the second load
                    // filled, so the returned set holds both batches; when the second pass was
                    // skipped, this restores the records cleared above.
                    diskRecordSet.addAll(newRecordSet); // 新的数据加入，准备重新发送
                }
            }
        } catch (Throwable t) {
            ErrorUtil.report(t);
        }
        return diskRecordSet;
    }

    /**
     * 删除文件
     */
    public void deleteRecords(Endpoint endpoint) {
        try {
            // Deletes the files named by the endpoint's pending records and empties that set.
            FileStorage.getInstance().purgeRecords(endpoint);
        } catch (Throwable t) {
            ErrorUtil.report(t);
        }
    }

    public void clearPending(Endpoint endpoint) {
        try {
            // Failures here are dropped without being reported, unlike in deleteRecords.
            FileStorage.getInstance().clearPending(endpoint);
        } catch (Throwable t) {
        }
    }

    public static CacheManager getInstance() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // threads that skip the lock.
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取加密key
     */
    private CacheManager() {
        // The key comes from the hashed package name and falls back to the bytes of the
        // GlobalState simple name when there is no context or the hash is null.
        String packageName = GlobalState.appContext == null ? null : DataEncoder.hash(GlobalState.appContext.getPackageName());
        if (packageName == null) {
            key = GlobalState.class.getSimpleName().getBytes();
        } else {
            key = packageName.getBytes();
        }
    }


}
