// Stand-in for Bugly's upgrade service (not served): there is never a newer version; listeners hear "no version".
package com.tencent.bugly.beta;

import android.app.Activity;

import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;
import com.tencent.bugly.beta.tinker.TinkerManager;
import com.tencent.bugly.beta.ui.UILifecycleListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

import java.util.ArrayList;
import java.util.List;

public class Beta {

    public static int largeIconId;
    public static int smallIconId;
    public static int defaultBannerId;
    public static boolean enableNotification;
    public static int upgradeDialogLayoutId;
    public static String strUpgradeDialogCancelBtn;
    public static final List<Class<? extends Activity>> canShowUpgradeActs = new ArrayList<>();
    public static final List<Class<? extends Activity>> canNotShowUpgradeActs = new ArrayList<>();
    public static UpgradeStateListener upgradeStateListener;
    public static UILifecycleListener<UpgradeInfo> upgradeDialogLifecycleListener;

    /**
     * Stored but never called, as no download ever runs here, while Bugly reports download
     * progress to it.
     */
    private static DownloadListener downloadListener;

    public static void installTinker(DefaultApplicationLike applicationLike) {
        TinkerManager.install(applicationLike);
    }

    /** No upgrade server here: every check ends with "no newer version". */
    public static void checkUpgrade(boolean isManual, boolean isSilence) {
        if (upgradeStateListener != null) {
            upgradeStateListener.onUpgradeNoVersion(isManual);
        }
    }

    public static UpgradeInfo getUpgradeInfo() {
        // Always null, where Bugly returns the pending upgrade's details once a check has found
        // one.
        return null;
    }

    public static DownloadTask getStrategyTask() {
        return null;
    }

    public static void registerDownloadListener(DownloadListener listener) {
        downloadListener = listener;
    }

    public static void unregisterDownloadListener() {
        downloadListener = null;
    }
}
