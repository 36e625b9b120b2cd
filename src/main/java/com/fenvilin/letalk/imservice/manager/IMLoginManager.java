/*
 * Keeps the logged-in user's ticket, user record and role in one singleton and runs login in two
 * stages. startMainLogin sends the credentials over HTTP. handleMainLogin reads the reply, stores
 * and saves the ticket, user and role, then asks MsgSocketManager for message-server addresses.
 * startLogin later sends the ticket to the message server, and onMsgServerLogin settles the
 * result. loginFromStore restores the saved fields instead of running the HTTP stage. Stage
 * results are kept in loginState and posted on the default EventBus, and many getters are aliases
 * over the same few fields.
 */
package com.fenvilin.letalk.imservice.manager;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.fenvilin.libs.utils.AppInfo;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.http.entity.lesson.RoleInfo;
import com.fenvilin.letalk.http.entity.lesson.SchoolInfo;
import com.fenvilin.letalk.http.entity.message.LoginRequest;
import com.fenvilin.letalk.http.entity.message.RoleItem;
import com.fenvilin.letalk.http.entity.message.UserInfo;
import com.fenvilin.letalk.http.response.LoginResponse;
import com.fenvilin.letalk.imservice.event.LoginEvent;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.protobuf.ChatProtos;
import com.fenvilin.letalk.request.message.SendMediaRequest;
import com.fenvilin.letalk.utils.StatisticsUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.nano.MessageNano;
import com.meltavel.log.watcher.Debugger;
import com.meltavel.log.watcher.DebuggerManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import android.os.Bundle;
import android.os.Handler;

