/*
 * Holds the settings of one signed-in user in the private SharedPreferences file "User_<id>.ini";
 * init must supply a Context before switchUser picks the file. Until a user is selected, each
 * getter returns its default and each setter does nothing. Pinned sessions are kept as a string
 * set under SESSION_TOP, and changing it posts a RecentSessionEvent on the default EventBus unless
 * migrateAnnounceStick has turned notification off for its own pin. Per-session switches are keyed
 * by the enum name joined directly to the session id.
 */
package com.fenvilin.letalk.datebase.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenvilin.letalk.imservice.event.RecentSessionEvent;

import com.fenvilin.libs.util.SingletonHolder;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;

public class UserSettings {
    /**
     * Long.MIN_VALUE marks that no user has been selected yet.
     */
    private long userId = Long.MIN_VALUE;
    private SharedPreferences prefs;
    private static SingletonHolder<UserSettings> instanceHolder = new SingletonHolder<UserSettings>() {
        @Override
        protected UserSettings create() {
            return new UserSettings();
        }
    };

    /***
     * 是否发送置顶变更事件
     */
    private boolean notifyEnabled;

    /**
     * Null until init; switchUser dereferences it to open the user's file.
     */
    private Context context;

    /**
     * The names serve as preference keys, alone or as prefixes joined to a session id.
     */
    public enum SettingKey {
        NOTIFICATION,
        SOUND,
        VIBRATION,
        SESSION_TOP,
        GROUP_REMARK, // 群备注
        GB_IMAGE, //群背景图片
        GB_RES_ID // 背景 本地资源
    }


    private UserSettings() {
        notifyEnabled = true;
    }
    
    public static UserSettings getInstance() {
        return instanceHolder.get();
    }

    public void init(Context ctx) {
        this.context = ctx;
    }

    /**
     * The same uid is a no-op that keeps the open file; uid 123 opens "User_123.ini".
     */
    public void switchUser(long uid) {
        if (userId != uid) {
            userId = uid;
            String name = "User_" + userId + ".ini";
            prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }

    private boolean isLoaded() {
        return (userId != Long.MIN_VALUE) && (prefs != null);
    }

    public void setFlag(String key, boolean value) {
        if (isLoaded()) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    public boolean getFlag(String key, boolean defaultVal) {
        if (isLoaded()) {
            return prefs.getBoolean(key, defaultVal);
        }
        return defaultVal;
    }

    /**
     * Returns null when nothing is stored or no user is loaded; the returned set comes straight
     * from SharedPreferences, so callers must not modify it.
     */
    public HashSet<String> getSessionTopSet() {
        HashSet<String> set = null;
        if (isLoaded()) {
            String key = SettingKey.SESSION_TOP.name();
            Set<String> tmpSet = prefs.getStringSet(key, null);
            if (tmpSet != null) {
                set = (HashSet<String>) tmpSet;
            }
        }
        return set;
    }

    public boolean isSessionTop(String sessionId) {
        if (isLoaded()) {
            HashSet<String> set = getSessionTopSet();
            if (set != null && set.size() > 0) {
                String key = sessionId;
                return set.contains(key);
            }
        }
        return false;
    }

    /**
     * If the flag "key_school_announce_stick_switch_handled" is false, the session is pinned with
     * no event posted and true is returned; notifyEnabled is always restored before returning.
     */
    public boolean migrateAnnounceStick(String sessionId) {
        if (isLoaded()) {
            boolean migrated = true;
            boolean handled = getInstance().getFlag("key_school_announce_stick_switch_handled", false) ;
            if (!handled) {
                // 置顶时不发送事件
                notifyEnabled = false;
                setSessionTop(sessionId, migrated);
            }
            notifyEnabled = true;
            return !handled;
        }
        return false;
    }

    /**
     * An empty sessionId or an unloaded state changes nothing; removing an id that is not pinned
     * still writes the set and posts the event.
     */
    public void setSessionTop(String sessionId, boolean top) {
        if (isLoaded() && !TextUtils.isEmpty(sessionId)) {
            String key = SettingKey.SESSION_TOP.name();
            Set<String> orgin = prefs.getStringSet(key, null);

            // The stored set is copied into a new one because the instance SharedPreferences
            // returns must not be changed in place, and putting back the same instance may not be
            // seen as a change.
            Set<String> set = new HashSet<>();
            if (orgin != null && orgin.size() > 0) {
                set.addAll(orgin);
            }
            if (top) {
                set.add(sessionId);
            } else {
                if (set.contains(sessionId)) {
                    set.remove(sessionId);
                }
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet(key, set);
            editor.apply();
            // Posted after apply, which has already updated the in-memory values, so listeners
            // reading the pin set see the new state.
            if (notifyEnabled) {
                EventBus.getDefault().post(new RecentSessionEvent(RecentSessionEvent.Type2.SET_SESSION_TOP));
            }
        }
    }

    /**
     * The key is the flag name followed by the session id with no separator: ("Global", SOUND)
     * reads "SOUNDGlobal" with default true, while ("123", SOUND) reads "SOUND123" with default
     * false.
     */
    public boolean getSwitch(String sessionId, SettingKey flag) {
        if (isLoaded()) {
            boolean defalt = false;
            if ("Global".equals(sessionId) && SettingKey.NOTIFICATION == flag) {
                defalt = true;
            } else if ("Global".equals(sessionId) && SettingKey.VIBRATION == flag) {
                defalt = true;
            } else if ("Global".equals(sessionId) && SettingKey.SOUND == flag) {
                defalt = true;
            }
            return prefs.getBoolean(flag.name() + sessionId, defalt);
        }
        return false;
    }

    public void setSwitch(String sessionId, SettingKey flag, boolean on) {
        if (isLoaded()) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(flag.name() + sessionId, on);
            editor.apply();
        }
    }

    /**
     * Holds a single value per user, not one per group, because the key is the bare enum name.
     */
    public void setGroupRemark(int remark) {
        if (isLoaded()) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(SettingKey.GROUP_REMARK.name(), remark);
            editor.apply();
        }
    }

    public int getGroupRemark() {
        int groupRemark = 0;
        if (isLoaded()) {
            groupRemark = prefs.getInt(SettingKey.GROUP_REMARK.name(), groupRemark);
        }
        return groupRemark;
    }


    /**
     * One background image path per user; getGbImage returns "" when none is set or no user is
     * loaded.
     */
    public void setGbImage(String path) {
        if (isLoaded()) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(SettingKey.GB_IMAGE.name(), path);
            editor.apply();
        }
    }

    public String getGbImage() {
        String result = "";
        if (isLoaded()) {
            result = prefs.getString(SettingKey.GB_IMAGE.name(), "");
        }
        return result;
    }


    /**
     * One local background resource id per user; getGbResId returns 0 when unset.
     */
    public void setGbResId(int resId) {
        if (isLoaded()) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(SettingKey.GB_RES_ID.name(), resId);
            editor.apply();
        }
    }

    public int getGbResId() {
        int result = 0;
        if (isLoaded()) {
            result = prefs.getInt(SettingKey.GB_RES_ID.name(), 0);
        }
        return result;
    }

}
