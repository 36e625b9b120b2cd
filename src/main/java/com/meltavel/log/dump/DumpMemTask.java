/*
 * Records periodic diagnostics of this app's own processes into a text file, with an optional
 * spreadsheet export. start, stop and the self-rescheduling dump all post messages to one Handler
 * on the work looper. Setup, hourly dumps and release therefore run one after another on that
 * thread and share the writer, status and Excel collector. Initialization opens the file and moves
 * the status from none to run. Each dump writes device memory, per-process memory, CPU share and
 * disk space, then schedules the next one an hour later. Release closes the file and reports
 * success through the callback on the UI thread.
 */
package com.meltavel.log.dump;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.meltavel.log.excel.ExcelMemory;
import com.meltavel.log.listener.IDumpMemFinishCallback;
import com.meltavel.log.utils.ExecutorUtils;
import com.meltavel.log.utils.FileUtils;
import com.meltavel.log.watcher.Debugger;
import com.meltavel.log.watcher.DebuggerManager;
import com.meltavel.log.watcher.DebuggerPolicy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Description:Dump内存信息任务
 */
public class DumpMemTask {

    private static final String TAG = "DumpMemTask";
    /**
     * Message codes handled by mTaskHandler; each maps to one handle method below.
     */
    private static final int MSG_DO_INITIAL = 1;
    private static final int MSG_DO_DUMP_MEM = 2;
    private static final int MSG_DO_RELEASE = 3;

    /**
     * The status only moves forward: NONE before start, RUN once the file is open, STOP after
     * release. Nothing sets it back to NONE, so a stopped task cannot be started again.
     */
    private static final int STATUS_NONE = 0;
    private static final int STATUS_RUN = 1;
    private static final int STATUS_STOP = 2;

    private final Context mContext;
    private final ActivityManager mAM;
    private DebuggerPolicy mDebuggerPolicy;
    private DebuggerManager.StorageContainer mStorageContainer;
    private int mStatus;
    private IDumpMemFinishCallback mFinishCallback;
    /**
     * Starts true and is cleared only when the output file cannot be opened; it is the flag passed
     * to onDumpMemFinish.
     */
    private boolean mSuccess = true;

    private PrintWriter mWriter;
    /**
     * Non-null only after setExportMemIntoExcel(true). While set, every dumped process memory
     * record is also added to it, and release writes it to mExcFile and drops it.
     */
    private ExcelMemory mExcelMemory;

    /**
     * Created once and reused by every dump to format the timestamp line, which is written from
     * the handler thread.
     */
    private GregorianCalendar mCalender;
    private SimpleDateFormat mDateFormat;

    /**
     * the interval between dumping mem info
     */
    private static final long DUMP_MEM_INTERVAL = 60 * 60 * 1000;//1小时间隔

