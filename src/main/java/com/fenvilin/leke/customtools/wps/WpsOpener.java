/*
 * Singleton that opens a local file in an external office app through one prebuilt ACTION_VIEW
 * intent and relays that app's save and close broadcasts to a single WpsCallback. The constructor
 * registers both receivers on the first context it gets and builds the intent's extras once;
 * openFile only changes the data URI before launching. Nothing in this class unregisters the
 * receivers, so they stay live as long as that context does.
 */
package com.fenvilin.leke.customtools.wps;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

public class WpsOpener {

    private static WpsOpener instance;
    private Intent intent;
    /**
     * The context both broadcast receivers are registered on; openFile launches through its own
     * argument instead.
     */
    private Context context;
    private String thirdPackage;
    private WpsCallback listener;

    private Bundle extras;

    private WpsOpener(Context context, String thirdPackage) {
        this.context = context;
        this.thirdPackage = thirdPackage;
        intent = new Intent();
        extras = new Bundle();

        this.context.registerReceiver(saveReceiver, new IntentFilter(
                "cn.wps.moffice.file.save"));
        this.context.registerReceiver(closeReceiver, new IntentFilter(
                "cn.wps.moffice.file.close"));
        configureIntent();
    }

    /**
     * Only the first call's context and thirdPackage are used. Later calls return the same instance
     * and ignore their arguments.
     */
    public static WpsOpener getInstance(Context context, String thirdPackage) {
        if (instance == null) {
            instance = new WpsOpener(context, thirdPackage);
        }
        return instance;
    }

    /**
     * The extras ask the target app to send close and save broadcasts, which are the actions the
     * receivers listen for. putExtras copies the bundle's current contents, so any later change to
     * extras takes effect only after this runs again.
     */
    public void configureIntent() {
        // 第三方程序标识
        extras.putString("ThirdPackage", thirdPackage);
        /** 配置打开模式 */
        extras.putString("OpenMode", "Normal");

        /** 配置关闭时是否发送广播 */
        extras.putBoolean("SendCloseBroad", true); // true：打开 ；false：关闭

        /** 配置保存时是否发送广播 */
        extras.putBoolean("SendSaveBroad", true); // true：打开 ；false：关闭
        extras.putBoolean("ClearBuffer", true);

        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 指定目标应用程序的包和类
        intent.setAction(Intent.ACTION_VIEW);

        // Targets an explicit package and activity; if that app is missing, startActivity throws
        // ActivityNotFoundException, which openFile catches.
        intent.setClassName("cn.wps.moffice_eng",
                "cn.wps.moffice.documentmanager.PreStartActivity2");
    }

    public void openFile(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {// 路径为空则不打开
            return;
        }
        Uri fileUri = Uri.fromFile(new File(filePath)); // 获取文件file的Uri
        intent.setData(fileUri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Target app is not installed; nothing is launched.
        }
    }

    public void setListener(WpsCallback listener) {
        this.listener = listener;
    }

    public interface WpsCallback {
        void onSave(String path);

        void onClose(String path);
    }

    // 关闭文件广播接收器
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String extra;
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // 关闭的文件名
                extra = bundle.getString("CloseFile");
                if (listener != null) {
                    listener.onClose(extra);
                }
            }
        }
    };

    // 保存文件广播接收器
    private BroadcastReceiver saveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String extra;
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Reads the same CloseFile key as the close receiver and hands it to onSave.
                extra = bundle.getString("CloseFile");
                if (listener != null) {
                    listener.onSave(extra);
                }
            }
        }
    };
}