import de.greenrobot.event.EventBus;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The logged-in user and the two login stages: the main (HTTP) login that gives the ticket and
 * the user, then the message-server login with that ticket. Progress goes out as
 * {@link LoginEvent}s. A login from the stored account ({@link #autoLoginLocal}) uses the stored
 * ticket and user and skips the main login.
 */
public class IMLoginManager extends BaseManager {

    private static final String TAG = "IMLoginManager";

    /** The main login ("user" service, "login" method of the invoke API). */
    static final String MAIN_LOGIN_URL = "https://api.service.example/api/w/invoke.htm";

    /**
     * These codes go into the loginType query parameter and decide how saveLogin stores the
     * account; only 0 sends a password, the others send their token in the password field.
     */
    public static final int LOGIN_TYPE_ACCOUNT = 0;
    public static final int LOGIN_TYPE_QQ = 1;
    public static final int LOGIN_TYPE_WX = 2;
    public static final int LOGIN_TYPE_WB = 3;

    /** Role id of a student; students may not add people to a chat. */
    static final long ROLE_STUDENT = 100;
    /** Group role of the group's owner and of its admins (GroupMemberEntity.getGroupRole). */
    static final int GROUP_ROLE_MEMBER = 0;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static IMLoginManager instance = new IMLoginManager();

    /**
     * Volatile so that a state set on one thread, such as inside a network callback, is seen by
     * getLoginState on another.
     */
    private volatile LoginEvent loginState = LoginEvent.NONE;

    private String loginName;
    private String password;
    private String thirdToken;
    private int loginType = LOGIN_TYPE_ACCOUNT;
    /**
     * -1 stands for no user; resetState puts it back.
     */
    private long peerId = -1;
    private String ticket;
    private ContactUser loginUser;
    /**
     * Stays -1 until a login sets it, and isAdmin counts -1 as not a student.
     */
    private long roleId = -1;

    /** True while the login comes from the stored account (no main login in this run). */
    private boolean localLogin;
    /**
     * Sent as the checked flag of the login body; only login and setAutoLogin change it, so
     * third-party logins send whatever value was last set.
     */
    private boolean autoLogin = true;
    private boolean loggedIn;
    private boolean kickedOut;
    private long kickOutTime;
    private String kickOutMessage;
    /**
     * Only stored and returned by this class; nothing here reads it to block a login.
     */
    private boolean loginBlocked;
    /**
     * One-shot flag: reportLoginRoleCount clears it after reporting once.
     */
    private boolean shouldStatistic;
    private long lastActiveTime;
    private String errorMessage;
    private String unverifiedPhone;
    private final Set<String> contexts = new HashSet<>();

    public static IMLoginManager getInstance() {
        return instance;
    }

    private IMLoginManager() {
    }

    @Override
    public void onInit() {
    }

    // ------------------------------------------------------------------ login

    /** Account and password login. */
    public void login(String account, String pwd, boolean autoLogin) {
        // Must be set before startMainLogin, because the request body reads autoLogin.
        this.autoLogin = autoLogin;
        startMainLogin(account, pwd, null, LOGIN_TYPE_ACCOUNT);
    }

    /** QQ login: the QQ open id and its access token. */
    public void loginWithAccount(String openId, String accessToken) {
        startMainLogin(openId, null, accessToken, LOGIN_TYPE_QQ);
    }

    /** WeChat login: the code WeChat handed back and its state. */
    public void loginWithOpenId(String code, String state) {
        // The WeChat state travels in the token slot, so it becomes both the request's password
        // field and thirdToken.
        startMainLogin(code, null, state, LOGIN_TYPE_WX);
    }

    /** Weibo login: the user id and its access token. */
    public void loginWithToken(String uid, String accessToken) {
        startMainLogin(uid, null, accessToken, LOGIN_TYPE_WB);
    }

    private void startMainLogin(final String account, final String pwd, final String token, final int type) {
        // The credentials are kept before the request so that saveLogin can persist them once the
        // reply succeeds.
        loginName = account;
        password = pwd;
        thirdToken = token;
        loginType = type;
        // Clearing localLogin makes a later message-server success post LOGIN_OK rather than
        // LOCAL_LOGIN_MSG_SERVICE.
        localLogin = false;
        errorMessage = null;
        kickedOut = false;
        // LOGINING is only recorded, not posted; subscribers see only the outcome.
        setLoginState(LoginEvent.LOGINING);

        LoginRequest body = new LoginRequest();
        body.setLoginName(account);
        // Account logins send the password; QQ, WeChat and Weibo logins send their token in the
        // same field.
        body.setPassword(type == LOGIN_TYPE_ACCOUNT ? pwd : token);
        body.setDeviceName(Build.MODEL);
        body.setChecked(autoLogin);
        String url;
        try {
            // The whole body is sent as URL-encoded JSON in the data parameter; a QQ login, for
            // example, adds loginType=1.
            url = MAIN_LOGIN_URL + "?_s=user&_m=login&type=w&device=android&loginType=" + type
                    + "&vercode=" + URLEncoder.encode(getVersion2(), "UTF-8")
                    + "&data=" + URLEncoder.encode(new Gson().toJson(body), "UTF-8");
        } catch (IOException e) {
            // Every Java platform must support UTF-8, so this branch only covers the checked
            // exception that the encoder declares.
            onMainLoginFailed(LoginEvent.LOGIN_MAIN_FAIL, e.getMessage());
            return;
        }
        Request request = new Request.Builder().url(url).header("http.useragent", "Android-LeTalk").build();
        HttpManager2.getInstance().enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure passes a null message, so getErrorMessage then returns null.
                Debugger.e(TAG, "main login failed: " + e);
                onMainLoginFailed(LoginEvent.LOGIN_MAIN_FAIL, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Malformed JSON and wrong JSON types raise RuntimeExceptions in handleMainLogin
                // and are caught here as LOGIN_MAIN_FAIL; an IOException while reading the body is
                // not caught here.
                try {
                    handleMainLogin(response.body().string());
                } catch (RuntimeException e) {
                    Debugger.e(TAG, "main login reply unreadable: " + e);
                    onMainLoginFailed(LoginEvent.LOGIN_MAIN_FAIL, null);
                }
            }
        });
    }

    /**
     * Reads the main login reply {success, message, datas{errorCode, ticket, user, loginTime,
     * phone}}. Error code "12" means the phone is not verified yet.
     */
    void handleMainLogin(String json) {
        JsonObject reply = new JsonParser().parse(json).getAsJsonObject();
        // A reply without a success field counts as failed.
        boolean success = reply.has("success") && reply.get("success").getAsBoolean();
        JsonElement datas = reply.get("datas");
        LoginResponse rsp = new LoginResponse();
        rsp.parseJson(datas);
        // The server's top-level message is kept for the user only when it is present and not JSON
        // null.
        if (!success || datas == null || !datas.isJsonObject()) {
            String msg = reply.has("message") && !reply.get("message").isJsonNull() ? reply.get("message").getAsString() : null;
            onMainLoginFailed(LoginEvent.LOGIN_AUTH_FAILED, msg);
            return;
        }
        // Error codes are strings: "12" keeps the phone for the verify screen, any other non-"0"
        // code fails, and a missing code is treated as success.
        if ("12".equals(rsp.errorCode)) {
            unverifiedPhone = rsp.getPhone();
            onMainLoginFailed(LoginEvent.LOGIN_NOT_VERIFY_PHONE, null);
            return;
        }
        if (rsp.errorCode != null && !"0".equals(rsp.errorCode)) {
            onMainLoginFailed(LoginEvent.LOGIN_AUTH_FAILED, null);
            return;
        }
        JsonObject data = datas.getAsJsonObject();
        UserInfo user = rsp.getUser();
        // Without a user or a ticket there is nothing to log in to the message server with, so the
        // login fails.
        if (user == null || !data.has("ticket")) {
            onMainLoginFailed(LoginEvent.LOGIN_AUTH_FAILED, null);
            return;
        }
        ticket = data.get("ticket").getAsString();
        loginUser = toContactUser(user);
        peerId = user.getUserId();
        // A user without a current role gets -1, which isAdmin treats as non-student.
        roleId = user.getCurrentRole() == null ? -1 : user.getCurrentRole().getRoleId();
        if (user.getLoginName() != null) {
            loginName = user.getLoginName();
        }
        // Stores the server's login time together with the device's elapsedRealtime taken at the
        // same moment; the SystemConfig guard skips this before that store is set up.
        if (rsp.getLoginTime() > 0 && SystemConfig.getInstance().isInitialized()) {
            SystemConfig.getInstance().setConfigLong(SystemConfig.SystemConfigKey.LOGIN_TIME, rsp.getLoginTime());
            SystemConfig.getInstance().setConfigLong(SystemConfig.SystemConfigKey.ELAPSED_REAL_TIME, SystemClock.elapsedRealtime());
        }
        // Saved before LOGIN_MAIN_OK is posted, so subscribers that read LoginPrefs already find
        // the new ticket and user.
        saveLogin();
        loggedIn = true;
        setLoginState(LoginEvent.LOGIN_MAIN_OK);
        EventBus.getDefault().post(LoginEvent.LOGIN_MAIN_OK);
        // The message-server stage starts only after the main-login state and event are out.
        MsgSocketManager.getInstance().requestMsgServerAddrs();
        handOnToLogs();
    }

    /**
     * Shared by every main-stage failure: the message is overwritten, and a null message clears an
     * older one.
     */
    private void onMainLoginFailed(LoginEvent event, String message) {
        errorMessage = message;
        loggedIn = false;
        setLoginState(event);
        EventBus.getDefault().post(event);
    }

    /**
     * Builds the ContactUser from the HTTP user: the current role and school become its own
     * entries, and enabled is stored as 1 or 0.
     */
    private ContactUser toContactUser(UserInfo user) {
        RoleInfo role = null;
        if (user.getCurrentRole() != null) {
            role = new RoleInfo();
            role.userId = user.getUserId();
            role.roleId = user.getCurrentRole().getRoleId();
            role.roleName = user.getCurrentRole().getRoleName();
        }
        // The user name fills two constructor slots; a user with isEnabled false is stored with 0.
        ContactUser contactUser = new ContactUser(user.getUserId(), user.getUserName(), null, 0, 0, null, user.getSex(),
                user.getUserName(), user.getLoginName(), role, user.isEnabled() ? 1 : 0);
        if (user.getCurrentSchool() != null) {
            SchoolInfo school = new SchoolInfo();
            school.userId = user.getUserId();
            school.schoolId = user.getCurrentSchool().getSchoolId();
            school.schoolName = user.getCurrentSchool().getSchoolName();
            school.schoolCode = user.getCurrentSchool().getSchoolCode();
            school.schoolNature = user.getCurrentSchool().getSchoolNature();
            if (user.getCurrentSchool().getSchoolStageIds() != null) {
                school.schoolStageIdList.addAll(user.getCurrentSchool().getSchoolStageIds());
            }
            contactUser.setSchools(school);
        }
        // all the user's roles (RoleUtils asks them, e.g. whether a teacher may start a group chat)
        if (user.getRoleList() != null) {
            // Each entry of the role list is appended to getRoles next to the current role passed
            // to the constructor, so the current role may appear twice.
            for (RoleItem item : user.getRoleList()) {
                RoleInfo each = new RoleInfo();
                each.userId = user.getUserId();
                each.roleId = item.getItemId();
                each.roleName = item.getItemName();
                contactUser.getRoles().add(each);
            }
        }
        return contactUser;
    }

    /**
     * LoginPrefs is initialized lazily with the manager's context. Account logins store the
     * password, other types store the third-party token, the login name in two slots and the type,
     * and every type then stores the role.
     */
    private void saveLogin() {
        LoginPrefs prefs = LoginPrefs.getInstance();
        if (!prefs.isInitialized()) {
            prefs.init(context);
        }
        // The version key the start reads back: "name_code".
        String appVersion = AppInfo.getVersionName(context) + "_" + AppInfo.getVersionCode(context);
        if (loginType == LOGIN_TYPE_ACCOUNT) {
            prefs.saveLogin(loginName, password, peerId, ticket, appVersion, loginUser);
        } else {
            prefs.saveLoginFull(loginName, peerId, ticket, appVersion, loginUser, thirdToken, loginName, loginType);
        }
        prefs.setRole(roleId);
    }

    /** Login from the stored account: the stored ticket and user stand until the server answers. */
    public void autoLoginLocal(LoginPrefs.LoginInfo info) {
        // Always restores as an account login, whatever type the stored info holds.
        loginFromStore(info, LOGIN_TYPE_ACCOUNT);
    }

    /** Login from a stored third-party account. */
    public void autoLoginThirdParty(LoginPrefs.LoginInfo info) {
        loginFromStore(info, info.getLoginType());
    }

    /** The logged-in user changed (for example a new avatar): keep the new one. */
    public void autoLoginThirdParty(ContactUser user) {
        // Despite the name, this overload does no login: it replaces and saves the user.
        updateContactUser(user);
    }

    private void loginFromStore(LoginPrefs.LoginInfo info, int type) {
        // Without a stored ticket it returns silently, with no event and no state change.
        if (info == null || TextUtils.isEmpty(info.getToken())) {
            return;
        }
        loginName = info.getLoginName();
        password = info.getPwd();
        thirdToken = info.getThirdToken();
        loginType = type;
        peerId = info.getLoginId();
        ticket = info.getToken();
        loginUser = info.getUserInfo();
        roleId = info.getRole();
        // Marks this run as restored, so a later message-server success posts
        // LOCAL_LOGIN_MSG_SERVICE.
        localLogin = true;
        loggedIn = true;
        kickedOut = false;
        setLoginState(LoginEvent.LOCAL_LOGIN_SUCCESS);
        EventBus.getDefault().post(LoginEvent.LOCAL_LOGIN_SUCCESS);
        MsgSocketManager.getInstance().requestMsgServerAddrs();
        handOnToLogs();
    }

    /** The log and crash uploads go out with the user's ticket, their mail naming the user. */
    private void handOnToLogs() {
        // With login name abc and peer id 42, the mail content becomes "abc_42".
        DebuggerManager.getDefault().setAppToken(ticket);
        DebuggerManager.getDefault().setEmailContent(loginName + "_" + peerId);
    }

    /**
     * Logs in to the message server with the ticket. Without a connection (kicked out, or the
     * connection dropped) it connects first, and the new connection logs in.
     */
    public void startLogin() {
        // With no ticket the message-server login cannot run, so the caller gets LOGIN_BREAK and
        // has to log in again.
        if (TextUtils.isEmpty(ticket)) {
            setLoginState(LoginEvent.LOGIN_BREAK);
            EventBus.getDefault().post(LoginEvent.LOGIN_BREAK);
            return;
        }
        setLoginState(LoginEvent.LOGINING);
        // While disconnected, only a reconnect is started and no login packet is sent in this
        // call.
        if (!MsgSocketManager.getInstance().isConnected()) {
            MsgSocketManager.getInstance().reconnectMsg();
            return;
        }
        // The request carries the peer id as text, the device model, the ticket, the localLogin
        // flag and the OS release.
        IMProxy.sendTask(new SendMediaRequest(1, String.valueOf(peerId), 1, "", Build.MODEL, ticket,
                localLogin, Build.VERSION.RELEASE) {
            @Override
            public int parseResponse(byte[] responseBody, Bundle args, Handler handler) {
                // The reply is an ErrorInfo whose code 0 means success.
                ChatProtos.ErrorInfo reply = new ChatProtos.ErrorInfo();
                try {
                    MessageNano.mergeFrom(reply, responseBody);
                } catch (IOException e) {
                    // An undecodable reply counts as code -1, which ends in LOGIN_AUTH_FAILED with
                    // a null message.
                    onMsgServerLogin(-1, null);
                    return -1;
                }
                onMsgServerLogin(reply.code, reply.message);
                return reply.code;
            }

            @Override
            public void onError(int error, int requestId, Bundle bundle) {
                // A transport error reports LOGIN_INNER_FAILED but leaves loggedIn unchanged.
                setLoginState(LoginEvent.LOGIN_INNER_FAILED);
                EventBus.getDefault().post(LoginEvent.LOGIN_INNER_FAILED);
            }
        });
    }

    /**
     * Code 0 posts LOCAL_LOGIN_MSG_SERVICE or LOGIN_OK depending on localLogin; any other code
     * keeps the server's message and posts LOGIN_AUTH_FAILED.
     */
    void onMsgServerLogin(int code, String message) {
        if (code == 0) {
            loggedIn = true;
            kickedOut = false;
            LoginEvent event = localLogin ? LoginEvent.LOCAL_LOGIN_MSG_SERVICE : LoginEvent.LOGIN_OK;
            setLoginState(event);
            EventBus.getDefault().post(event);
        } else {
            errorMessage = message;
            loggedIn = false;
            setLoginState(LoginEvent.LOGIN_AUTH_FAILED);
            EventBus.getDefault().post(LoginEvent.LOGIN_AUTH_FAILED);
        }
    }

    /** Connects again when there is a ticket; otherwise the login has to start over. */
    public void checkLoginParams() {
        // Reconnects only when all three hold: logged in, a ticket present and not kicked out.
        if (loggedIn && !TextUtils.isEmpty(ticket) && !kickedOut) {
            MsgSocketManager.getInstance().requestMsgServerAddrs();
        } else {
            setLoginState(LoginEvent.LOGIN_BREAK);
            EventBus.getDefault().post(LoginEvent.LOGIN_BREAK);
        }
    }

    /** Another device took the account: drop the connection and keep why, for the notice. */
    void onKickOut(String message) {
        // The flags are set before disconnecting, so checkLoginParams refuses to reconnect until
        // setKickedOut(false) or a new login clears them.
        kickedOut = true;
        kickOutTime = System.currentTimeMillis();
        kickOutMessage = message;
        loggedIn = false;
        MsgSocketManager.getInstance().disconnect();
        setLoginState(LoginEvent.LOGIN_BREAK);
        EventBus.getDefault().post(LoginEvent.LOGIN_BREAK);
    }

    public void onErrorInfo(ChatProtos.ErrorInfo info) {
        // Any later ErrorInfo replaces the message that is shown for a failed login.
        errorMessage = info.message;
    }

    /** The server's clock offset (seconds), used by SystemConfig's calendar. */
    public void onTimeStamp(ChatProtos.TimeStamp timeStamp) {
        // Skipped silently when SystemConfig is not yet set up, so that offset is lost.
        if (SystemConfig.getInstance().isInitialized()) {
            SystemConfig.getInstance().setConfigInt(SystemConfig.SystemConfigKey.INTERVAL_TIME, timeStamp.timeOffset);
        }
    }

    /**
     * Only the stored password is cleared; the ticket and user stay in memory until resetState.
     */
    public void logout() {
        loggedIn = false;
        // the next start asks for the password again
        if (LoginPrefs.getInstance().isInitialized()) {
            LoginPrefs.getInstance().setPwd(null);
        }
        MsgSocketManager.getInstance().disconnect();
        setLoginState(LoginEvent.LOGIN_OUT);
        EventBus.getDefault().post(LoginEvent.LOGIN_OUT);
    }

    /**
     * Posts no event, and leaves the login name, password, login type and kick-out fields as they
     * are.
     */
    public void resetState() {
        loginState = LoginEvent.NONE;
        loggedIn = false;
        localLogin = false;
        peerId = -1;
        ticket = null;
        loginUser = null;
        roleId = -1;
        errorMessage = null;
    }

    private void setLoginState(LoginEvent state) {
        loginState = state;
    }

    public LoginEvent getLoginState() {
        return loginState;
    }

    // ------------------------------------------------------------------ state

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * These five getters all return peerId, so -1 means no user for each of them.
     */
    public long getPeerId() {
        return peerId;
    }

    public long getLoginId() {
        return peerId;
    }

    public long getUserId() {
        return peerId;
    }

    public long getLoginUserId() {
        return peerId;
    }

    public long getCurrentUserId() {
        return peerId;
    }

    public String getToken() {
        return ticket;
    }

    public String getTicket() {
        return ticket;
    }

    public String getLoginTicket() {
        return ticket;
    }

    public String getImToken() {
        return ticket;
    }

    public String getSid() {
        return ticket;
    }

    public ContactUser getLoginInfo() {
        return loginUser;
    }

    public ContactUser getLoginUser() {
        return loginUser;
    }

    public ContactUser getContactUser() {
        return loginUser;
    }

    public ContactUser getCurrentUser() {
        return loginUser;
    }

    public ContactUser getCurrentContactUser() {
        return loginUser;
    }

    public void setLoginUser(ContactUser user) {
        loginUser = user;
    }

    /**
     * Replaces the user in memory and in LoginPrefs; setLoginUser and updateLoginInfo change only
     * memory.
     */
    public void updateContactUser(ContactUser user) {
        loginUser = user;
        saveLoginInfo(user);
    }

    public void updateUser(ContactUser user) {
        updateContactUser(user);
    }

    public void updateLoginInfo(ContactUser user) {
        loginUser = user;
    }

    /**
     * Does nothing while LoginPrefs is not initialized.
     */
    public void saveLoginInfo(ContactUser user) {
        LoginPrefs prefs = LoginPrefs.getInstance();
        if (prefs.isInitialized()) {
            prefs.setUserInfo(user);
        }
    }

    public String getPassword() {
        return password;
    }

    public void savePassword(String pwd) {
        password = pwd;
        LoginPrefs prefs = LoginPrefs.getInstance();
        if (prefs.isInitialized()) {
            prefs.setPwd(pwd);
        }
    }

    /** The current role id (100 is a student). */
    public long getLastLoginTime() {
        return roleId;
    }

    /**
     * Sets the role id in memory and, when LoginPrefs is ready, in storage.
     */
    public void setLastLoginTime(long role) {
        roleId = role;
        LoginPrefs prefs = LoginPrefs.getInstance();
        if (prefs.isInitialized()) {
            prefs.setRole(role);
        }
    }

    public long getRoleId() {
        return roleId;
    }

    public long getAccountType() {
        return roleId;
    }

    /**
     * True for every role except 100, including -1 before any login.
     */
    public boolean isAdmin() {
        return roleId != ROLE_STUDENT;
    }

    public int getLoginType() {
        return loginType;
    }

    public int getThirdLoginType() {
        return loginType;
    }

    public String getThirdPartyId() {
        return thirdToken;
    }

    public String getVerCode() {
        return getVersion2();
    }

    public String getVersionCode() {
        return getVersion2();
    }

    /** Whether the logged-in user owns or administers the group. */
    public boolean isGroupManager(GroupEntity group) {
        // The creator always counts. Otherwise the first member entry with this user's id decides,
        // and any group role other than 0 counts, so role 2 gives true and role 0 gives false.
        if (group == null) {
            return false;
        }
        if (group.getCreatorId() == peerId) {
            return true;
        }
        if (group.getMemberList() != null) {
            for (GroupMemberEntity member : group.getMemberList()) {
                if (member.getPeerId() == peerId) {
                    return member.getGroupRole() != GROUP_ROLE_MEMBER;
                }
            }
        }
        return false;
    }

    public boolean handleMainLoginResponse(GroupEntity group) {
        return isGroupManager(group);
    }

    public boolean isKickedOut() {
        return kickedOut;
    }

    public void setKickedOut(boolean kicked) {
        kickedOut = kicked;
    }

    /**
     * Before any kick-out kickOutTime is 0, so this formats the epoch start in the local time
     * zone.
     */
    public String getKickOutTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(kickOutTime));
    }

    public String getKickOutMessage() {
        // Returns an empty string instead of null, so callers can show it directly.
        return kickOutMessage == null ? "" : kickOutMessage;
    }

    public void setAutoLogin(boolean auto) {
        autoLogin = auto;
    }

    public boolean isLoginBlocked() {
        return loginBlocked;
    }

    public void setLoginBlocked(boolean blocked) {
        loginBlocked = blocked;
    }

    public void setShouldStatistic(boolean should) {
        shouldStatistic = should;
    }

    /** Reports the role of this login once per request (see setShouldStatistic). */
    public void reportLoginRoleCount() {
        // Reports only when requested, logged in and a context exists; the flag is cleared first,
        // so each setShouldStatistic(true) gives at most one report.
        if (!shouldStatistic || !loggedIn || context == null) {
            return;
        }
        shouldStatistic = false;
        Map<String, String> params = new HashMap<>();
        params.put("role", String.valueOf(roleId));
        StatisticsUtils.reportEventWithParams(context, "LoginRoleCount", params);
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    public void setLastActiveTime(long time) {
        lastActiveTime = time;
    }

    public void removeContext(String key) {
        contexts.remove(key);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getLoginErrorMessage() {
        return errorMessage;
    }

    public String getUnverifiedPhone() {
        return unverifiedPhone;
    }
}
