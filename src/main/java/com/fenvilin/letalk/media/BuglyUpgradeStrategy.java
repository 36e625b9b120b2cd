/*
 * Sets Bugly's Beta upgrade options in one static call: icons, notifications, a custom dialog
 * layout, and which screens may show the upgrade prompt. The state listener posts
 * UpgradeEvent.UPGRADE_NOTIFY on the default EventBus when a check ends in success, failure or no
 * new version. The in-progress and download-completed states are only logged. The dialog lifecycle
 * listener forwards each callback to a matching onDialog method, and of these only onDialogCreate
 * does any work.
 */
package com.fenvilin.letalk.media;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.letalk.ui.activity.login.LoginActivity;
import com.fenvilin.letalk.ui.activity.login.RegisterActivity;
import com.fenvilin.letalk.ui.activity.login.RegisterNoStuActivity;
import com.fenvilin.letalk.ui.activity.login.RegisterStudentActivity;
import com.fenvilin.letalk.ui.activity.login.UserGuideActivity;
import com.fenvilin.letalk.ui.activity.setting.PswResetActivity;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.ui.UILifecycleListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;

import de.greenrobot.event.EventBus;

/**
 * 升级策略配置
 */
public class BuglyUpgradeStrategy {

    /**
     * Writes only static fields on Beta and keeps no state of its own, so the settings apply
     * process-wide.
     */
    public static void configure() {
        Beta.largeIconId = R.drawable.ic_launcher;
        Beta.smallIconId = R.drawable.ic_launcher;
        Beta.defaultBannerId = R.drawable.ic_launcher;
        Beta.enableNotification = true;
        // The dialog is inflated from this layout, which must contain tv_upgrade_feature for
        // onDialogCreate below to find its TextView.
        Beta.upgradeDialogLayoutId = R.layout.dialog_bugly_upgrade;
        Beta.strUpgradeDialogCancelBtn = "";

        // MainActivity may show the prompt, while the guide, login, registration and password
        // reset screens are kept from showing it.
        Beta.canShowUpgradeActs.add(MainActivity.class);
        Beta.canNotShowUpgradeActs.add(UserGuideActivity.class);
        Beta.canNotShowUpgradeActs.add(LoginActivity.class);
        Beta.canNotShowUpgradeActs.add(RegisterActivity.class);
        Beta.canNotShowUpgradeActs.add(RegisterNoStuActivity.class);
        Beta.canNotShowUpgradeActs.add(RegisterStudentActivity.class);
        Beta.canNotShowUpgradeActs.add(PswResetActivity.class);

        // Three end states post the same event, so a subscriber learns that a check has finished
        // but not how it ended. isManual goes only to the log.
        Beta.upgradeStateListener = new UpgradeStateListener() {
            @Override
            public void onUpgradeSuccess(boolean isManual) {
                Debugger.d("UpgradeStrategy", "upgradeStateListener...onUpgradeSuccess, isManual is " + isManual);
                EventBus.getDefault().post(UpgradeEvent.UPGRADE_NOTIFY);
            }

            @Override
            public void onUpgradeFailed(boolean isManual) {
                Debugger.d("UpgradeStrategy", "upgradeStateListener...onUpgradeFailed, isManual is " + isManual);
                EventBus.getDefault().post(UpgradeEvent.UPGRADE_NOTIFY);
            }

            // The intermediate states post nothing, so subscribers are not woken while a download
            // is in progress.
            @Override
            public void onUpgrading(boolean isManual) {
                Debugger.d("UpgradeStrategy", "upgradeStateListener...onUpgrading, isManual is " + isManual);
            }

            @Override
            public void onUpgradeNoVersion(boolean isManual) {
                Debugger.d("UpgradeStrategy", "upgradeStateListener...onUpgradeNoVersion, isManual is " + isManual);
                EventBus.getDefault().post(UpgradeEvent.UPGRADE_NOTIFY);
            }

            @Override
            public void onDownloadCompleted(boolean isManual) {
                Debugger.d("UpgradeStrategy", "upgradeStateListener...onDownloadCompleted, b is " + isManual);
            }
        };

        /** 升级弹窗生命周期监听 */
        Beta.upgradeDialogLifecycleListener = new UILifecycleListener<UpgradeInfo>() {
            // Each override forwards to the same-named onDialog method below with unchanged
            // arguments.
            @Override
            public void onCreate(Context context, View view, UpgradeInfo upgradeInfo) {
                onDialogCreate(context, view, upgradeInfo);
            }

            @Override
            public void onStart(Context context, View view, UpgradeInfo upgradeInfo) {
                onDialogStart(context, view, upgradeInfo);
            }

            @Override
            public void onResume(Context context, View view, UpgradeInfo upgradeInfo) {
                onDialogResume(context, view, upgradeInfo);
            }

            @Override
            public void onPause(Context context, View view, UpgradeInfo upgradeInfo) {
                onDialogPause(context, view, upgradeInfo);
            }

            @Override
            public void onStop(Context context, View view, UpgradeInfo upgradeInfo) {
                onDialogStop(context, view, upgradeInfo);
            }

            @Override
            public void onDestroy(Context context, View view, UpgradeInfo upgradeInfo) {
                onDialogDestroy(context, view, upgradeInfo);
            }

            // Makes the feature description scroll inside its TextView. If the layout lacked
            // tv_upgrade_feature, findViewById would return null and setMovementMethod would
            // throw.
            public void onDialogCreate(Context context, View view, UpgradeInfo info) {
                // 升级说明可滚动
                TextView textView = (TextView)
                        view.findViewById(R.id.tv_upgrade_feature);
                textView.setMovementMethod(ScrollingMovementMethod.getInstance());
            }

            // The remaining hooks have no body, so those dialog stages add no behavior here.
            public void onDialogStart(Context context, View view, UpgradeInfo info) {
            }

            public void onDialogResume(Context context, View view, UpgradeInfo info) {
            }

            public void onDialogPause(Context context, View view, UpgradeInfo info) {
            }

            public void onDialogStop(Context context, View view, UpgradeInfo info) {
            }

            public void onDialogDestroy(Context context, View view, UpgradeInfo info) {
            }
        };
    }

    /**
     * A single-value event used as the EventBus payload. Subscribers can match on the type alone,
     * with no data to read.
     */
    public enum UpgradeEvent {
        UPGRADE_NOTIFY
    }
}
