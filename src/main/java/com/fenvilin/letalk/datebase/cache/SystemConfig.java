/*
 * Stores app-wide settings in the private SharedPreferences file "systemconfig.ini" through one
 * lazily created instance, keyed by SystemConfigKey names or by raw strings, and init must bind a
 * Context before any access. Unset values read back as "", 0 or false. getCalendar gives the
 * current time in GMT+08:00: the device clock plus a stored offset in seconds, or, when a login
 * time has been stored, that time plus the time elapsed since the stored boot-clock mark.
 */
package com.fenvilin.letalk.datebase.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.meltavel.log.watcher.Debugger;

import java.util.Calendar;
import java.util.TimeZone;

public class SystemConfig {
    /**
     * Each constant's name() is the preference key itself, so renaming a constant leaves its
     * stored value unreachable.
     */
    public enum SystemConfigKey {
        /**
         * 各种域名url
         */
        WEB_URL,
        /**
         * 校准时间
         */
        INTERVAL_TIME,
        /**
         * 服务器登录时间
         */
        LOGIN_TIME,
        /**
         * 当前程序启动时间(开机到程序启动时间)
         */
        ELAPSED_REAL_TIME,
        /***
         * Banner信息
         */
        HOME_BANNER,
        /**
         * 日志上传时间
         */
        LOG_UPLOAD_TIME,
        /**
         * 错题本引导页
         */
        WRONG_GUIDE,
        /***
         * 心跳检测时间
         */
        HEART_BEAT_TIME,
        /**
         * 意见反馈通知红点
         */
        FEED_BACK_POINT,
        /**
         * 发现页引导蒙层
         */
        FIND_GUIDE_OPEN,
        /**
         * 营销弹窗是否已读
         */
        MARKETING_DIALOG_READ,
        /**
         * OA审批签名提醒
         */
        OA_SIGN_REMIND,

        /**
         * 群成员红点
         */
        GROUP_MEMBER_MAX_POINT,
        /**
         * 系统故障公告时间
         */
        SYS_FAULT_ANNOUNCEMENT_TIME,
        /**
         * 系统权限策略开关
         */
        SYS_PERMISSION_POLICY,
        /**
         * 系统权限之前是否显示过
         */
        SYS_PERMISSION_POLICY_SHOW;
    }

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private volatile static SystemConfig instance;
    private SharedPreferences prefs;

    public static SystemConfig getInstance() {
        if (instance == null) {
            synchronized (SystemConfig.class) {
                if (instance == null) {
                    instance = new SystemConfig();
                }
            }
        }
        return instance;
    }

    private SystemConfig() {

    }

    public boolean isInitialized() {
        return prefs != null;
    }

    /**
     * Only the first call binds the file; later calls keep the existing prefs.
     */
    public void init(Context ctx) {
        if (prefs == null) {
            prefs = ctx.getSharedPreferences("systemconfig.ini", Context.MODE_PRIVATE);
        }
    }

    public String getConfigString(SystemConfigKey key) {
        return prefs.getString(key.name(), "");
    }

    public void setConfigString(SystemConfigKey key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key.name(), value);
        editor.apply();
    }

    /**
     * A key must be read with the type it was written with; reading a long-valued key such as
     * LOGIN_TIME through getInt throws ClassCastException.
     */
    public int getConfigInt(SystemConfigKey key) {
        return prefs.getInt(key.name(), 0);
    }

    public void setConfigLong(SystemConfigKey key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key.name(), value);
        editor.apply();
    }

    public void setConfigInt(SystemConfigKey key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key.name(), value);
        editor.apply();
    }

    /**
     * The raw methods take any string key, for names built at run time rather than taken from the
     * enum.
     */
    public int getRawInt(String key) {
        return prefs.getInt(key, 0);
    }

    public long getRawLong(String key) {
        return prefs.getLong(key, 0);
    }

    public void setRawInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void setRawLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void setConfigBoolean(SystemConfigKey key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key.name(), value);
        editor.apply();
    }

    public boolean getConfigBoolean(SystemConfigKey key) {
        return prefs.getBoolean(key.name(), false);
    }


    /**
     * Worked case: a clock of 1,700,000,000,123 ms with INTERVAL_TIME 30 becomes 1,700,000,030 s,
     * set back as 1,700,000,030,000 ms, so the milliseconds below a second are dropped.
     */
    public Calendar getCalendar() {
        // 本地时间+校准时间
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        // ms
        long localTimeStamp = calendar.getTimeInMillis();
        // 秒 + 秒
        long calibratingTimeStamp = localTimeStamp / 1000 + getConfigInt(SystemConfigKey.INTERVAL_TIME);

        // 校准时间
        calendar.setTimeInMillis(calibratingTimeStamp * 1000);

        // -1 marks an unset login time, and only a positive value switches to the login-based
        // time.
        long loginTime = prefs.getLong(SystemConfigKey.LOGIN_TIME.name(), -1);
        Debugger.d("getCalendar", "loginTime:" + loginTime + ":calendar Time:" + calendar.getTimeInMillis());
        // With loginTime 5,000,000 ms, a stored mark of 1,000 ms and a boot clock now at 4,000 ms,
        // the result is 5,003,000 ms.
        if (loginTime > 0) {
            // 开机到程序启动时间
            long etime = prefs.getLong(SystemConfigKey.ELAPSED_REAL_TIME.name(), 0);
            // 当前开机时长小于记录值说明设备已重启，此时不使用登录时间
            if (etime <= SystemClock.elapsedRealtime()) {
                // 登录时间加上登录后经过的时长
                calendar.setTimeInMillis(loginTime + SystemClock.elapsedRealtime() - etime);
                Debugger.d("getCalendar", "buildForSend loginTime calendar Time:" + calendar.getTimeInMillis());
            }
        }
        // The calendar keeps the GMT+08:00 zone it was created with.
        return calendar;
    }
}
