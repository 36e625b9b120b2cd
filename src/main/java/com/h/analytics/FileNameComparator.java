/*
 * Orders File objects by plain name with String ordering and ignores their directories; arguments
 * that are not Files throw ClassCastException.
 */
package com.h.analytics;

import java.io.File;
import java.util.Comparator;

/**
 * 文件名称比较
 */
class FileNameComparator implements Comparator {

    @Override
    public int compare(Object object1, Object object2) {
        return compareByName((File) object1, (File) object2);
    }

    public int compareByName(File f1, File f2) {
        return f1.getName().compareTo(f2.getName());
    }
}
