/*
 * Holds process-wide static session state for the player library: the user's ticket, id, name and
 * role, the service endpoints and the storage paths. init must run first. It stores the identity
 * in the static fields and copies it into CmakeCache, creates the file directory, and opens the
 * database. It then either restores downloads or, when offline, updates download records. The
 * getters return a field when it is set and otherwise read the copy in CmakeCache. The URL
 * builders embed the ticket from getTicket. logout releases downloads, closes the database and
 * clears the fields.
 */
package com.fenvilin.player.strongclasslib.common;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.fenvilin.player.strongclasslib.database.ResourceDao;
import com.fenvilin.player.strongclasslib.database2.PlayerDatabase;
import com.fenvilin.player.strongclasslib.download2.DownloadManager;
import com.fenvilin.player.strongclasslib.utils.CmakeCache;
import com.fenvilin.player.strongclasslib.utils.HtmlUtils;
import com.fenvilin.player.strongclasslib.utils.LogUtils;
import com.fenvilin.player.strongclasslib.utils.NetworkUtils;

import java.io.File;

public class CmakeGlobalData {

    public static String ticket = "";
    public static long userId = 0;
    /**
     * This starts at 100, but logout sets it to 0; getRoleId treats 0 as unset and reads the
     * cached value instead.
     */
    public static long roleId = 100;
    public static String userName = "";

    public static String resourceApiUrl = "https://resource.learnhub.example/api/w/res/invoke.htm";//资源请求域名
    public static boolean isRefreshing = false;    //是否正在刷新token

    public static boolean isInitialized = false;//是否初始化过

    public static String apiUrl = "https://api.learnhub.example/api/w/invoke.htm";
    /**
     * This stays empty until init runs, and init computes it only while it is empty, so a later
     * init keeps the first directory.
     */
    public static String filePath = "";
    public static String cacheDir = "";
    public static String beikeApiUrl = "https://beike.learnhub.example/api/w/beike/invoke.htm";
    //上传接口
    public static String uploadUrl = "https://resource.learnhub.example/api/w/res/resUpload.htm?m=r_resUpload_request";

    public static String onlineClassUrl = "http://onlineclass.learnhub.example";

    /**
     * 网校栏目的网址
     */
    public static String buildContentUrl(long courseId) {

        // Math.random() is appended as a bare query item, so each call yields a different URL,
        // e.g. ending "&0.4173".
        return "https://index.learnhub.example/auth/m/portal/browse/content.htm?courseId="
                + courseId + "&ticket=" + CmakeGlobalData.getTicket() + "&"
                + Math.random();
    }


    /**
     * 作业栏目的网址
     */
    public static String buildEvaluateUrl(long courseId, boolean isHd) {
        // With isHd true, the path uses "hd" instead of "m" and adds device=pad.
        if (isHd) {
            return "https://index.learnhub.example/auth/hd/portal/browse/evaluate.htm?courseId="
                    + courseId + "&ticket="
                    + CmakeGlobalData.getTicket() + "&device=pad&"
                    + (Math.random());
        } else {
            return "https://index.learnhub.example/auth/m/portal/browse/evaluate.htm?courseId="
                    + courseId + "&ticket="
                    + CmakeGlobalData.getTicket() + "&"
                    + (Math.random());
        }
    }

    /**
     * 学习栏目
     *
     * @param type   0:课程讨论   1:我的笔记  2:老师课件  3:作业
     */
    public static String buildStudyUrl(long nodeId, long activityId, boolean isHd, int type) {

        // A type outside 0 to 3 matches no branch, so the method returns this empty string.
        String url = "";
        // This is the path segment after "/auth/": "m" by default, or "hd" when isHd is true.
        String front = "m";
        if (isHd == true) {
            front = "hd";
        }
        //课程讨论
        if (type == 0) {
            url = "https://resource.learnhub.example/auth/" + front
                    + "/common/discuss/discuss.htm?"
                    + "nodeId=" + nodeId + "&ticket="
                    + CmakeGlobalData.getTicket() + "&"
                    + (Math.random());
        } else if (type == 1) {//我的笔记
            url = "https://note.learnhub.example/auth/" + front
                    + "/common/vodNote.htm?"
                    + "nodeId=" + nodeId + "&ticket="
                    + CmakeGlobalData.getTicket() + "&"
                    + (Math.random());
        } else if (type == 2) {
            url = "https://resource.learnhub.example/auth/" + front
                    + "/common/study/studyCoursewareList.htm?"
                    + "nodeId=" + nodeId + "&"
                    + "ticket=" + CmakeGlobalData.getTicket() + "&"
                    + (Math.random());
        } else if (type == 3) {
            url = "https://resource.learnhub.example/auth/" + front
                    + "/common/study/studyHomeworkList.htm?"
                    + "nodeId=" + nodeId + "&"
                    + "ticket=" + CmakeGlobalData.getTicket() + "&"
                    + (Math.random());
        }

        return url;
    }