    /**
     * Bound to the shared work looper from ExecutorUtils, so all handle methods run there in the
     * order messages are queued rather than on the caller's thread.
     */
    private final Handler mTaskHandler = new Handler(ExecutorUtils.getWorkLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DO_INITIAL:
                    handleInitialMessage();
                    break;

                case MSG_DO_DUMP_MEM:
                    // The hour check runs before the dump and its status check, so it also runs
                    // for a dump message that is still queued after release.
                    checkTimeAndStopLog();
                    handleDumpMemMessage();
                    break;

                case MSG_DO_RELEASE:
                    handleReleaseMessage();
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    public DumpMemTask(Context context, DebuggerManager.StorageContainer container, DebuggerPolicy debuggerPolicy) {
        mContext = context;
        mStorageContainer = container;
        mDebuggerPolicy = debuggerPolicy;
        // ActivityManager supplies both the device-wide MemoryInfo and the per-pid
        // Debug.MemoryInfo used in each dump.
        mAM = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        mStatus = STATUS_NONE;

        mCalender = new GregorianCalendar();
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
    }

    public void setFinishCallback(IDumpMemFinishCallback finishCallback) {
        mFinishCallback = finishCallback;
    }

    /**
     * Asynchronous: the file is opened later on the work looper. Calling it again has no effect
     * because handleInitialMessage acts only in STATUS_NONE.
     */
    public void start() {
        mTaskHandler.sendEmptyMessage(MSG_DO_INITIAL);
    }

    /**
     * Also asynchronous: release runs after any messages already queued ahead of it, and repeated
     * calls are ignored once the status is STOP.
     */
    public void stop() {
        mTaskHandler.sendEmptyMessage(MSG_DO_RELEASE);
    }

    /**
     * Passing false does not remove a collector created by an earlier true call.
     */
    public void setExportMemIntoExcel(boolean isExportExcel) {
        Debugger.d(TAG, "setExportMemIntoExcel, isExportExcel is " + isExportExcel);
        if (isExportExcel) {
            mExcelMemory = new ExcelMemory();
        }
    }


    private void handleInitialMessage() {
        Debugger.d(TAG, "handleInitialMessage, mMemFile is " + mStorageContainer.mMemFile);

        if (mStatus == STATUS_NONE) {
            // The parent folder must exist before PrintWriter opens the file. PrintWriter creates
            // or truncates the file, so each task starts with an empty dump.
            FileUtils.checkCreateParentFolder(mStorageContainer.mMemFile);

            try {
                mWriter = new PrintWriter(mStorageContainer.mMemFile);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "handleInitialMessage", e);
            }

            // mWriter stays null only when the constructor threw. The task then goes straight to
            // release with mSuccess false, so the callback reports failure and no dump is written.
            if (mWriter == null) {
                mSuccess = false;
                mTaskHandler.sendEmptyMessage(MSG_DO_RELEASE);
            } else {
                // Status must be RUN before the first dump message is handled, because
                // handleDumpMemMessage checks it.
                mStatus = STATUS_RUN;
                //开始Dump内存信息
                mTaskHandler.sendEmptyMessage(MSG_DO_DUMP_MEM);
            }
        }
    }

