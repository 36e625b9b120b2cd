/*
 * Keeps the signed-in account's login record, tokens and profile JSON in the private
 * SharedPreferences file "login.ini" through one lazily created instance, and init must bind a
 * Context before any read or write. saveLogin and saveLoginFull each write the whole login record
 * in one editor batch, and getLoginInfo reads it back into a LoginInfo, or null while no loginId
 * is stored. Per-user detail JSON is stored under keys carrying the user id and also held in a
 * one-entry memory cache. The child-selection and white-list keys carry the peer id that
 * IMLoginManager reports at call time, so they must be read while the same peer is current.
 */
package com.fenvilin.letalk.datebase.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonSyntaxException;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.entity.setting.AccountInfoEntity;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;

import java.util.ArrayList;
import java.util.List;

public class LoginPrefs {
    /**
     * Volatile so that a thread taking the unlocked fast path in getInstance sees a fully
     * constructed instance.
     */
    private volatile static LoginPrefs instance;
    private SharedPreferences prefs;

    /**
     * The first check avoids locking once the instance exists, and the second check inside the
     * lock stops two racing threads from each creating one.
     */
    public static LoginPrefs getInstance() {
        if (instance == null) {
            synchronized (LoginPrefs.class) {
                if (instance == null) {
                    instance = new LoginPrefs();
                }
            }
        }
        return instance;
    }

    private LoginPrefs() {

    }

    /**
     * Must run before any method that touches prefs, or those calls throw NullPointerException;
     * calling it again rebinds to the same file.
     */
    public void init(Context ctx) {
        prefs = ctx.getSharedPreferences("login.ini", Context.MODE_PRIVATE);
    }

    /**
     * Lets callers test for init first, since the read and write methods dereference prefs without
     * checking.
     */
    public boolean isInitialized() {
        return prefs != null;
    }

