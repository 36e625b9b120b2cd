/*
 * Drives recording through a single shared manager: init stores the activity and key, writes mode
 * and save path into SpeechConfig and tries to start the engine. startRecord checks four runtime
 * permissions, asks for any missing ones and returns false, otherwise initialises the engine if
 * still needed and starts recording with a volume listener; stopRecord installs the completion
 * listener and stops. Permission and engine state live on the instance, while mode and savePath
 * are shared statics.
 */
package com.zenvafen;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.lanvatia.ChiVoixOperate;
import com.lanvatia.LanvaTiaRecordEngine;
import com.lanvatia.listener.ScoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton around the recording engine. init must run first, otherwise startRecord
 * throws IllegalStateException.
 */
public class SpokenManager {
    private Activity activity;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built manager
     * to other threads.
     */
    private static volatile SpokenManager instance;
    private List<String> pendingPermissions;
    private String appKey;
    /**
     * Stays false until storage permission is granted at some initEngine call, so startRecord
     * retries initialisation after a denied first attempt.
     */
    private boolean engineInitialised;

    private SpokenManager() {
    }

    public static SpokenManager getInstance() {
        if (instance == null) {
            synchronized (SpokenManager.class) {
                if (instance == null) {
                    instance = new SpokenManager();
                }
            }
        }

        return instance;
    }

    /**
     * Later calls overwrite the stored activity, key and SpeechConfig values; when storage
     * permission is missing the engine stays uninitialised until a later startRecord finds it
     * granted.
     */
    public void init(int mode, String appKey, Activity activity, String savePath) {
        this.appKey = appKey;
        this.activity = activity;
        SpeechConfig.mode = mode;
        SpeechConfig.savePath = savePath;
        this.initEngine();
    }

    public boolean startRecord(String sentenceId, String coreType, ScoreListener listener) {
        if (!this.checkPermissions()) {
            // pendingPermissions was just refilled by checkPermissions, so only the currently
            // missing permissions are requested; the grant result is not awaited and this call
            // returns false.
            this.requestPermissions(this.pendingPermissions);
            Log.e("SpokenManager", "spoken to request permissions");
            return false;
        } else {
            if (!this.engineInitialised) {
                this.initEngine();
            }
            return this.startRecording(sentenceId, coreType, listener);
        }
    }

    public boolean stopRecord(ScoreListener listener) {
        return this.stopRecording(listener);
    }

    /**
     * Detaching both listeners stops callbacks from reaching a ScoreListener passed to an earlier
     * record call.
     */
    public boolean clearListeners() {
        LanvaTiaRecordEngine.getInstance().setCompleteListener(null);
        LanvaTiaRecordEngine.getInstance().setVolumeListener(null);
        return true;
    }

    /**
     * Does nothing unless init set both activity and appKey. Clearing instance makes the next
     * getInstance build a new manager.
     */
    public void release() {
        if (this.activity != null && this.appKey != null) {
            LanvaTiaRecordEngine.getInstance().delete();
            SpeechConfig.savePath = null;
            SpeechConfig.mode = 1;
            this.activity = null;
            this.appKey = null;
            instance = null;
        }
    }

    private void initEngine() {
        // The engine is only initialised once storage access has been granted
        if (ContextCompat.checkSelfPermission(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // Only storage is requested here; the other permissions are checked later by
            // startRecord.
            List<String> permissions = new ArrayList();
            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
            this.requestPermissions(permissions);
        } else {
            ChiVoixOperate.getInstance().init(this.activity, this.appKey);
            this.engineInitialised = true;
        }

    }

    private boolean startRecording(String sentenceId, String coreType, ScoreListener listener) {
        if (ChiVoixOperate.getInstance() == null) {
            Log.e("SpokenManager", "ChiVoixOperate not init of start");
            return false;
        } else {
            // Only the volume listener is attached at start; results go to the completion listener
            // that stopRecording installs.
            LanvaTiaRecordEngine.getInstance().setVolumeListener(new VolumeListenerAdapter(listener));
            LanvaTiaRecordEngine.getInstance().startRecordAndFile(sentenceId, coreType);
            return true;
        }
    }

    private boolean stopRecording(ScoreListener listener) {
        if (ChiVoixOperate.getInstance() == null) {
            Log.e("SpokenManager", "ChiVoixOperate not init of stop");
            return false;
        } else {
            // Installs the completion listener before calling stopRecordAndFile and detaches the
            // volume listener, so the passed listener gets the result and wave-file callbacks.
            LanvaTiaRecordEngine.getInstance().setCompleteListener(new ForwardingCompleteListener(listener));
            LanvaTiaRecordEngine.getInstance().setVolumeListener(null);
            LanvaTiaRecordEngine.getInstance().stopRecordAndFile();
            return true;
        }
    }

    // Collects every missing permission into pendingPermissions; true only if none is missing
    private boolean checkPermissions() {
        if (this.activity == null) {
            throw new IllegalStateException("未调用初始化");
        } else {
            boolean hasPermissions = true;
            // A fresh list per call keeps permissions granted since the last check out of the next
            // request.
            this.pendingPermissions = new ArrayList();
            if (ContextCompat.checkSelfPermission(this.activity, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                this.pendingPermissions.add("android.permission.READ_PHONE_STATE");
                hasPermissions = false;
            }

            if (ContextCompat.checkSelfPermission(this.activity, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                this.pendingPermissions.add("android.permission.RECORD_AUDIO");
                hasPermissions = false;
            }

            if (ContextCompat.checkSelfPermission(this.activity, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                this.pendingPermissions.add("android.permission.READ_EXTERNAL_STORAGE");
                hasPermissions = false;
            }

            if (ContextCompat.checkSelfPermission(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                this.pendingPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
                hasPermissions = false;
            }

            return hasPermissions;
        }
    }

    private void requestPermissions(List<String> permissions) {
        if (permissions != null && permissions.size() != 0) {
            String[] permissionsArray = new String[permissions.size()];

            // Copies the list into the array form the request API takes.
            for(int i = 0; i < permissions.size(); ++i) {
                permissionsArray[i] = permissions.get(i);
            }

            // Request code 1000 identifies this request in the activity's permission result
            // callback.
            ActivityCompat.requestPermissions(this.activity, permissionsArray, 1000);
        }
    }
}
