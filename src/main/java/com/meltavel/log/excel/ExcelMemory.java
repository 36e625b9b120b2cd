/*
 * Collects Debug.MemoryInfo snapshots as rows of nine strings and hands them to ExcelManager to
 * save as a spreadsheet. Callers add snapshots with addMemoryInfo and then call
 * dumpMemoryInfoIntoExcel. clear drops both the collected rows and ExcelManager's formats.
 */
package com.meltavel.log.excel;

import android.os.Debug;

import com.meltavel.log.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExcelMemory {

    private static final String TAG = ExcelMemory.class.getName();
    /**
     * Header names in the same order as the values added in addMemoryInfo, so the two must change
     * together.
     */
    private static final String[] COLUMN_NAMES = new String[] {"dalvikPss", "dalvikSharedDirty", "dalvikPrivateDirty",
                    "nativePss", "nativeSharedDirty", "nativePrivateDirty",
                    "otherPss", "otherSharedDirty", "otherPrivateDirty"};

    /**
     * Null until the first addMemoryInfo and null again after clear. Dumping while it is null
     * makes ExcelManager log a warning and write nothing.
     */
    private List<List<String>> mMemoryInfoList;

    public ExcelMemory() {
    }

    public void dumpMemoryInfoIntoExcel(File excelFile) {
        // Makes sure the target folder exists before the workbook file is created in it.
        FileUtils.checkCreateParentFolder(excelFile);

        ExcelManager.writeMemoryIntoExcel(excelFile.getAbsolutePath(), COLUMN_NAMES, mMemoryInfoList);
    }

    /**
     * Appends one row holding the dalvik, native and other Pss, SharedDirty and PrivateDirty
     * values, each as a decimal string.
     */
    public void addMemoryInfo(Debug.MemoryInfo memoryInfo) {
        if (mMemoryInfoList == null) {
            mMemoryInfoList = new ArrayList<>();
        }
        List<String> memoryInfos = new ArrayList<>();
        memoryInfos.add(String.valueOf(memoryInfo.dalvikPss));
        memoryInfos.add(String.valueOf(memoryInfo.dalvikSharedDirty));
        memoryInfos.add(String.valueOf(memoryInfo.dalvikPrivateDirty));
        memoryInfos.add(String.valueOf(memoryInfo.nativePss));
        memoryInfos.add(String.valueOf(memoryInfo.nativeSharedDirty));
        memoryInfos.add(String.valueOf(memoryInfo.nativePrivateDirty));
        memoryInfos.add(String.valueOf(memoryInfo.otherPss));
        memoryInfos.add(String.valueOf(memoryInfo.otherSharedDirty));
        memoryInfos.add(String.valueOf(memoryInfo.otherPrivateDirty));
        mMemoryInfoList.add(memoryInfos);
    }

    public void clear() {
        if (mMemoryInfoList != null) {
            mMemoryInfoList.clear();
            mMemoryInfoList = null;
        }
        ExcelManager.clear();
    }

}