    /**
     * A null useDetail is stored as an empty string, which getLoginInfo reads back as no user;
     * login_type is reset to 0, while third_token and pwd_md5 from an earlier saveLoginFull are
     * left as they were.
     */
    public void saveLogin(String loginName, String pwd, long loginId, String uuid, String appVersion, ContactUser useDetail) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("loginName", loginName);
        editor.putString("pwd", pwd);
        editor.putLong("loginId", loginId);
        editor.putString("token", uuid);
        editor.putString("app_version", appVersion);
        if (useDetail != null) {
            String jsonStr = new Gson().toJson(useDetail);
            editor.putString("user_info", jsonStr);
        } else {
            editor.putString("user_info", "");
        }
        editor.putInt("login_type", 0);
        // apply updates the in-memory values at once and writes the file in the background, so a
        // following getLoginInfo already sees these values.
        editor.apply();
    }
    
    /**
     * Unlike saveLogin, this clears the plain password to "" and records the third-party token,
     * the password digest and the given login type instead.
     */
    public void saveLoginFull(String loginName, long loginId, String uuid, String appVersion, ContactUser useDetail, String thirdToken, String pwdmd5, int loginType) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("loginName", loginName);
        editor.putString("pwd", "");
        editor.putLong("loginId", loginId);
        editor.putString("token", uuid);
        editor.putString("app_version", appVersion);
        if (useDetail != null) {
            String jsonStr = new Gson().toJson(useDetail);
            editor.putString("user_info", jsonStr);
        } else {
            editor.putString("user_info", "");
        }
        editor.putString("third_token", thirdToken);
        editor.putString("pwd_md5",pwdmd5);
        editor.putInt("login_type",loginType);
        editor.apply();
    }

    public void setAppVersion(String appVersion) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("app_version", appVersion);
        editor.apply();
    }

    public void setPwd(String pwd) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pwd", pwd);
        editor.apply();
    }

    /**
     * Replaces only the user_info JSON, with the same null-to-empty-string rule as the save
     * methods.
     */
    public void setUserInfo(ContactUser useDetail) {
        SharedPreferences.Editor editor = prefs.edit();
        if (useDetail != null) {
            Gson gson = new Gson();
            String jsonStr = gson.toJson(useDetail);
            editor.putString("user_info", jsonStr);
        } else {
            editor.putString("user_info", "");
        }
        editor.apply();
    }

    /*****
     * 保存单用户信息
     *
     * @param userDetail
     */
    public void saveUserDetail(UserDetail userDetail) {
        // Stored under "user_info_" plus the id, kept apart from the login record's "user_info";
        // userId 42 gives "user_info_42". A null argument blanks the entry of the currently cached
        // user, and writes nothing if no user is cached.
        SharedPreferences.Editor editor = prefs.edit();
        if (userDetail != null) {
            Gson gson = new Gson();
            String jsonStr = gson.toJson(userDetail);
            editor.putString("user_info" + "_" + userDetail.userId, jsonStr);
        } else if (cachedUser != null) {
            editor.putString("user_info" + "_" + cachedUser.userId, "");
        }
        editor.apply();
        // Set after the write so the next getUserDetail for this id returns the object without
        // parsing JSON; a null argument empties the cache.
        cachedUser = userDetail;
    }

    /**
     * One-entry cache holding the user last saved or parsed; it is not synchronized.
     */
    private UserDetail cachedUser;

    /*****
     * 获取单用户信息
     *
     * @param userId 用户Id
     */
    public UserDetail getUserDetail(long userId) {
        // A cache hit needs a matching id; otherwise the stored JSON is parsed and replaces the
        // cache.
        if (cachedUser != null && userId == cachedUser.userId) {
            return cachedUser;
        }
        // userId 7 reads "user_info_7"; a missing or empty entry returns null and leaves the cache
        // unchanged.
        String jsonStr = prefs.getString("user_info" + "_" + userId, "");
        UserDetail userDetail = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            Gson gson = new Gson();
            try {
                cachedUser = gson.fromJson(jsonStr, UserDetail.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            userDetail = cachedUser;
        }
        return userDetail;
    }

    /**
     * Stored as a long; getLoginInfo reads it back with -1 when it was never set.
     */
    public void setRole(long role) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("role", role);
        editor.apply();
    }

    public void setReason(Boolean reason) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("reason", reason);
        editor.apply();
    }

    /*****
     * 设置当前家长选择的子类ID
     *
     * @param selectedChildId 设置的子类Id
     */
    public void setSelectChildId(long selectedChildId) {
        // The key carries the current peer id, so peer 100 writes "select_child_id_100" and values
        // saved for other peers stay untouched.
        long currSelId = IMLoginManager.getInstance().getPeerId();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("select_child_id" + "_" + currSelId, selectedChildId);
        editor.apply();
    }

    /*****
     * 获取当前选择的子类Id
     *
     * @return
     */
    public  long getSelectChildId() {
        long currPeerId = IMLoginManager.getInstance().getPeerId();
        // Returns 0 when nothing was saved for the current peer.
        return prefs.getLong("select_child_id" + "_" + currPeerId, 0);
    }


    /*****
     * 白名单级别
     *
     * @param level 级别
     */
    public void setWhiteListLevel(int level) {
        // Scoped by the current peer id in the same way as the child selection, for example
        // "white_list_level_100".
        long currSelId = IMLoginManager.getInstance().getPeerId();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("white_list_level" + "_" + currSelId, level);
        editor.apply();
    }

    /*****
     * 获取级别
     *
     * @return
     */
    public int getWhiteListLevel() {
        long currPeerId = IMLoginManager.getInstance().getPeerId();
        return prefs.getInt("white_list_level" + "_" + currPeerId, 0);
    }


    /**
     * 保存某个好友的更新时间
     *
     * @param userId
     * @param lastTime
     */
    public void setFriendLastTime(long userId, int lastTime) {
        // userId 5 is stored under "FRIEND_LAST_TIME_5_74"; the same key must be built when
        // reading.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("FRIEND_LAST_TIME_" + userId + "_74", lastTime);
        editor.apply();
    }

    /**
     * 获取用户的更新时间
     *
     * @param userId
     * @return
     */
    public int getFriendLastTime(long userId) {
        // -1 means no time was ever saved for this friend, which keeps it apart from a stored 0.
        return prefs.getInt("FRIEND_LAST_TIME_" + userId + "_74", -1);
    }

    public Boolean getReason() {
        return prefs.getBoolean("reason", false);
    }

    /**
     * An empty value returns a zero-length array, because splitting "" would give one empty name;
     * "a,b" gives two names.
     */
    public String[] getHisLoginNames() {
        String hisLoginNamesStr = prefs.getString("his_loginName", "");
        if (TextUtils.isEmpty(hisLoginNamesStr)) {
            return new String[0];
        } else {
            return hisLoginNamesStr.split(",");
        }
    }

    public void clearHisLoginNames() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("his_loginName", "");
        editor.apply();
    }

    /**
     * 0 is both the default and the value saveLogin writes.
     */
    public int getLoginType() {
        return prefs.getInt("login_type", 0);
    }

    /**
     * 存储账号列表
     *
     * @param infoList 账号列表
     */
    public void saveAccountInfoList(List<AccountInfoEntity> infoList) {
        // A null or empty list is stored as "", which getAccountInfoList reads back as an empty
        // list.
        String jsonStr = "";
        if (infoList != null && infoList.size() > 0) {
            Gson gson = new Gson();
            jsonStr = gson.toJson(infoList);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("account_info", jsonStr);
        editor.apply();
    }


    /***
     * 获取账号列表
     *
     * @param key sp key
     * @return
     */
    public List<AccountInfoEntity> getAccountInfoList(String key) {
        // Reads whatever key it is given, so pass "account_info" for the data saveAccountInfoList
        // wrote. The TypeToken subclass keeps the element type so Gson builds AccountInfoEntity
        // objects rather than maps. It never returns null, and a parse error reaches the caller.
        List<AccountInfoEntity> infoList = new ArrayList<>();
        String jsonStr = prefs.getString(key, null);
        if (!TextUtils.isEmpty(jsonStr)) {
            Gson gson = new Gson();
            infoList = (List<AccountInfoEntity>) gson.fromJson(jsonStr, new TypeToken<List<AccountInfoEntity>>() {
            }.getType());
            if (infoList == null) {
                infoList = new ArrayList<>();
            }
        }
        return infoList;
    }

    /**
     * Drops only the memory cache; the stored JSON stays, and the next getUserDetail parses it
     * again.
     */
    public void clearUserDetail() {
        cachedUser = null;
    }

    /**
     * Unset strings come back as null and an empty user_info gives a null userInfo; a parse error
     * in that JSON reaches the caller.
     */
    public LoginInfo getLoginInfo() {
        String loginName = prefs.getString("loginName", null);
        String pwd = prefs.getString("pwd", null);
        long loginId = prefs.getLong("loginId", 0);
        String token = prefs.getString("token", null);
        String appVersion = prefs.getString("app_version", null);
        String userjsonStr = prefs.getString("user_info", null);
        ContactUser userInfo = null;
        if (!TextUtils.isEmpty(userjsonStr)) {
            Gson gson = new Gson();
            userInfo = gson.fromJson(userjsonStr, ContactUser.class);
        }
        String thirdToken = prefs.getString("third_token",null);
        String pwdmd5 = prefs.getString("pwd_md5",null);
        int loginType = prefs.getInt("login_type",0);
        LoginInfo loginInfo = null;
        // A loginId of 0, the default when none is stored, means there is no saved login, so null
        // is returned.
        if (loginId == 0) {
            loginInfo = null;
        } else {
            long role = prefs.getLong("role", -1);
            loginInfo = new LoginInfo(loginName, pwd, loginId, token, appVersion, role, userInfo,thirdToken,pwdmd5,loginType);
        }
        return loginInfo;
    }

    /**
     * Read-only snapshot of the stored login record, exposed through getters only.
     */
    public static class LoginInfo {
        public LoginInfo(String loginName, String pwd, long loginId, String token, String appVersion, long role, ContactUser userInfo,String thirdToken,String pwdMd5,int loginType) {
            this.loginName = loginName;
            this.pwd = pwd;
            this.loginId = loginId;
            this.token = token;
            this.appVersion = appVersion;
            this.role = role;
            this.userInfo = userInfo;
            this.thirdToken = thirdToken;
            this.pwdMd5 = pwdMd5;
            this.loginType = loginType;
        }

        private long loginId;
        private String loginName;
        private String pwd;
        private String token;
        private ContactUser userInfo;
        private String appVersion;
        private long role;
        private String thirdToken;
        private String pwdMd5;
        private int loginType;

        public long getLoginId() {
            return loginId;
        }

        public String getLoginName() {
            return loginName;
        }

        public String getPwd() {
            return pwd;
        }

        public String getToken() {
            return token;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public ContactUser getUserInfo() {
            return userInfo;
        }

        public long getRole() {
            return role;
        }

        public String getThirdToken() {
            return thirdToken;
        }

        public String getPwdMd5() {
            return pwdMd5;
        }

        public int getLoginType() {
            return loginType;
        }
    }
}