    /**
     * The order matters: the fields are set first, then CmakeCache.init runs before the puts, and
     * only then is the database opened and download state handled. An empty url keeps the default
     * apiUrl.
     */
    public static void init(final Context ctx, String url, long userId, String userName, String ticket, long roleId) {
        CmakeGlobalData.ticket = ticket;
        CmakeGlobalData.userId = userId;
        CmakeGlobalData.userName = userName;
        CmakeGlobalData.roleId = roleId;
        if (!TextUtils.isEmpty(url)) {
            apiUrl = url;
        }

        LogUtils.logError("CmakeGlobalData 录播播放器 userId : " + userId + " roleId : " + roleId + " userName : " + userName);

        if (filePath.equals("")) {
            try {
                String fileFold = "";
                //图片缓存路径
                String cacheFold = "";
                // External storage is used when it is mounted; otherwise the app's internal files
                // and cache directories are used.
                if (Environment.MEDIA_MOUNTED.equals(Environment
                        .getExternalStorageState())) {
                    // If getExternalFilesDir returns null, the resulting exception goes to the
                    // catch block and filePath stays empty.
                    fileFold = ctx.getExternalFilesDir(null).getPath(); //SDCard
                    cacheFold = ctx.getExternalCacheDir().getPath(); //SDCard
                } else {
                    fileFold = ctx.getFilesDir().getPath();  //目录在里 /data/data/<package name>/files
                    cacheFold = ctx.getCacheDir().getPath();  //目录在里 /data/data/<package name>/cache
                }
                cacheDir = cacheFold;
                // For example, the internal files directory gives "<files>/cmaker/file"; the
                // mkdirs result is not checked.
                fileFold = fileFold + "/cmaker/file";
                File fileDir = new File(fileFold);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                filePath = fileFold;
            } catch (Exception ex) {
                LogUtils.logException("cmark global data initCtx", ex);
                try {
                    if (!(filePath == null || filePath.equals(""))) {
                        File fileDir = new File(filePath);
                        if (!fileDir.exists()) {
                            fileDir.mkdirs();
                        }
                    }
                } catch (Exception dirEx) {
                    LogUtils.logException(
                            "cmark global data initCtx file save path", dirEx);
                    filePath = "";
                }
            }
        }


        HtmlUtils.init(ctx);
        // 初始化缓存
        CmakeCache.init(ctx);
        // These copies let getTicket, getUserId, getUserName and getRoleId recover the values
        // whenever the static fields are empty or zero.
        CmakeCache.putString("ticket", ticket);
        CmakeCache.putLong("userId", userId);
        CmakeCache.putString("userName", userName);
        CmakeCache.putLong("roleId", roleId);

        //初始化数据库
        if (PlayerDatabase.initialize(ctx)) {

            // When the network is available, download tasks are restored; otherwise this user's
            // records with status 2 or 6 are set to 4.
            if(NetworkUtils.isNetworkAvailable(ctx)){
                //恢复
                DownloadManager.getInstance().restoreTasks();
            }else {//当前网络不可用
                ResourceDao.updateStatus(new int[]{2, 6}, 4, CmakeGlobalData.getUserId());
            }

        }
    }

    /**
     * 注销时清空playerSDK 中的数据
     */
    public static void logout() {
        // Downloads are released before the database is closed, and the fields are cleared
        // afterwards. logout does not touch CmakeCache, so the getters can still return values
        // cached by the last init.
        DownloadManager.getInstance().release();
        if (PlayerDatabase.getInstance() != null) {
            PlayerDatabase.getInstance().close();
        }
        ticket = "";
        userId = 0;
        userName = "";
        roleId = 0;
        isInitialized = false;
        isRefreshing = false;
    }

    /**
     * 获取缓存的ticket
     */
    public static String getTicket() {
        // Returns the field when it is non-empty, otherwise the cached "ticket"; any exception
        // from the cache leaves the result as "".
        String result = "";
        if (!TextUtils.isEmpty(ticket)) {
            result = ticket;
        } else {
            try {
                LogUtils.logError("CmakeGlobalData ticket丢失");
                LogUtils.logError("CmakeGlobalData 获取sp中的信息 userId : " + CmakeCache.getLong("userId", 0) + " userName : " + CmakeCache.getString("userName", "") + " roleId : " + CmakeCache.getLong("roleId", 0));
                result = CmakeCache.getString("ticket", "");
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 获取缓存的用户名
     */
    public static String getUserName() {
        String result = "";
        if (!TextUtils.isEmpty(userName)) {
            result = userName;
        } else {
            try {
                LogUtils.logError("CmakeGlobalData userName丢失");
                LogUtils.logError("CmakeGlobalData 获取sp中的信息 userId : " + CmakeCache.getLong("userId", 0) + " userName : " + CmakeCache.getString("userName", "") + " roleId : " + CmakeCache.getLong("roleId", 0));
                result = CmakeCache.getString("userName", "");
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 获取缓存的用户id
     */
    public static long getUserId() {
        // Zero counts as unset here, so a user id of 0 always triggers the cache lookup, which
        // also defaults to 0.
        long result = 0;
        if (userId != 0) {
            result = userId;
        } else {
            try {

                LogUtils.logError("CmakeGlobalData userId丢失");
                LogUtils.logError("CmakeGlobalData 获取sp中的信息 userId : " + CmakeCache.getLong("userId", 0) + " userName : " + CmakeCache.getString("userName", "") + " roleId : " + CmakeCache.getLong("roleId", 0));
                result = CmakeCache.getLong("userId", 0);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 获取缓存的角色id
     */
    public static long getRoleId() {
        // The result is 100 when the field is 0 and the cache has no "roleId", and also when the
        // cache throws; after logout, for example, it returns the cached role.
        long result = 100;
        if (roleId != 0) {
            result = roleId;
        } else {
            try {
                LogUtils.logError("CmakeGlobalData roleId丢失");
                LogUtils.logError("CmakeGlobalData 获取sp中的信息 userId : " + CmakeCache.getLong("userId", 0) + " userName : " + CmakeCache.getString("userName", "") + " roleId : " + CmakeCache.getLong("roleId", 0));
                result = CmakeCache.getLong("roleId", 100);
            } catch (Exception e) {
            }
        }
        return result;
    }
}