    private void handleReleaseMessage() {
        Debugger.d(TAG, "handleReleaseMessage, mStatus is " + mStatus);
        // Makes release idempotent, so repeated stop calls close the writer and fire the callback
        // only once.
        if (mStatus == STATUS_STOP) {
            return;
        }

        if (mWriter != null) {
            mWriter.flush();
            mWriter.close();
            mWriter = null;
        }

        mStatus = STATUS_STOP;

        // The callback is posted to the UI thread, so it may run before or after the Excel export
        // below finishes on the work thread.
        ExecutorUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFinishCallback != null) {
                    mFinishCallback.onDumpMemFinish(DumpMemTask.this, mSuccess);
                }
            }
        });

        if (mExcelMemory != null) {
            mExcelMemory.dumpMemoryInfoIntoExcel(mStorageContainer.mExcFile);
            mExcelMemory.clear();
            mExcelMemory = null;
        }
    }


    private void handleDumpMemMessage() {
        Debugger.d(TAG, "handleDumpMemMessage, mStatus is " + mStatus);
        // Skips dumps unless the task is running with an open writer; this also covers dump
        // messages still queued after release.
        if (!(mStatus == STATUS_RUN && mWriter != null)) {
            Debugger.w(TAG, "handleDumpMemMessage, mWriter is " + mWriter);
            return;
        }

        List<AppProcessInfo> appProcessInfoList = findAppProcessInfoList();

        // Timestamp uses the pattern yyyy-MM-dd HH:mm:ss.SSS in the device's default time zone.
        mCalender.setTimeInMillis(System.currentTimeMillis());
        mWriter.println(String.format("Time:%s", mDateFormat.format(mCalender.getTime())));
        mWriter.flush();

        //dump memory
        mWriter.println("Mem:");

        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        mAM.getMemoryInfo(memInfo);

        // MemoryInfo.totalMem exists only from API 16 (Jelly Bean), so older devices log
        // totalMem=0; the memory values are in bytes.
        long totalMem = (Build.VERSION.SDK_INT) >= Build.VERSION_CODES.JELLY_BEAN ? memInfo.totalMem : 0;
        long availMem = memInfo.availMem;
        long threshold = memInfo.threshold;
        boolean lowMemory = memInfo.lowMemory;
        mWriter.printf("Mobile:totalMem=%d, availMem=%d, threshold=%d, lowMemory=%b\n", totalMem, availMem, threshold, lowMemory);

        // One line per process, in the sorted order from findAppProcessInfoList.
        for (AppProcessInfo appProcessInfo : appProcessInfoList) {
            dumpProcessMemoryInfo(mWriter, appProcessInfo);
        }

        mWriter.println();
        mWriter.flush();

        //dump CPU
        dumpProcessCpuInfo(mWriter, appProcessInfoList);
        dumpAppDiskInfo(mWriter);

        mWriter.printf("\r\n");
        mWriter.println();
        mWriter.flush();


        //repeat again after an while
        mTaskHandler.removeMessages(MSG_DO_DUMP_MEM);
        // The removeMessages call before this leaves at most one pending dump, so an extra dump
        // message cannot start a second hourly chain.
        mTaskHandler.sendEmptyMessageDelayed(MSG_DO_DUMP_MEM, DUMP_MEM_INTERVAL);
    }


    /**
     * Orders processes by name ignoring case, so a main process such as "com.example.app" sorts
     * before "com.example.app:push".
     */
    private final Comparator<AppProcessInfo> mAppInfoComparator = new Comparator<AppProcessInfo>() {

        @Override
        public int compare(AppProcessInfo lhs, AppProcessInfo rhs) {
            return String.CASE_INSENSITIVE_ORDER.compare(lhs.mProcessName, rhs.mProcessName);
        }
    };

    /**
     * Pairs a pid with its name. mMemInfo is filled in by findAppProcessInfoList and stays null
     * when the system returned no record for that position.
     */
    private static final class AppProcessInfo {
        private final int mPid;
        private final String mProcessName;
        private Debug.MemoryInfo mMemInfo;

        private AppProcessInfo(int pid, String processName) {
            mPid = pid;
            mProcessName = processName;
        }
    }

    private void dumpProcessMemoryInfo(PrintWriter writer, AppProcessInfo appProcessInfo) {

        // Each line starts as "name(pid):"; when mMemInfo is null the line ends there.
        writer.printf("%s(%d):", appProcessInfo.mProcessName, appProcessInfo.mPid);

        Debug.MemoryInfo memInfo = appProcessInfo.mMemInfo;
        if (memInfo != null) {
            String fmtString = "(pss,sharedDirty,privateDirty)->"
                    + "dalvik(%d, %d, %d), native(%d, %d, %d), other(%d, %d, %d)";

            // Figures are the kilobyte values of Debug.MemoryInfo, grouped as dalvik, native and
            // other, each giving pss, sharedDirty and privateDirty in that order.
            writer.printf(fmtString, memInfo.dalvikPss, memInfo.dalvikSharedDirty, memInfo.dalvikPrivateDirty,
                    memInfo.nativePss, memInfo.nativeSharedDirty, memInfo.nativePrivateDirty,
                    memInfo.otherPss, memInfo.otherSharedDirty, memInfo.otherPrivateDirty);

            if (mExcelMemory != null) {
                mExcelMemory.addMemoryInfo(memInfo);
            }

        }

        writer.println();
        writer.flush();
    }

    /**
     * 获取CPU信息
     *
     * @param writer         文件写入
     */
    private void dumpProcessCpuInfo(PrintWriter writer, List<AppProcessInfo> appProcessInfoList) {

        long processBeforeCpuTime, processAfterCpuTime;
        // Usage is measured as a difference over a 300 ms window. Total system ticks and each
        // process's ticks are read before and after the sleep, into arrays indexed in list order.
        processBeforeCpuTime = getSystemCpuUseInfo();//开始总cpu时间

        long[] cpuBeforeTimes = new long[appProcessInfoList.size()];
        long[] cpuAfterTimes = new long[appProcessInfoList.size()];

        String result = "";
        int index = 0;
        for (AppProcessInfo appProcessInfo : appProcessInfoList) {
            cpuBeforeTimes[index++] = getProcessCpuUseInfo(appProcessInfo.mPid);
        }

        try {
            // The sleep blocks the work looper, so other queued messages, including release, wait
            // for it.
            Thread.sleep(300);

            processAfterCpuTime = getSystemCpuUseInfo();//分析周期cpu总时间
            int afterIndex = 0;
            for (AppProcessInfo appProcessInfo : appProcessInfoList) {
                cpuAfterTimes[afterIndex++] = getProcessCpuUseInfo(appProcessInfo.mPid);//分析周期应用进程cpu时间
            }
            long totalCPUTime = processAfterCpuTime - processBeforeCpuTime;
            StringBuilder stringBuilder = new StringBuilder();
            DecimalFormat decimalFormat = new DecimalFormat("#0.0###");//百分比保留1至4位小数
            int processIndex = 0;
            for (AppProcessInfo appProcessInfo : appProcessInfoList) {
                long beforeCpuTime = cpuBeforeTimes[processIndex];
                long afterCpuTime = cpuAfterTimes[processIndex];
                // Example: a process at 120 ticks before and 135 after, with 300 system ticks
                // elapsed, gives 15 * 100.0 / 300 = 5.0, which "#0.0###" formats as "5.0%". A
                // share of 1.234567 becomes "1.2346%".
                String cpuUsePercentage = decimalFormat.format((afterCpuTime - beforeCpuTime) * 100.0 / totalCPUTime) + "%";
                stringBuilder.append(String.format(Locale.ENGLISH, "PorcessName:%s," +
                        "Pid:%d,CpuUsePercentage:%s\r\n", appProcessInfo.mProcessName, appProcessInfo.mPid, cpuUsePercentage));
                processIndex++;
            }
            result = stringBuilder.toString();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        writer.printf("\r\nMobileCpuInfo:%s", result);
        writer.println();
        writer.flush();
    }

    /**
     * 输出当前程序路径磁盘信息
     */
    private void dumpAppDiskInfo(PrintWriter writer) {
        // Reports space for the internal files directory and the OBB directory; the latter is
        // labelled ExternalStorageDiskInfo.
        File filesDir = mContext.getFilesDir();
        File obbDir = mContext.getObbDir();
        String internalDiskInfo = getDiskInfo(filesDir);
        String obbDiskInfo = getDiskInfo(obbDir);
        String format = String.format("MobileDiskInfo:\r\nAppInternalDiskInfo:%s\r\nExternalStorageDiskInfo:%s\r\n", internalDiskInfo, obbDiskInfo);
        writer.printf(format);
        writer.println();
        writer.flush();
    }

    private List<AppProcessInfo> findAppProcessInfoList() {

        List<AppProcessInfo> appProcessInfoList = new ArrayList<>();

        // A null result from getRunningAppProcesses yields an empty list and skips the memory
        // query.
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = mAM
                .getRunningAppProcesses();

        final String pkgName = mContext.getPackageName();

        if (runningAppProcessInfoList != null) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfoList) {

                // Keeps every process whose name starts with this package name, which includes the
                // main process and its ":"-suffixed processes. It drops the one process named
                // com.android.browser:mcs.
                if (runningAppProcessInfo != null
                        && runningAppProcessInfo.processName.startsWith(pkgName)
                        && !runningAppProcessInfo.processName.equals("com.android.browser:mcs")) {
                    AppProcessInfo appProcessInfo = new AppProcessInfo(
                            runningAppProcessInfo.pid, runningAppProcessInfo.processName);
                    appProcessInfoList.add(appProcessInfo);
                }
            }
        }

        // Sorting happens before pids are collected, so the pids array, the returned MemoryInfo
        // array and the list share one order.
        Collections.sort(appProcessInfoList, mAppInfoComparator);

        if (appProcessInfoList.size() > 0) {
            int[] pids = new int[appProcessInfoList.size()];
            int i = 0;
            for (AppProcessInfo appProcessInfo : appProcessInfoList) {
                pids[i++] = appProcessInfo.mPid;
            }

            Debug.MemoryInfo[] memInfoList = mAM.getProcessMemoryInfo(pids);

            // Taking the shorter length avoids indexing past either array. For example, 3
            // processes and 2 records fill the first two and leave the third with null memory
            // info.
            int size = Math.min(memInfoList != null ? memInfoList.length : 0,
                    appProcessInfoList.size());
            for (i = 0; i < size; ++i) {
                appProcessInfoList.get(i).mMemInfo = memInfoList[i];
            }
        }

        return appProcessInfoList;
    }

    /**
     * 获取cpu时间 startIndex起始索引 endIndex停止索引
     *
     * @param filePath /proc/stat 系统CPU信息文件  /proc/%d/stat 进程CPU信息文件
     */
    private long getCpuTime(String filePath, int startIndex, int endIndex) {
        // Reads only the first line of the file and sums fields from startIndex up to, but not
        // including, endIndex. Any failure is printed, and the method returns whatever was summed
        // before it; that is 0 if nothing was parsed.
        BufferedReader cpuReader = null;
        long cpuTime = 0;
        try {
            cpuReader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));

            String cpuTimeString = cpuReader.readLine();
            if (null == cpuTimeString) {
                return cpuTime;
            }

            // The line is split on single spaces. On the /proc/stat first line, "cpu" is followed
            // by two spaces, so index 1 is empty and indices 2 to 8 hold the counters user through
            // softirq. For /proc/<pid>/stat, indices 13 to 16 are utime, stime, cutime and cstime.
            String[] cpuTimes = cpuTimeString.split(" ");
            // Requires more than endIndex fields even though the last index summed is endIndex -
            // 1; shorter lines give 0.
            if (cpuTimes.length > endIndex) {
                for (int i = startIndex; i < endIndex; i++) {
                    cpuTime += Long.parseLong(cpuTimes[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(cpuReader);
        }
        return cpuTime;
    }

    /**
     * 获取系统总CPU使用时间
     *
     * @return 系统CPU总的使用时间
     */
    private long getSystemCpuUseInfo() {
        //获取系统的CPU信息
        return getCpuTime("/proc/stat", 2, 9);
    }

    /**
     * 获取指定进程的CPU使用信息
     *
     * @return 应用占用的CPU时间
     */
    private long getProcessCpuUseInfo(int pid) {
        //获取pid_t的进程CPU使用信息
        return getCpuTime("/proc/" + pid + "/stat", 13, 17);
    }

    // 兆字节大小
    private static final long MEGA_BYTE_SIZE = 1024 * 1024;

    private String getDiskInfo(File file) {
        String result = "";
        if (file != null) {
            try {
                // Sizes are whole megabytes by integer division, e.g. 5368709120 bytes gives
                // 5120M. A null file or an exception leaves an empty string.
                long usableSpace = file.getUsableSpace() / MEGA_BYTE_SIZE;
                long freeSpace = file.getFreeSpace() / MEGA_BYTE_SIZE;

                // Arguments are in label order: total, free (all free bytes), then usable (free
                // bytes this app may use).
                result = String.format("TotalSpace:%sM,FreeSpace:%sM,AvailableSpace:%sM",
                        file.getTotalSpace() / MEGA_BYTE_SIZE, freeSpace, usableSpace);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void checkTimeAndStopLog() {
        //check current time
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        Debugger.d(TAG, "checkTimeAndStopLog, hour is " + hour);
        // True for any dump handled from 01:00 to 01:59 local time; stopLogAndStart is then called
        // on the work looper.
        if (hour == 1) {
            //create new log
            mDebuggerPolicy.stopLogAndStart();
        }
    }
}
