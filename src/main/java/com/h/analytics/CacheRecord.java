/*
 * A named cache entry that keeps its own copy of a payload, together with the payload's length and
 * CRC32 checksum, and, as a Properties, extra string-valued attributes. Records sort by name, so a
 * TreeSet treats two records with the same name as one.
 */
package com.h.analytics;

import java.util.Properties;
import java.util.zip.CRC32;

/**
 * 缓存记录
 */
public class CacheRecord extends Properties implements Comparable {
    private String name; // 记录名称
    private byte[] data; // 记录数据
    private int checksum; // 校验值
    private int length; // 数据长度
    private CRC32 crc; // 循环冗余检验

    @Override
    public int compareTo(Object another) {
        // The cast is unchecked, so comparing with anything other than a CacheRecord throws
        // ClassCastException.
        return compareByName((CacheRecord) another);
    }

    public CacheRecord(String name) {
        this.name = name;
    }

    public CacheRecord(byte[] data) {
        // Names from generateId have the form millis_pid, so two records made in the same
        // millisecond by one process share a name and count as one in a sorted set.
        this(generateId(), data);
    }

    private CacheRecord(String name, byte[] data) {
        this(name);
        this.crc = new CRC32();
        writeData(data);
    }

    public static String generateId() {
        // Example: a time of 12345 ms and pid 678 give the name 12345_678.
        return System.currentTimeMillis() + "_" + Long.toString(android.os.Process.myPid());
    }

    public String getName() {
        return this.name;
    }

    public byte[] getData() {
        return this.data;
    }

    public int getChecksum() {
        return this.checksum;
    }

    public int getLength() {
        return this.length;
    }

    public int putInt(String name, int value) {
        String oldValue = (String) setProperty(name, String.valueOf(value));
        // Returns the previous value parsed as an int, or 0 when the key was new; parseInt throws
        // if the stored text is not a number.
        return oldValue == null ? 0 : Integer.parseInt(oldValue);
    }

    public byte[] putBytes(String name, byte[] value) {
        String oldValue = (String) setProperty(name, bytesToString(value));
        // Bytes pass through the platform default charset in both directions.
        return oldValue == null ? null : toBytes(oldValue);
    }

    public int getInt(String name) {
        // Throws NumberFormatException when the key is absent, because getProperty then yields
        // null.
        return Integer.parseInt(super.getProperty(name));
    }

    public byte[] getBytes(String name) {
        return toBytes(super.getProperty(name));
    }

    public final void writeData(byte[] data) {
        if (data != null) {
            if (crc == null) {
                this.crc = new CRC32();
            }
            // Copies the input so later changes to the caller's array cannot alter the data or the
            // checksum; a null argument leaves all state unchanged.
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
            this.length = this.data.length;
            crc.reset();
            crc.update(this.data);
            // Keeps the low 32 bits of the CRC32 value, the same int form that FileStorage
            // compares with a cache file's header.
            checksum = (int) crc.getValue();
        }
    }

    /**
     * String to byte[]
     */
    public byte[] toBytes(String data) {
        return data != null ? data.getBytes() : null;
    }

    public String bytesToString(byte[] data) {
        // Decodes with the platform default charset.
        return new String(data);
    }

    /**
     * 通过名称比较
     */
    public int compareByName(CacheRecord record) {
        return getName().compareTo(record.getName());
    }

}
