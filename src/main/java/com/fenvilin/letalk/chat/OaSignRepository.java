/*
 * Keeps the state for office attendance screens and wraps the OA server calls behind one lazily
 * created singleton. Each query method builds a map with service, method, device and login ticket,
 * sends it through Retrofit, parses the JSON body and reports the result only by posting an
 * EventBus event, so callers subscribe instead of reading a return value. The user's OA profile
 * and organization tree sit in memory caches keyed by login peer id and are mirrored to files
 * under a user_org cache folder. Fetching the profile chains into fetching the tree, and other
 * helpers regroup attendance lists for display.
 */
package com.fenvilin.letalk.chat;

import android.text.TextUtils;
import android.util.LongSparseArray;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.LeTalkApplication;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.oa.ApproveDetail;
import com.fenvilin.letalk.http.entity.oa.AttendanceDetail;
import com.fenvilin.letalk.http.entity.oa.AttendanceInfo;
import com.fenvilin.letalk.http.entity.oa.DepartInfo;
import com.fenvilin.letalk.http.entity.oa.OrgInfo;
import com.fenvilin.letalk.http.entity.oa.OrgUserInfo;
import com.fenvilin.letalk.http.entity.oa.SignRecordInfo;
import com.fenvilin.letalk.http.entity.oa.attendance.AttendanceRecord;
import com.fenvilin.letalk.http.entity.oa.attendance.AttendanceRule;
import com.fenvilin.letalk.http.rsp.attendance.AttendanceInfoResponse;
import com.fenvilin.letalk.http.rsp.attendance.AttendanceRecordListResponse;
import com.fenvilin.letalk.http.rsp.attendance.AttendanceRecordResponse;
import com.fenvilin.letalk.http.rsp.attendance.CommentSubResponse;
import com.fenvilin.letalk.http.rsp.attendance.DayDptSignInfoStatisticResponse;
import com.fenvilin.letalk.http.rsp.attendance.DayPersonSignInfoResponse;
import com.fenvilin.letalk.http.rsp.attendance.DayPersonSignResponse;
import com.fenvilin.letalk.http.rsp.attendance.DptUserListResponse;
import com.fenvilin.letalk.http.rsp.attendance.FieldConfirmationListResponse;
import com.fenvilin.letalk.http.rsp.attendance.MonthDptSignResponse;
import com.fenvilin.letalk.http.rsp.attendance.MonthPersonSignAbnormalResponse;
import com.fenvilin.letalk.http.rsp.attendance.MonthPersonSignStatResponse;
import com.fenvilin.letalk.http.rsp.attendance.NoBodyResponse;
import com.fenvilin.letalk.http.rsp.attendance.OAUnSignListResponse;
import com.fenvilin.letalk.http.rsp.attendance.OASignListResponse;
import com.fenvilin.letalk.http.rsp.attendance.OAUserInfoResponse;
import com.fenvilin.letalk.http.rsp.attendance.OrgStructureResponse;
import com.fenvilin.letalk.http.rsp.attendance.SignCountResponse;
import com.fenvilin.letalk.http.rsp.attendance.UnSignInfoListResponse;
import com.fenvilin.letalk.imservice.event.AttendanceEvent;
import com.fenvilin.letalk.imservice.event.CommentEvent;
import com.fenvilin.letalk.imservice.event.OaDepartmentEvent;
import com.fenvilin.letalk.imservice.event.OaReportEvent;
import com.fenvilin.letalk.imservice.event.OaUserEvent;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.protobuf.LetalkMessages;
import com.fenvilin.letalk.ui.activity.org.manager.OrgInfoManager;
import com.fenvilin.letalk.utils.FileUtils2;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.zbar.crypto.AesCipher;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide holder reached through getInstance; its caches, selected departments, attendance
 * rule and team counts live as long as the process, not as long as one screen.
 */
public class OaSignRepository {
    private static final String TAG = "OaSignByLoginUseInfoRepository";

    /**
     * Volatile so that the double-checked read in getInstance never sees a reference to an object
     * whose constructor has not finished on another thread.
     */
    private static volatile OaSignRepository instance;

    /**
     * Departments picked in a selection screen, kept here so another screen can read them later;
     * the same list object lives for the singleton's lifetime and is only cleared or refilled in
     * place. The two sparse arrays below cache one OA profile and one organization tree per login
     * peer id.
     */
    private List<DepartInfo> selectDepts;
    //绑定 user cache
    private LongSparseArray<OrgUserInfo> cacheOAUserInfoArray;
    //绑定 组织cache
    private LongSparseArray<OrgInfo> cacheOrgInfoArray;

    //考勤组班次信息
    private AttendanceRule attendanceGroup;
    //团队签到数量对象
    private SignCountResponse teamSignCount;

    /**
     * Private so getInstance is the only way to build the repository; all collections start empty,
     * while attendanceGroup and teamSignCount stay null until their queries complete.
     */
    private OaSignRepository() {
        selectDepts = new ArrayList<>();
        cacheOAUserInfoArray = new LongSparseArray<>();
        cacheOrgInfoArray = new LongSparseArray<>();
    }

    /**
     * Returns the cached profile at once or null. On a miss it returns null at once and, as a side
     * effect, loads the file cache in the background; the loaded profile then arrives later only
     * through a GET_OA_USER_SUCCESS event, and a second call will find it in memory.
     */
    public OrgUserInfo getOaUserInfo() {
        // The cache is keyed by the currently logged-in peer, so a different login finds no entry
        // and falls through to the file read.
        long peerId = IMLoginManager.getInstance().getPeerId();

        OrgUserInfo ret = null;
        // indexOfKey is checked rather than testing get for null, so an entry that exists is
        // returned directly and only a missing key triggers the read.
        if (cacheOAUserInfoArray.indexOfKey(peerId) >= 0) {
            ret = cacheOAUserInfoArray.get(peerId);
        } else {
            // The file read runs on an io thread and its result is delivered on the main thread,
            // so handleOaUserInfo and the cache update always run on the main thread.
            Observable.create(new ObservableOnSubscribe<OrgUserInfo>() {
                @Override
                public void subscribe(ObservableEmitter<OrgUserInfo> e) throws Exception {
                    // Same folder and file name that saveOaUserInfo writes, so this only finds
                    // data after an earlier successful save.
                    File cache = new File(LeTalkApplication.getInstance().getCacheDir() + File.separator + "user_org");
                    // RxJava 2 does not allow emitting null; if the read yields nothing the
                    // emitter turns it into an onError, which the observer ignores, so no event is
                    // posted and the cache stays empty.
                    e.onNext(FileUtils2.readFileCacheToBean("user_org_info", cache, OrgUserInfo.class, true));
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<OrgUserInfo>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(OrgUserInfo orgUserInfo) {
                    // The profile is cached only after the read returns, so callers that got null
                    // from getOaUserInfo must wait for the event.
                    handleOaUserInfo(orgUserInfo);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });

        }
        // Null here means either no profile was ever saved or the background read is still in
        // flight; the caller cannot tell which.
        return ret;
    }

    /**
     * Caches a profile read from disk under the current peer id and announces it; null input is
     * ignored with no event. The event carries no profile object, unlike the network path, so
     * listeners read it back through getOaUserInfo.
     */
    private void handleOaUserInfo(OrgUserInfo orgUserInfo) {
        Debugger.d(TAG, "getOAUserInfo obj :" + orgUserInfo);
        if (orgUserInfo != null) {
            // The peer id is looked up again here rather than captured earlier, so the entry goes
            // to whoever is logged in when the read finishes.
            cacheOAUserInfoArray.put(IMLoginManager.getInstance().getPeerId(), orgUserInfo);
            EventBus.getDefault().post(new OaUserEvent(OaUserEvent.Status.GET_OA_USER_SUCCESS));
        }
    }

    /**
     * Stores the profile in memory for the current peer and persists it to the user_org folder; a
     * null profile is only logged and changes nothing. The memory write comes first so
     * getOaUserInfo sees the profile even if the file write fails.
     */
    public void saveOaUserInfo(OrgUserInfo userInfo) {
        if (userInfo == null) {
            Debugger.d(TAG, "writeOaUserInfoToFile info is null");
        } else {
            cacheOAUserInfoArray.put(IMLoginManager.getInstance().getPeerId(), userInfo);
            File fileDir = new File(LeTalkApplication.getInstance().getCacheDir() + File.separator + "user_org");
            // mkdir creates only the last folder; this works because the app cache directory
            // itself already exists.
            if (!fileDir.exists()) {
                fileDir.mkdir();
            }
            // File name must stay in step with the reader in getOaUserInfo, or the cached profile
            // will never be found after a restart.
            FileUtils2.writeFileCache(userInfo, fileDir, "user_org_info", true);
            Debugger.d(TAG, "writeOaUserInfoToFile success");
        }

    }

    /**
     * Holds the result of the last queryTeamSignCountAndNoSignCount parse; read it after the
     * GET_OA_TEAM_SIGN_COUNT event, since before that it is null or stale.
     */
    public SignCountResponse getTeamSignCount() {
        return teamSignCount;
    }

    /**
     * Set by queryAttendanceGroupShifts before its event is posted; null after a failed parse, and
     * left unchanged when the HTTP call itself fails.
     */
    public AttendanceRule getAttendanceGroup() {
        return attendanceGroup;
    }

    /**
     * Double-checked locking: the unsynchronized first check keeps later calls cheap, and the
     * second check inside the lock stops two threads that both saw null from building two
     * instances.
     */
    public static OaSignRepository getInstance() {
        if (instance == null) {
            synchronized (OaSignRepository.class) {
                if (instance == null) {
                    instance = new OaSignRepository();
                }
            }
        }

        return instance;
    }

    /**
     * 获取OA用户信息
     */
    public void queryOaUserInfo(final long lekeUserId) {
        // Fetches the OA profile for a user id. On success it saves the profile, posts
        // GET_OA_USER_SUCCESS with the profile attached, then starts queryOrgStructure. Every
        // failure path, including a parsed response without a profile, posts GET_OA_USER_FAIL.
        Debugger.d(TAG, "getSignUserInfo start");
        java.util.Map<String, Object> params = new HashMap<>();
        params.put("lekeUserId", lekeUserId);
        // Every request in this class carries the same service marker, a method name matching the
        // endpoint, the device type and the login ticket; only the business parameters differ.
        params.put("_s", "oa");
        params.put("_m", "queryUserInfoByUserId");
        params.put("device", "android");

        // The ticket is read at call time, so a request made before login completes carries
        // whatever token IMLoginManager holds at that moment.
        params.put("ticket", IMLoginManager.getInstance().getToken());
        // enqueue runs the call asynchronously and returns at once; this method never blocks and
        // never reports a result except through the event bus.
        Call<ResponseBody> userCall = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).getWithParams("https://oa.office.example/oaapi/signin/queryUserInfoByUserId.htm", params);
        userCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx HTTP status is treated the same as any other failure; the body is not
                // parsed.
                if (!response.isSuccessful()) {
                    EventBus.getDefault().post(new OaUserEvent(OaUserEvent.Status.GET_OA_USER_FAIL));
                } else {
                    Debugger.d(TAG, "getSignUserInfo code:" + response.code());
                    try {
                        // The body bytes are decoded with the platform default charset and parsed
                        // into the response type; a read failure lands in the IOException branch
                        // below.
                        OAUserInfoResponse infoResponse = JsonParser.parseResult(new String(response.body().bytes(), Charset.defaultCharset()), OAUserInfoResponse.class);
                        OrgUserInfo userInfo;
                        if (infoResponse != null) {
                            userInfo = infoResponse.getUserInfo();
                            if (userInfo != null) {
                                // The profile must be saved before queryOrgStructure runs: that
                                // method reads it back through getOaUserInfo, and with an empty
                                // cache it would call queryOaUserInfo again instead of requesting
                                // the tree.
                                saveOaUserInfo(userInfo);
                                EventBus.getDefault().post(new OaUserEvent(userInfo, OaUserEvent.Status.GET_OA_USER_SUCCESS));
                                Debugger.d(TAG, "to req reqOrgStructure start");
                                // The same lekeUserId is passed on so the tree request is made for
                                // the user whose profile was just loaded.
                                queryOrgStructure(lekeUserId);
                            } else {
                                //未绑定OA 发送消息
                                EventBus.getDefault().post(new OaUserEvent(OaUserEvent.Status.GET_OA_USER_FAIL));
                            }
                        } else {
                            // A response that could not be parsed at all gets the same failure
                            // event as an unbound account, so listeners cannot tell the two apart.
                            EventBus.getDefault().post(new OaUserEvent(OaUserEvent.Status.GET_OA_USER_FAIL));
                        }
                    } catch (IOException e) {
                        Debugger.e(TAG, "getSignUserInfo e:" + e.getMessage());
                        // IOException here comes from reading the body; it becomes the same
                        // failure event as a network error.
                        EventBus.getDefault().post(new OaUserEvent(OaUserEvent.Status.GET_OA_USER_FAIL));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures such as no connection or a timeout arrive here instead of in
                // onResponse.
                Debugger.e(TAG, "getSignUserInfo, Throwable is  " + t);
                EventBus.getDefault().post(new OaUserEvent(OaUserEvent.Status.GET_OA_USER_FAIL));
            }
        });
    }

    /**
     * 查询签到列表数据
     * 团队签到
     *
     * @param orgId 机构ID
     */
    public void queryTeamSignList(long orgId, int pageIndex, int pageSize, int type, int queryId, String date, int isAll, long timestamp) {
        // Requests one page of team sign records for an organization and day. Results go out as
        // GET_SIGN_LIST_BY_TEAM with the whole parsed response, failures as
        // GET_SIGN_LIST_BY_TEAM_FAIL, carrying the server message when the server answered.
        Debugger.d(TAG, "getTeamSignList start");
        java.util.Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);

        params.put("type", type);
        params.put("queryId", queryId);
        params.put("date", date);
        params.put("isAll", isAll);
        params.put("timestamp", timestamp);

        params.put("_s", "oa");
        params.put("_m", "querySignInfoPage");
        params.put("device", "android");
        params.put("ticket", IMLoginManager.getInstance().getToken());
        // Query-string GET; all values in the map, numbers included, are sent as parameters.
        Call<ResponseBody> userCall = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).getWithParams("https://oa.office.example/oaapi/signin/querySignInfoPage.htm", params);
        userCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    EventBus.getDefault().post(new OaUserEvent(OaUserEvent.Status.GET_SIGN_LIST_BY_TEAM_FAIL));
                } else {
                    Debugger.d(TAG, "getTeamSignList code:" + response.code());
                    try {
                        OASignListResponse infoResponse = JsonParser.parseResult(new String(response.body().bytes(), Charset.defaultCharset()), OASignListResponse.class);
                        if (infoResponse == null) {
                            EventBus.getDefault().post(new OaUserEvent(OaUserEvent.Status.GET_SIGN_LIST_BY_TEAM_FAIL));
                        } else {
                            // Success needs three things: a non-null code, the isSuccess flag, and
                            // a code equal to the text 200. A body with isSuccess true but code
                            // 500 is reported as a failure.
                            if (infoResponse.code != null && infoResponse.isSuccess && infoResponse.code.equals(String.valueOf(200))) {
                                OaUserEvent event = new OaUserEvent(OaUserEvent.Status.GET_SIGN_LIST_BY_TEAM);
                                event.setSignList(infoResponse);
                                EventBus.getDefault().post(event);
                            } else {
                                OaUserEvent event = new OaUserEvent(OaUserEvent.Status.GET_SIGN_LIST_BY_TEAM_FAIL);
                                // The server's message is passed as the remark so the screen can
                                // show why the list was refused.
                                event.setRemark(infoResponse.message);
                                EventBus.getDefault().post(event);
                            }
                        }
                    } catch (IOException e) {
                        // A failed body read is reported the same as a refused request, but
                        // without a remark.
                        EventBus.getDefault().post(new OaUserEvent(OaUserEvent.Status.GET_SIGN_LIST_BY_TEAM_FAIL));
                        Debugger.e(TAG, "getTeamSignList e:" + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Debugger.e(TAG, "getTeamSignList, Throwable is  " + t);
                EventBus.getDefault().post(new OaUserEvent(OaUserEvent.Status.GET_SIGN_LIST_BY_TEAM_FAIL));
            }
        });
    }

    /**
     * 获取签到人数和没签到人数
     *
     * @param orgId orgID
     */
    public void queryTeamSignCountAndNoSignCount(int orgId, int type, int queryId, String date, int isAll) {
        // Fetches signed and unsigned head counts and stores them in teamSignCount. Unlike the
        // other queries it posts an event only on a parsed success; HTTP errors, read errors and
        // transport failures are only logged, so listeners get no failure event.
        Debugger.d(TAG, "getTeamSignCountAndNoSignCount start");
        java.util.Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("type", type);
        params.put("queryId", queryId);
        params.put("isAll", isAll);
        params.put("date", date);

        params.put("_s", "oa");
        params.put("_m", "querySignAndNoSignNumber");
        params.put("device", "android");
        params.put("ticket", IMLoginManager.getInstance().getToken());
        Call<ResponseBody> userCall = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).getWithParams("https://oa.office.example/oaapi/signin/querySignAndNoSignNumber.htm", params);
        userCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Debugger.d(TAG, "getTeamSignCountAndNoSignCount code:" + response.code());
                    try {
                        String jsonString = new String(response.body().bytes(), Charset.defaultCharset());
                        // The field is overwritten before the null check, so an unparseable body
                        // clears the previous counts even though no event is posted.
                        teamSignCount = JsonParser.parseResult(jsonString, SignCountResponse.class);
                        if (teamSignCount == null) {
                            Debugger.d(TAG, "mSignCount is null");
                        } else {
                            Debugger.d(TAG, "getTeamSignCountAndNoSignCount success;"
                                    + "mTeamSignInfo:" + teamSignCount.getSignCount() + ";unSignCount:"
                                    + teamSignCount.getUnSignCount());
                            // The event carries no data; listeners read the counts through
                            // getTeamSignCount.
                            EventBus.getDefault().post(new OaUserEvent(OaUserEvent.Status.GET_OA_TEAM_SIGN_COUNT));
                        }
                    } catch (IOException e) {
                        // The old teamSignCount stays in place here because the assignment above
                        // did not run.
                        Debugger.e(TAG, "getTeamSignCountAndNoSignCount e:" + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // No event is posted on transport failure, so a screen waiting for counts keeps
                // its old values.
                Debugger.e(TAG, "getTeamSignCountAndNoSignCount, Throwable is  " + t);
            }
        });
    }

    /**
     * 获取未签到人员列表
     *
     * @param orgId   orgID
     * @param pageIdx 第几页
     * @param size    每页显示的数量
     * @param date    签到日期
     */
    public void queryNoSignPeople(long orgId, int pageIdx, int size, int type, int queryId, String date, int isAll, long timestamp) {
        // Requests one page of people who have not signed for the given organization, scope and
        // date. A parsed success posts GET_UN_SIGN_LIST_SUCCESS with the list; refusals, read
        // errors, HTTP errors and transport failures post GET_UN_SIGN_LIST_FAIL. An unparseable
        // body is only logged.
        Debugger.d(TAG, "getNoSignPeople start");
        java.util.Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("pageIndex", pageIdx);
        params.put("pageSize", size);
        params.put("type", type);
        params.put("queryId", queryId);
        params.put("isAll", isAll);
        params.put("date", date);
        params.put("timestamp", timestamp);

        params.put("_s", "oa");
        params.put("_m", "queryNoSignPeoplePage");
        params.put("device", "android");
        params.put("ticket", IMLoginManager.getInstance().getToken());
        Call<ResponseBody> userCall = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).getWithParams("https://oa.office.example/oaapi/signin/queryNoSignPeoplePage.htm", params);
        userCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Debugger.d(TAG, "getNoSignPeople code:" + response.code());
                    try {
                        String jsonString = new String(response.body().bytes(), Charset.defaultCharset());
                        UnSignInfoListResponse result = JsonParser.parseResult(jsonString, UnSignInfoListResponse.class);
                        if (result == null) {
                            Debugger.d(TAG, "getNoSignPeople is null");
                        } else {
                            OaUserEvent reportEvent = new OaUserEvent();
                            // Success requires isSuccess and a code equal to 200; anything else is
                            // a failure carrying the server message as remark.
                            if (result.isSuccess && result.code.equals(String.valueOf(200))) {
                                reportEvent.setStatus(OaUserEvent.Status.GET_UN_SIGN_LIST_SUCCESS);
                                reportEvent.setUnSignList(result);
                            } else {
                                reportEvent.setStatus(OaUserEvent.Status.GET_UN_SIGN_LIST_FAIL);
                                reportEvent.setRemark(result.message);
                            }
                            EventBus.getDefault().post(reportEvent);
                        }
                    } catch (IOException e) {
                        Debugger.e(TAG, "getNoSignPeople e:" + e.getMessage());
                        EventBus.getDefault().post(new OaUserEvent(OaUserEvent.Status.GET_UN_SIGN_LIST_FAIL));
                    }
                } else {
                    // Non-2xx HTTP status gets a failure event with no remark.
                    EventBus.getDefault().post(new OaUserEvent(OaUserEvent.Status.GET_UN_SIGN_LIST_FAIL));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Debugger.e(TAG, "getNoSignPeople, Throwable is  " + t);
                EventBus.getDefault().post(new OaUserEvent(OaUserEvent.Status.GET_UN_SIGN_LIST_FAIL));
            }
        });
    }

    /**
     * 获取dpt信息
     *
     * @param orgId 机构ID
     * @param dptId 部门ID
     */
    public void queryDptPeopleList(long orgId, int dptId) {
        // Loads departments and people under one department of an organization. A success posts
        // GET_OA_DPT_SUCCESS with the parsed list; every failure path posts GET_OA_DPT_FAIL.
        Debugger.d(TAG, "getDptInfoList start");
        java.util.Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("dptId", dptId);

        params.put("_s", "oa");
        params.put("_m", "queryDptAndPeopleList");
        params.put("device", "android");
        params.put("ticket", IMLoginManager.getInstance().getToken());

        Call<ResponseBody> userCall = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).getWithParams("https://oa.office.example/oaapi/signin/queryDptAndPeopleList.htm", params);
        userCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Debugger.d(TAG, "getDptInfoList code:" + response.code());
                    try {
                        String jsonString = new String(response.body().bytes(), Charset.defaultCharset());
                        OAUnSignListResponse listResponse = JsonParser.parseResult(jsonString, OAUnSignListResponse.class);
                        if (listResponse == null) {
                            EventBus.getDefault().post(new OaDepartmentEvent(OaDepartmentEvent.Status.GET_OA_DPT_FAIL));
                            Debugger.d(TAG, "getDptInfoList is null");
                        } else {
                            // Success requires isSuccess and a code equal to 200, as in the other
                            // list queries.
                            if (listResponse.isSuccess && listResponse.code.equals(String.valueOf(200))) {
                                OaDepartmentEvent reportEvent = new OaDepartmentEvent(OaDepartmentEvent.Status.GET_OA_DPT_SUCCESS);
                                reportEvent.setPersons(listResponse);
                                EventBus.getDefault().post(reportEvent);
                            } else {
                                OaDepartmentEvent reportEvent = new OaDepartmentEvent(OaDepartmentEvent.Status.GET_OA_DPT_FAIL);
                                // On refusal the server message is carried in the event's
                                // department name field, so a listener that shows an error must
                                // read it from there.
                                reportEvent.setDeptName(listResponse.message);
                                EventBus.getDefault().post(reportEvent);
                            }
                        }
                    } catch (IOException e) {
                        Debugger.e(TAG, "getDptInfoList e:" + e.getMessage());
                        EventBus.getDefault().post(new OaDepartmentEvent(OaDepartmentEvent.Status.GET_OA_DPT_FAIL));
                    }
                } else {
                    EventBus.getDefault().post(new OaDepartmentEvent(OaDepartmentEvent.Status.GET_OA_DPT_FAIL));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Debugger.e(TAG, "getDptInfoList, Throwable is  " + t);
                EventBus.getDefault().post(new OaDepartmentEvent(OaDepartmentEvent.Status.GET_OA_DPT_FAIL));
            }
        });
    }

    /**
     * 获取部门信息
     *
     * @param orgId 机构ID
     */
    public void queryOrgDpt(long orgId) {
        // Loads the department list of an organization from the address-book endpoint. Parsing,
        // success test and events are the same as queryDptPeopleList, so listeners of GET_OA_DPT
        // events receive both results and cannot tell which request produced them.
        Debugger.d(TAG, "getDptInfoList start");
        java.util.Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);

        params.put("_s", "oa");
        params.put("_m", "queryOrgDpt");
        params.put("device", "android");
        params.put("ticket", IMLoginManager.getInstance().getToken());
        Call<ResponseBody> userCall = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).getWithParams("https://oa.office.example/oaapi/addressbook/queryOrgDpt.htm", params);
        userCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Debugger.d(TAG, "getDptInfoList code:" + response.code());
                    try {
                        String jsonString = new String(response.body().bytes(), Charset.defaultCharset());
                        OAUnSignListResponse listResponse = JsonParser.parseResult(jsonString, OAUnSignListResponse.class);
                        if (listResponse == null) {
                            EventBus.getDefault().post(new OaDepartmentEvent(OaDepartmentEvent.Status.GET_OA_DPT_FAIL));
                            Debugger.d(TAG, "getDptInfoList is null");
                        } else {
                            if (listResponse.isSuccess && listResponse.code.equals(String.valueOf(200))) {
                                OaDepartmentEvent reportEvent = new OaDepartmentEvent(OaDepartmentEvent.Status.GET_OA_DPT_SUCCESS);
                                reportEvent.setPersons(listResponse);
                                EventBus.getDefault().post(reportEvent);
                            } else {
                                OaDepartmentEvent reportEvent = new OaDepartmentEvent(OaDepartmentEvent.Status.GET_OA_DPT_FAIL);
                                reportEvent.setDeptName(listResponse.message);
                                EventBus.getDefault().post(reportEvent);
                            }
                        }
                    } catch (IOException e) {
                        Debugger.e(TAG, "getDptInfoList e:" + e.getMessage());
                        EventBus.getDefault().post(new OaDepartmentEvent(OaDepartmentEvent.Status.GET_OA_DPT_FAIL));
                    }
                } else {
                    EventBus.getDefault().post(new OaDepartmentEvent(OaDepartmentEvent.Status.GET_OA_DPT_FAIL));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Debugger.e(TAG, "getDptInfoList, Throwable is  " + t);
                EventBus.getDefault().post(new OaDepartmentEvent(OaDepartmentEvent.Status.GET_OA_DPT_FAIL));
            }
        });
    }


    /**
     * 通过部门获取人员
     * 当dptIds == null 时就是按整个Org来获取数据
     *
     * @param orgId       orgID
     * @param dptIds      部门 list
     * @param groupName   组名
     * @param createType  创建组类型
     * @param createGroup 是否创建组
     */
    public void queryUsersByOrgOrDpt(final long orgId, final List<Integer> dptIds, final String groupName, final int createType, final boolean createGroup) {
        // Loads every user under the given departments, or under the whole organization when
        // dptIds is null or empty. With createGroup false it only posts the user list; with
        // createGroup true it checks group size limits, makes sure the current user is a member
        // and asks GroupManager to create the group.
        Debugger.d(TAG, "reqNumberByOrgOrDpt start,orgId:" + orgId);
        //把数组参数，拼接成","分割的字符串

        String dptIdListString = null;
        // Ids are joined with a comma after each one except the last, which gets an empty
        // separator; for [3, 7, 9] the pieces are 3 with a comma, 7 with a comma and 9 alone,
        // giving 3,7,9, and a single id 5 gives 5.
        if (dptIds != null && dptIds.size() > 0) {
            for (int i = 0; i < dptIds.size(); i++) {
                String speater = ",";
                if (i == dptIds.size() - 1) {
                    speater = "";
                }
                if (TextUtils.isEmpty(dptIdListString)) {
                    dptIdListString = StringUtils.concat(String.valueOf(dptIds.get(i)), speater);
                } else {
                    dptIdListString = StringUtils.concat(dptIdListString, String.valueOf(dptIds.get(i)), speater);
                }
            }
        }
        java.util.Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        // Leaving dptIdList out of the request makes the server answer for the whole organization.
        if (!TextUtils.isEmpty(dptIdListString)) {
            params.put("dptIdList", dptIdListString);
        }


        params.put("_s", "oa");
        params.put("_m", "queryDptAllChildUser");
        params.put("device", "android");

        params.put("ticket", IMLoginManager.getInstance().getToken());
        Call<ResponseBody> userCall = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).getWithParams("https://oa.office.example/oaapi/addressbook/queryDptAllChildUser.htm", params);
        userCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Debugger.d(TAG, "reqNumberByOrgOrDpt code:" + response.code());
                    try {
                        String jsonString = new String(response.body().bytes(), Charset.defaultCharset());
                        DptUserListResponse listResponse = JsonParser.parseResult(jsonString, DptUserListResponse.class);

                        if (listResponse == null) {
                            EventBus.getDefault().post(new OaDepartmentEvent(OaDepartmentEvent.Status.GET_OA_DPT_PERSON_FAIL));
                        } else {
                            // Only isSuccess is tested here; unlike the list queries, the code is
                            // not compared with 200.
                            if (listResponse.isSuccess) {
                                List<LetalkMessages.Item> groupUserInfos = listResponse.getDptUserProtos();
                                Debugger.d(TAG, "reqNumberByOrgOrDpt groupUserInfos:" + (groupUserInfos == null ? -1 : groupUserInfos.size()));

                                // More than 1000 users is rejected before anything else, whether
                                // or not a group is being created; exactly 1000 passes this check.
                                if (null != groupUserInfos && groupUserInfos.size() > 1000) {
                                    //群人数超过最大数
                                    EventBus.getDefault().post(new OaDepartmentEvent(OaDepartmentEvent.Status.GET_OA_DPT_PERSON_NUM_THAN_MAX));

                                } else {
                                    // From here the list is only turned into a group when
                                    // createGroup is true; otherwise it is posted for display.
                                    if (createGroup) {
                                        if (null == groupUserInfos) {
                                            EventBus.getDefault().post(new OaDepartmentEvent(OaDepartmentEvent.Status.GET_OA_DPT_PERSON_FAIL));
                                        } else if (groupUserInfos.size() < 3) {
                                            EventBus.getDefault().post(new OaDepartmentEvent(OaDepartmentEvent.Status.GET_OA_DPT_PERSON_NUM_LESS_THREE));
                                        } else {
                                            boolean isContains = false;
                                            int flags = 0;
                                            for (LetalkMessages.Item item : groupUserInfos) {
                                                // Each user is tagged with the organization id, and
                                                // the flags of the last user in the list are kept
                                                // for the self entry added below.
                                                flags = item.flags;
                                                // The cast keeps only the low 32 bits of the long,
                                                // so orgId must fit in an int for the tag to equal
                                                // the real id.
                                                item.kind = (int) orgId;
                                                if (item.id == IMLoginManager.getInstance().getPeerId()) {
                                                    isContains = true;
                                                }
                                            }
                                            Debugger.d(TAG, "reqNumberByOrgOrDpt isContains:" + isContains + ";orgId:" + orgId);
                                            // When the current user is missing, appending them
                                            // must not push the group past 1000: a list of 999
                                            // becomes 1000 and is accepted, while a list of 1000
                                            // posts NUM_THAN_MAX and returns from onResponse
                                            // without creating anything.
                                            if (!isContains) {
                                                if (groupUserInfos.size() >= 1000) {
                                                    //群人数超过最大数
                                                    EventBus.getDefault().post(new OaDepartmentEvent(OaDepartmentEvent.Status.GET_OA_DPT_PERSON_NUM_THAN_MAX));
                                                    return;
                                                }
                                                //用列表中最后一个用户的flags
                                                LetalkMessages.Item selfItem = new LetalkMessages.Item();
                                                // The self entry copies the last user's flags and
                                                // the same organization tag, so it has the same
                                                // fields set as the rest of the list.
                                                selfItem.flags = flags;
                                                selfItem.kind = (int) orgId;
                                                selfItem.id = IMLoginManager.getInstance().getPeerId();
                                                groupUserInfos.add(selfItem);
                                            }
                                            // No event is posted on this path; the outcome of
                                            // creating the group is left to GroupManager.
                                            GroupManager.getInstance().createManualGroup(groupName, null, groupUserInfos, (int) orgId, createType);
                                        }
                                    } else {
                                        // Without group creation the size limit above still
                                        // applies, and the full parsed response is attached for
                                        // the listener.
                                        OaDepartmentEvent reportEvent = new OaDepartmentEvent(OaDepartmentEvent.Status.GET_OA_DPT_PERSON_SUCCESS);
                                        reportEvent.setDepartments(listResponse);
                                        EventBus.getDefault().post(reportEvent);
                                    }
                                }
                            } else {
                                EventBus.getDefault().post(new OaDepartmentEvent(OaDepartmentEvent.Status.GET_OA_DPT_PERSON_FAIL));
                            }
                        }
                    } catch (IOException e) {
                        Debugger.e(TAG, "reqNumberByOrgOrDpt e:" + e.getMessage());
                        EventBus.getDefault().post(new OaDepartmentEvent(OaDepartmentEvent.Status.GET_OA_DPT_PERSON_FAIL));
                    }
                } else {
                    EventBus.getDefault().post(new OaDepartmentEvent(OaDepartmentEvent.Status.GET_OA_DPT_PERSON_FAIL));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Debugger.e(TAG, "reqNumberByOrgOrDpt, Throwable is  " + t);
                EventBus.getDefault().post(new OaDepartmentEvent(OaDepartmentEvent.Status.GET_OA_DPT_PERSON_FAIL));
            }
        });
    }

    /**
     * 获取组织结构
     */
    public void queryOrgStructure(final long lekeUserId) {
        // Fetches the organization tree for the user's organization, which needs the OA profile
        // first. With no profile in memory it starts queryOaUserInfo, which comes back here after
        // saving the profile. On success the tree is cached in memory, given to OrgInfoManager,
        // announced, and then written to file.
        Debugger.d(TAG, "reqOrgStructure start");
        // On a cache miss this call also starts a background file read of the profile, so a file
        // read and the network fetch below may both run.
        OrgUserInfo userInfo = getOaUserInfo();
        if (userInfo == null) {
            Debugger.d(TAG, "reqOrgStructure OAUserInfo is null,to do req getOaUserInfo");
            // This branch sends no tree request and posts no event itself; the retry happens only
            // if the profile fetch succeeds.
            queryOaUserInfo(lekeUserId);
        } else {
            java.util.Map<String, Object> params = new HashMap<>();
            params.put("orgId", userInfo.getOrgId());
            params.put("lekeUserId", lekeUserId);
            params.put("_s", "oa");
            params.put("_m", "queryMyOrgAddressBook");
            params.put("device", "android");

            params.put("ticket", IMLoginManager.getInstance().getToken());
            Call<ResponseBody> userCall = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).getWithParams("https://oa.office.example/oaapi/addressbook/queryMyOrgAddressBook.htm", params);
            userCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        Debugger.d(TAG, "reqOrgStructure code:" + response.code());
                        try {
                            String jsonString = new String(response.body().bytes(), Charset.defaultCharset());
                            OrgStructureResponse infoResponse = JsonParser.parseResult(jsonString, OrgStructureResponse.class);
                            OrgInfo orgInfo;
                            if (infoResponse != null) {
                                orgInfo = infoResponse.getUserInfo();
                                if (orgInfo != null) {
                                    // Keyed by the current peer so getCacheOrgInfo can find the
                                    // tree without another request.
                                    cacheOrgInfoArray.put(IMLoginManager.getInstance().getPeerId(), orgInfo);
                                    // OrgInfoManager gets the new root before the success event,
                                    // so listeners that read it on the event see the fresh tree.
                                    OrgInfoManager.getInstance().setRootInfo(orgInfo);
                                    EventBus.getDefault().post(new OaUserEvent(OaUserEvent.Status.GET_OA_ORG_LAYER_SUCCESS));
                                    File userOrgDir = new File(LeTalkApplication.getInstance().getCacheDir() + File.separator + "user_org");
                                    if (!userOrgDir.exists()) {
                                        userOrgDir.mkdir();
                                    }
                                    // Written after the event is posted; the org_ file name is the
                                    // one getCacheOrgInfo reads.
                                    FileUtils2.writeFileCache(orgInfo, userOrgDir, "org_", true);
                                    Debugger.d(TAG, "reqOrgStructure jsonString;" + infoResponse.toString());
                                } else {
                                    EventBus.getDefault().post(new OaUserEvent(OaUserEvent.Status.GET_OA_ORG_LAYER_FAIL));
                                }
                            } else {
                                EventBus.getDefault().post(new OaUserEvent(OaUserEvent.Status.GET_OA_ORG_LAYER_FAIL));
                            }
                        } catch (IOException e) {
                            Debugger.e(TAG, "reqOrgStructure e:" + e.getMessage());
                            EventBus.getDefault().post(new OaUserEvent(OaUserEvent.Status.GET_OA_ORG_LAYER_FAIL));
                        }

                    } else {
                        EventBus.getDefault().post(new OaUserEvent(OaUserEvent.Status.GET_OA_ORG_LAYER_FAIL));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Debugger.e(TAG, "reqOrgStructure, Throwable is  " + t);
                    EventBus.getDefault().post(new OaUserEvent(OaUserEvent.Status.GET_OA_ORG_LAYER_FAIL));

                }
            });
        }
    }

    /**
     * 获取考勤info 详细数据
     *
     * @param orgId       组织ID
     * @param lekeUserld  user id
     */
    public void queryAttendanceGroupShifts(long orgId, long lekeUserld) {
        // Loads the attendance group and shift rule for a user. The parsed rule, or null on
        // failure, is stored in attendanceGroup before an AttendanceEvent is posted, so
        // getAttendanceGroup matches the event a listener just received.
        Debugger.d(TAG, "getAttendanceInfo start");
        java.util.Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("lekeUserId", lekeUserld);

        params.put("_s", "oa");
        params.put("_m", "queryAttendanceGroupShifts");
        params.put("device", "android");

        params.put("ticket", IMLoginManager.getInstance().getToken());
        Call<ResponseBody> userCall = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).getWithParams("https://oa.office.example/oaapi/attendanceforpwd/queryAttendanceGroupShifts.htm", params);
        userCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Debugger.d(TAG, "getAttendanceInfo code:" + response.code());
                    try {
                        String jsonString = new String(response.body().bytes(), Charset.defaultCharset());
                        AttendanceInfoResponse infoResponse = JsonParser.parseResult(jsonString, AttendanceInfoResponse.class);
                        AttendanceRule info = null;
                        AttendanceEvent event;

                        // The rule is taken only when the response parsed and isSuccess is true;
                        // otherwise info stays null and the failure branch runs.
                        if (infoResponse != null) {
                            if (infoResponse.isSuccess) {
                                info = infoResponse.getAttendanceInfo();
                            }
                        }
                        if (info != null) {
                            event = new AttendanceEvent(info, AttendanceEvent.Status.GET_ATTENDANCE_INFO_SUCCESS);
                        } else {
                            event = new AttendanceEvent(AttendanceEvent.Status.GET_ATTENDANCE_INFO_FAIL);
                            // A failure carries a numeric code in the event count: 500 when
                            // nothing parsed or the code is empty, otherwise the server code, so a
                            // code of 403 gives count 403. A code that is not a number throws
                            // NumberFormatException, handled below.
                            int code = 500;
                            if (infoResponse != null) {
                                if (!TextUtils.isEmpty(infoResponse.code)) {
                                    code = Integer.parseInt(infoResponse.code);
                                }
                            }
                            event.setCount(code);
                        }
                        // Runs on both branches, so a failed parse clears any rule stored by an
                        // earlier call.
                        attendanceGroup = info;
                        EventBus.getDefault().post(event);
                    } catch (IOException | NumberFormatException e) {
                        Debugger.e(TAG, "getAttendanceInfo e:" + e.getMessage());
                        // Cleared here as well, and this failure event has no code set.
                        attendanceGroup = null;
                        EventBus.getDefault().post(new AttendanceEvent(AttendanceEvent.Status.GET_ATTENDANCE_INFO_FAIL));
                    }

                } else {
                    // A non-2xx status posts failure but leaves attendanceGroup as it was.
                    EventBus.getDefault().post(new AttendanceEvent(AttendanceEvent.Status.GET_ATTENDANCE_INFO_FAIL));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Debugger.e(TAG, "getAttendanceInfo, Throwable is  " + t);
                EventBus.getDefault().post(new AttendanceEvent(AttendanceEvent.Status.GET_ATTENDANCE_INFO_FAIL));
            }
        });
    }

    /**
     * 修改已打打卡
     *
     * @param orgId      组织ID
     * @param signInfoId 打卡id
     * @param lekeUserId 用户id
     */
    public void updateSignInfo(long orgId, long lekeUserId, int signInfoId) {
        // Changes an existing sign record on the server. The ticket and method go in the query
        // string while the ids go as a JSON body; a success posts UPDATE_SIGN_SUCCESS with the
        // returned record, a refusal posts UPDATE_SIGN_FAIL with the server message as summary.
        Debugger.d(TAG, "updateSignInfo start");
        java.util.Map<String, Object> params = new HashMap<>();
        params.put("_s", "oa");
        params.put("_m", "updateSignInfo");
        params.put("device", "android");

        params.put("ticket", IMLoginManager.getInstance().getToken());
        //创建数据
        Map<String, Object> params2 = new HashMap<>();
        // These keys form the JSON body; the parameter signInfoId is sent under the key signinId.
        params2.put("orgId", orgId);
        params2.put("lekeUserId", lekeUserId);
        params2.put("signinId", signInfoId);

        // The body is marked as UTF-8 JSON; the map is serialized by JsonParser.
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, JsonParser.toJson(params2));
        Call<ResponseBody> userCall = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).postBody("https://oa.office.example/oaapi/attendanceforpwd/updateSignInfo.htm", params, body);
        userCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Debugger.d(TAG, "updateSignInfo code:" + response.code());
                    AttendanceEvent event;
                    try {
                        String jsonString = new String(response.body().bytes(), Charset.defaultCharset());
                        AttendanceRecordResponse result = JsonParser.parseResult(jsonString, AttendanceRecordResponse.class);
                        // Success needs a parsed body with isSuccess true; a null body or a
                        // refusal both give UPDATE_SIGN_FAIL, but only a refusal carries a
                        // summary.
                        if (result != null && result.isSuccess) {
                            event = new AttendanceEvent(AttendanceEvent.Status.UPDATE_SIGN_SUCCESS);
                            event.setRecord(result.getAttendanceRecord());
                        } else {
                            event = new AttendanceEvent(AttendanceEvent.Status.UPDATE_SIGN_FAIL);
                            if (result != null) {
                                event.setSummary(result.message);
                            }
                        }

                    } catch (IOException e) {
                        event = new AttendanceEvent(AttendanceEvent.Status.UPDATE_SIGN_FAIL);
                        Debugger.e(TAG, "updateSignInfo e:" + e.getMessage());
                    }
                    // One post serves the parsed and the IOException branches, since both assign
                    // event.
                    EventBus.getDefault().post(event);

                } else {
                    EventBus.getDefault().post(new AttendanceEvent(AttendanceEvent.Status.UPDATE_SIGN_FAIL));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Debugger.e(TAG, "updateSignInfo, Throwable is  " + t);
                EventBus.getDefault().post(new AttendanceEvent(AttendanceEvent.Status.UPDATE_SIGN_FAIL));
            }
        });
    }

    public void submitSignInfo(String signInfo) {
        // Submits a new sign-in. The caller's sign string is encrypted with AesCipher before it
        // goes into the JSON body. A success posts SIGN_CARD_SUCCESS with the returned records;
        // any other path posts SIGN_CARD_FAIL.
        Debugger.d(TAG, "submitToReqSignInfo start;");
        java.util.Map<String, Object> params = new HashMap<>();
        params.put("_s", "oa");
        params.put("_m", "addSignInfo");
        params.put("device", "android");

        params.put("ticket", IMLoginManager.getInstance().getToken());
        //创建数据
        Map<String, Object> params2 = new HashMap<>();
        // Only the encrypted text is sent; the plain signInfo string never leaves this method.
        String sign = AesCipher.encrypt(signInfo);
        params2.put("signInfo", sign);

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, JsonParser.toJson(params2));
        Call<ResponseBody> userCall = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).postBody("https://oa.office.example/oaapi/attendanceforpwd/addSignInfo.htm", params, body);
        userCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Debugger.d(TAG, "submitToReqSignInfo code:" + response.code());
                    AttendanceEvent event;
                    try {
                        String jsonString = new String(response.body().bytes(), Charset.defaultCharset());
                        AttendanceRecordListResponse result = JsonParser.parseResult(jsonString, AttendanceRecordListResponse.class);
                        if (result != null) {
                            if (result.isSuccess) {
                                List<AttendanceRecord> records = result.getRecords();
                                // isSuccess alone is not enough: the server must also return at
                                // least one record, otherwise it counts as a failure with the
                                // server message as summary.
                                if (records != null && records.size() > 0) {
                                    event = new AttendanceEvent(AttendanceEvent.Status.SIGN_CARD_SUCCESS);
                                    event.setRecords(records);
                                } else {
                                    event = new AttendanceEvent(AttendanceEvent.Status.SIGN_CARD_FAIL);
                                    event.setSummary(result.message);
                                }
                            } else {
                                event = new AttendanceEvent(AttendanceEvent.Status.SIGN_CARD_FAIL);
                                event.setSummary(result.message);
                            }
                        } else {
                            event = new AttendanceEvent(AttendanceEvent.Status.SIGN_CARD_FAIL);
                        }
                        Debugger.d(TAG, "submitToReqSignInfo jsonString:" + jsonString);
                    } catch (IOException e) {
                        event = new AttendanceEvent(AttendanceEvent.Status.SIGN_CARD_FAIL);
                        Debugger.e(TAG, "submitToReqSignInfo e:" + e.getMessage());
                    }
                    // Posted once for every parsed or read-error outcome, after the raw body has
                    // been logged.
                    EventBus.getDefault().post(event);

                } else {
                    EventBus.getDefault().post(new AttendanceEvent(AttendanceEvent.Status.SIGN_CARD_FAIL));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Debugger.e(TAG, "submitToReqSignInfo, Throwable is  " + t);
                EventBus.getDefault().post(new AttendanceEvent(AttendanceEvent.Status.SIGN_CARD_FAIL));
            }
        });
    }

    /**
     * 从文件中读取组织信息
     *
     * @param peerId 当前用户id
     */
    public OrgInfo getCacheOrgInfo(final long peerId) {
        // Returns the organization tree cached in memory under the given peer id, or null. On a
        // miss it loads the org_ file in the background, caches it under the current login peer
        // and posts GET_OA_ORG_LAYER_SUCCESS, so callers who got null wait for that event.
        OrgInfo orgInfo = null;
        // Lookup uses the peerId argument, while the loaded tree is stored under IMLoginManager's
        // peer id; both must be the same user for a later call to hit the cache.
        if (cacheOrgInfoArray.indexOfKey(peerId) >= 0) {
            orgInfo = cacheOrgInfoArray.get(peerId);
        } else {
            Observable.create(new ObservableOnSubscribe<OrgInfo>() {
                @Override
                public void subscribe(ObservableEmitter<OrgInfo> e) throws Exception {
                    File cache = new File(LeTalkApplication.getInstance().getCacheDir() + File.separator + "user_org");
                    // Reads the file that queryOrgStructure writes; a null read becomes onError in
                    // RxJava 2 and is ignored, so no event follows.
                    e.onNext(FileUtils2.readFileCacheToBean("org_", cache, OrgInfo.class, true));
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<OrgInfo>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(OrgInfo loadedInfo) {
                    handleOrgInfo(loadedInfo);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });

        }
        // Null means either no tree was ever saved or the background read is still running.
        return orgInfo;
    }

    /**
     * 处理OrgInfo
     *
     * @param orgInfo OrgInfo
     */
    private void handleOrgInfo(OrgInfo orgInfo) {
        // Puts a tree read from disk into the memory cache and announces it; null is ignored
        // without an event.
        Debugger.d(TAG, "getCacheOrgInfo obj :" + orgInfo);
        if (orgInfo != null) {
            // Uses the peer logged in when the read finishes, not the peerId passed to
            // getCacheOrgInfo.
            cacheOrgInfoArray.put(IMLoginManager.getInstance().getPeerId(), orgInfo);
            EventBus.getDefault().post(new OaUserEvent(OaUserEvent.Status.GET_OA_ORG_LAYER_SUCCESS));
        }
    }

    /**
     * 把数据分组以日期分类
     *
     * @param records 考勤数据
     * @return 已日期为头  数据为主体的集合
     */
    public List<Object> groupBySignDay(List<AttendanceDetail> records) {
        // Builds a flat list for a sectioned display: a Calendar header is inserted before the
        // first record of each day, and records keep their input order. Returns null, not an empty
        // list, for null or empty input.
        if (null == records || records.size() == 0) return null;
        List<Object> newDate = new ArrayList<>();
        //已出现过的日期
        List<String> jsonDate = new ArrayList<>();

        //遍历数据
        for (AttendanceDetail data : records) {
            // The timestamp is read as epoch milliseconds and converted in the device's default
            // time zone, so a record near midnight can fall on a different day on a device set to
            // another zone.
            long signDate = data.getAttendanceDate();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(signDate);
            int year = cal.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so January gives 0; the key only has to be the same
            // for the same day.
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);

            String dateItemTime = StringUtils.formatDate(String.valueOf(year), String.valueOf(month), String.valueOf(day));
            Debugger.d(TAG, "classifyBySignTime" + dateItemTime);
            // The seen-day list is searched for every record, not just compared with the previous
            // one. Records on days A, A, B, A give [headerA, a1, a2, headerB, b1, a3]: the last A
            // record follows B's section without a new header.
            if (jsonDate.contains(dateItemTime)) {
                newDate.add(data);
            } else {
                jsonDate.add(dateItemTime);
                // The header is the Calendar of the first record seen for that day, so it also
                // holds that record's time of day.
                newDate.add(cal);
                newDate.add(data);
            }
        }

        return newDate;
    }

    /**
     * 把数据分组以日期分类
     *
     * @param records 考勤数据
     * @return 已日期为头  数据为主体的集合
     */
    public List<Object> groupSignListByDay(List<SignRecordInfo> records) {
        // Same day grouping as groupBySignDay, for SignRecordInfo items: a Calendar header before
        // the first record of each day, input order kept, and null for null or empty input.
        if (null == records || records.size() == 0) return null;
        List<Object> newDate = new ArrayList<>();
        //已出现过的日期
        List<String> jsonDate = new ArrayList<>();


        //遍历数据
        for (SignRecordInfo data : records) {
            long signDate = data.getAttendanceDate();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(signDate);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);

            String dateItemTime = StringUtils.formatDate(String.valueOf(year), String.valueOf(month), String.valueOf(day));
            Debugger.d(TAG, "classifyBySignTime" + dateItemTime);
            if (jsonDate.contains(dateItemTime)) {
                newDate.add(data);
            } else {
                jsonDate.add(dateItemTime);
                newDate.add(cal);
                newDate.add(data);
            }
        }

        return newDate;
    }

    public List<AttendanceInfo> filterApprovalRecords(List<AttendanceInfo> sources) {
        // Reduces approval records to display rows. Nature 11 records are kept as they are, 21
        // records are copied as single rows, 22 records are merged into an earlier kept row whose
        // record id equals their signinInId, and all other natures are dropped. Returns null for
        // null or empty input.
        if (null == sources || sources.size() == 0) return null;
        List<AttendanceInfo> newData = new ArrayList<>();
        //遍历数据
        for (AttendanceInfo data : sources) {
            if (data.getAttendanceNature() == 11) {
                newData.add(data);
            } else if (data.getAttendanceNature() == 21) {
                // A copy is stored so that a later merge replaces a new object rather than
                // changing the caller's record.
                AttendanceInfo newInfo = copyRecord(data);
                newData.add(newInfo);
            } else if (data.getAttendanceNature() == 22) {
                //合并到对应的已有记录
                for (int i = 0; i < newData.size(); i++) {
                    AttendanceInfo oldData = newData.get(i);
                    // Only rows already in newData are searched, so a 22 record must come after
                    // its match. With a 21 record of id 5 and then a 22 record whose signinInId is
                    // 5, one merged row results; a 22 record with no earlier match is dropped.
                    if (data.getSigninInId() == oldData.getRecordId()) {
                        AttendanceInfo newInfo = mergeRecord(oldData, data);
                        newData.set(i, newInfo);
                        break;
                    }
                }

            }

        }
        // The result can be shorter than the input but never longer, since merges replace rows in
        // place.
        return newData;
    }

    /**
     * Copies a record field by field into a fresh object and marks it with view type 1. The list
     * fields are copied as references, so the copy and the source share those list objects.
     */
    private AttendanceInfo copyRecord(AttendanceInfo source) {
        AttendanceInfo newInfo = new AttendanceInfo();
        newInfo.setApprovalAttendanceList(source.getApprovalAttendanceList());
        newInfo.setAttendanceDate(source.getAttendanceDate());
        newInfo.setAttendanceFeatures(source.getAttendanceFeatures());
        newInfo.setAttendanceMold(source.getAttendanceMold());
        newInfo.setAttendanceNature(source.getAttendanceNature());
        newInfo.setAttendanceState(source.getAttendanceState());
        newInfo.setAttendanceTime(source.getAttendanceTime());
        //签到数据
        newInfo.setCustomer(source.getCustomer());
        newInfo.setAddress(source.getAddress());
        newInfo.setFullAddress(source.getFullAddress());
        newInfo.setRecordId(source.getRecordId());
        newInfo.setLatitude(source.getLatitude());
        newInfo.setLongitude(source.getLongitude());
        newInfo.setOrderTime(source.getOrderTime());
        newInfo.setPhoto(source.getWorkOutPhoto());
        newInfo.setRemarks(source.getWorkOutRemarks());
        newInfo.setSignAttendanceFeatures(source.getSignAttendanceFeatures());
        newInfo.setSignOutId(source.getSignOutId());
        newInfo.setSignOutTime(source.getSignOutTime());
        newInfo.setSignOutType(source.getSignOutType());
        // The sign time fills both the sign-in time and the sign time, so the sign-in time is set
        // even before any merge.
        newInfo.setSignInTime(source.getSignTime());
        newInfo.setSignTime(source.getSignTime());
        newInfo.setSigninInId(source.getSigninInId());
        //签退数据
        newInfo.setWorkOutCustomer(source.getWorkOutCustomer());
        newInfo.setWorkOutFullAddress(source.getWorkOutFullAddress());
        newInfo.setWorkOutPhoto(source.getWorkOutPhoto());
        newInfo.setWorkOutRemarks(source.getWorkOutRemarks());

        newInfo.setLekeUserId(source.getLekeUserId());
        //指导结果
        newInfo.setGuideList(source.getGuideList());
        newInfo.setAttendanceItems(source.getAttendanceItems());
        // View type 1 is the same value mergeRecord gives when both records share an attendance
        // mold.
        newInfo.setViewType(1);
        return newInfo;
    }

    /**
     * Builds one row from a sign-in record and the sign-out record that follows it. Day, state and
     * sign-in fields come from the old record; location, photo, remarks, items and sign-out fields
     * come from the new one; neither input is changed.
     */
    private AttendanceInfo mergeRecord(AttendanceInfo oldInfo, AttendanceInfo newInfo) {
        AttendanceInfo source = new AttendanceInfo();
        source.setApprovalAttendanceList(newInfo.getApprovalAttendanceList());
        source.setAttendanceDate(oldInfo.getAttendanceDate());
        source.setAttendanceFeatures(oldInfo.getAttendanceFeatures());
        source.setAttendanceNature(oldInfo.getAttendanceNature());
        source.setAttendanceState(oldInfo.getAttendanceState());
        source.setAttendanceTime(oldInfo.getAttendanceTime());
        //签到数据
        source.setCustomer(oldInfo.getCustomer());
        source.setAddress(oldInfo.getAddress());
        source.setFullAddress(oldInfo.getFullAddress());
        source.setRecordId(oldInfo.getRecordId());
        // Coordinates come from the new record, so the merged row places the sign-out location.
        source.setLatitude(newInfo.getLatitude());
        source.setLongitude(newInfo.getLongitude());
        source.setOrderTime(oldInfo.getOrderTime());
        source.setPhoto(newInfo.getWorkOutPhoto());
        source.setRemarks(newInfo.getRemarks());
        source.setSignAttendanceFeatures(oldInfo.getAttendanceFeatures());
        // The new record's own id and sign time become the sign-out id and sign-out time; the old
        // record's sign time stays as sign-in time.
        source.setSignOutId(newInfo.getSigninInId());
        source.setSignOutTime(newInfo.getSignTime());
        source.setSignInTime(oldInfo.getSignTime());
        source.setSignOutType(newInfo.getSignOutType());
        source.setSignTime(oldInfo.getSignTime());
        source.setSigninInId(newInfo.getSigninInId());
        //签退数据
        source.setWorkOutCustomer(newInfo.getCustomer());
        source.setWorkOutFullAddress(newInfo.getFullAddress());
        source.setWorkOutPhoto(newInfo.getPhoto());
        source.setWorkOutRemarks(newInfo.getRemarks());

        source.setLekeUserId(oldInfo.getLekeUserId());
        //指导结果
        source.setGuideList(oldInfo.getGuideList());
        source.setAttendanceItems(newInfo.getAttendanceItems());
        source.setAttendanceMold(oldInfo.getAttendanceMold());
        source.setSignOutAttendanceMold(newInfo.getAttendanceMold());

        // View type 2 marks rows whose sign-in and sign-out molds differ; equal molds give view
        // type 1.
        if (oldInfo.getAttendanceMold() == newInfo.getAttendanceMold()) {
            source.setViewType(1);
        } else {
            source.setViewType(2);
        }
        return source;
    }

    /**
     * Returns the stored list object itself, so changes made by the caller change the shared
     * selection.
     */
    public List<DepartInfo> getSelectedDepts() {
        return selectDepts;
    }

    /**
     * Empties the selection in place; the list object returned earlier by getSelectedDepts is
     * emptied too.
     */
    public void clearSelectedDepts() {
        selectDepts.clear();
    }

    /**
     * Replaces the selection with copies of the given references. Null or empty input is only
     * logged and leaves the old selection in place; use clearSelectedDepts to empty it.
     */
    public void setSelectedDepts(List<DepartInfo> departs) {
        if (departs == null || departs.size() == 0) {
            Debugger.d(TAG, "addSelectDpt list is empty");
        } else {
            selectDepts.clear();
            selectDepts.addAll(departs);
        }
    }

    /**
     * 查询天部门签到统计信息
     */
    public void queryDayDptSignStatistics(long lekeUserId, long dptId, String day) {
        // Requests one day's sign statistics for a department. Results go out as an OaReportEvent:
        // success carries the parsed statistics, failures carry the exception, HTTP or transport
        // message, except a refused or unparseable body, which has no message.
        Debugger.d(TAG, "queryDayDptSignInfoStatistics start");
        java.util.Map<String, Object> params = new HashMap<>();
        params.put("orgId", lekeUserId);
        params.put("dptId", dptId);
        params.put("day", day);

        params.put("_s", "oa");
        params.put("_m", "queryDayDptSignInfoStatistics");
        params.put("device", "android");

        params.put("ticket", IMLoginManager.getInstance().getToken());
        Call<ResponseBody> userCall = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).getWithParams("https://oa.office.example/oaapi/attendanceforpwd/queryDayDptSignInfoStatistics.htm", params);
        userCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The status code is logged before the success check, so failed HTTP calls are
                // logged as well.
                Debugger.d(TAG, "queryDayDptSignInf oStatistics code:" + response.code());
                if (response.isSuccessful()) {
                    try {
                        String jsonString = new String(response.body().bytes(), Charset.defaultCharset());
                        DayDptSignInfoStatisticResponse result = JsonParser.parseResult(jsonString, DayDptSignInfoStatisticResponse.class);
                        // A null body and isSuccess false are handled alike; the server message is
                        // not passed on here.
                        if (result == null || !result.isSuccess) {
                            OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_DAY_DPT_SIGN_INFO_STATISTICS_FAIL);
                            EventBus.getDefault().post(event);
                        } else {
                            OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_DAY_DPT_SIGN_INFO_STATISTICS_SUCCESS);
                            event.setStatistics(result);
                            EventBus.getDefault().post(event);
                        }
                    } catch (IOException e) {
                        Debugger.e(TAG, "queryDayDptSignInfoStatistics e:" + e.getMessage());
                        OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_DAY_DPT_SIGN_INFO_STATISTICS_FAIL);
                        event.setMessage(e.getMessage());
                        EventBus.getDefault().post(event);
                    }
                } else {
                    OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_DAY_DPT_SIGN_INFO_STATISTICS_FAIL);
                    // For a non-2xx status the HTTP reason phrase becomes the event message.
                    event.setMessage(response.message());
                    EventBus.getDefault().post(event);
                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Debugger.e(TAG, "queryDayDptSignInfoStatistics, Throwable is  " + t);
                OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_DAY_DPT_SIGN_INFO_STATISTICS_FAIL);
                event.setMessage(t.getMessage());
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * 查询签到记录信息
     * 团队签到
     *
     * @param orgId     orgId 机构ID
     * @param dptId     部门编号
     * @param userType  查询的用户类型
     * @param pageIndex 页数
     * @param pageSize  条数
     */
    public void queryPendingApprovalSignPage(long orgId, long dptId, int userType, int type, long queryId, int isAll, int pageIndex, int pageSize) {
        // Requests one page of sign records waiting for approval, filtered by department, user
        // type and scope. A success posts the parsed list; failures post
        // QUERY_PENDING_APPROVAL_SIGN_PAGE_FAIL with a message only for read, HTTP or transport
        // errors.
        Debugger.d(TAG, "queryPendingApprovalSignPage start");
        java.util.Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("dptId", dptId);
        params.put("userType", userType);

        params.put("type", type);
        params.put("queryId", queryId);
        params.put("isAll", isAll);

        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);


        params.put("_s", "oa");
        params.put("_m", "queryPendingApprovalSignPage");
        params.put("device", "android");
        params.put("ticket", IMLoginManager.getInstance().getToken());
        Call<ResponseBody> userCall = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).getWithParams("https://oa.office.example/oaapi/attendanceforpwd/queryPendingApprovalSignPage.htm", params);
        userCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Debugger.d(TAG, "queryPendingApprovalSignPage code:" + response.code());
                if (response.isSuccessful()) {
                    try {
                        String jsonString = new String(response.body().bytes(), Charset.defaultCharset());
                        FieldConfirmationListResponse result = JsonParser.parseResult(jsonString, FieldConfirmationListResponse.class);
                        if (result == null || !result.isSuccess) {
                            OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_PENDING_APPROVAL_SIGN_PAGE_FAIL);
                            EventBus.getDefault().post(event);
                        } else {
                            OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_PENDING_APPROVAL_SIGN_PAGE_SUCCESS);
                            event.setFieldConfirmationList(result);
                            EventBus.getDefault().post(event);
                        }
                    } catch (IOException e) {
                        Debugger.e(TAG, "queryPendingApprovalSignPage e:" + e.getMessage());
                        OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_PENDING_APPROVAL_SIGN_PAGE_FAIL);
                        event.setMessage(e.getMessage());
                        EventBus.getDefault().post(event);
                    }
                } else {
                    OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_PENDING_APPROVAL_SIGN_PAGE_FAIL);
                    event.setMessage(response.message());
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Debugger.e(TAG, "queryPendingApprovalSignPage, Throwable is  " + t);
                OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_PENDING_APPROVAL_SIGN_PAGE_FAIL);
                event.setMessage(t.getMessage());
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * 查询月部门考勤统计
     *
     * @param dptId 部门编号
     */
    public void queryMonthDptSignStatistics(long orgId, long dptId, String month) {
        // Requests a department's attendance statistics for one month. The success event carries
        // the parsed statistics; failure handling and messages match the other report queries.
        Debugger.d(TAG, "queryMonthDptSignInfoStatistics start");
        java.util.Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("dptId", dptId);
        params.put("month", month);

        params.put("_s", "oa");
        params.put("_m", "queryMonthDptSignInfoStatistics");
        params.put("device", "android");
        params.put("ticket", IMLoginManager.getInstance().getToken());
        Call<ResponseBody> userCall = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).getWithParams("https://oa.office.example/oaapi/attendanceforpwd/queryMonthDptSignInfoStatistics.htm", params);
        userCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Debugger.d(TAG, "queryMonthDptSignInfoStatistics code:" + response.code());
                if (response.isSuccessful()) {
                    try {
                        String jsonString = new String(response.body().bytes(), Charset.defaultCharset());
                        MonthDptSignResponse result = JsonParser.parseResult(jsonString, MonthDptSignResponse.class);
                        if (result == null || !result.isSuccess) {
                            OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_MONTH_DPT_SIGN_INFO_STATISTICS_FAIL);
                            EventBus.getDefault().post(event);
                        } else {
                            OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_MONTH_DPT_SIGN_INFO_STATISTICS_SUCCESS);
                            event.setMonthDepartmentStats(result);
                            EventBus.getDefault().post(event);
                        }
                    } catch (IOException e) {
                        Debugger.e(TAG, "queryMonthDptSignInfoStatistics e:" + e.getMessage());
                        OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_MONTH_DPT_SIGN_INFO_STATISTICS_FAIL);
                        event.setMessage(e.getMessage());
                        EventBus.getDefault().post(event);
                    }
                } else {
                    OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_MONTH_DPT_SIGN_INFO_STATISTICS_FAIL);
                    event.setMessage(response.message());
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Debugger.e(TAG, "queryMonthDptSignInfoStatistics, Throwable is  " + t);
                OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_MONTH_DPT_SIGN_INFO_STATISTICS_FAIL);
                event.setMessage(t.getMessage());
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * 查询月个人打卡统计信息
     * 个人签到
     */
    public void queryMonthPersonSignStatistics(long orgId, long lekeUserId, String month) {
        // Requests one person's attendance statistics for a month. The success event carries the
        // parsed statistics; a refused or unparseable body gives a failure event without a
        // message.
        Debugger.d(TAG, "queryMonthPersonSignInfoStatistics start");
        java.util.Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("lekeUserId", lekeUserId);
        params.put("month", month);


        params.put("_s", "oa");
        params.put("_m", "queryMonthPersonSignInfoStatistics");
        params.put("device", "android");

        params.put("ticket", IMLoginManager.getInstance().getToken());
        Call<ResponseBody> userCall = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).getWithParams("https://oa.office.example/oaapi/attendanceforpwd/queryMonthPersonSignInfoStatistics.htm", params);
        userCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Debugger.d(TAG, "queryMonthPersonSignInfoStatistics code:" + response.code());
                if (response.isSuccessful()) {
                    try {
                        String jsonString = new String(response.body().bytes(), Charset.defaultCharset());
                        MonthPersonSignStatResponse result = JsonParser.parseResult(jsonString, MonthPersonSignStatResponse.class);
                        if (result == null || !result.isSuccess) {
                            OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_MONTH_PERSON_SIGN_INFO_STATISTICS_FAIL);
                            EventBus.getDefault().post(event);
                        } else {
                            OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_MONTH_PERSON_SIGN_INFO_STATISTICS_SUCCESS);
                            event.setMonthPersonStats(result);
                            EventBus.getDefault().post(event);
                        }
                    } catch (IOException e) {
                        Debugger.e(TAG, "queryMonthPersonSignInfoStatistics e:" + e.getMessage());
                        OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_MONTH_PERSON_SIGN_INFO_STATISTICS_FAIL);
                        event.setMessage(e.getMessage());
                        EventBus.getDefault().post(event);
                    }
                } else {
                    OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_MONTH_PERSON_SIGN_INFO_STATISTICS_FAIL);
                    event.setMessage(response.message());
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Debugger.e(TAG, "queryMonthPersonSignInfoStatistics, Throwable is  " + t);
                OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_MONTH_PERSON_SIGN_INFO_STATISTICS_FAIL);
                event.setMessage(t.getMessage());
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * 查询天个人打卡统计信息
     * 个人签到
     */
    public void queryDayPersonSignStatistics(long orgId, long lekeUserId, String month) {
        // Requests one person's statistics for a single day; the argument named month is sent as
        // the day parameter. Results and failures are posted as
        // QUERY_DAY_PERSON_SIGN_INFO_STATISTICS events.
        Debugger.d(TAG, "queryDayPersonSignInfoStatistics start");
        java.util.Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("lekeUserId", lekeUserId);
        params.put("day", month);


        params.put("_s", "oa");
        params.put("_m", "queryDayPersonSignInfoStatistics");
        params.put("device", "android");


        params.put("ticket", IMLoginManager.getInstance().getToken());
        Call<ResponseBody> userCall = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).getWithParams("https://oa.office.example/oaapi/attendanceforpwd/queryDayPersonSignInfoStatistics.htm", params);
        userCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Debugger.d(TAG, "queryDayPersonSignInfoStatistics code:" + response.code());
                if (response.isSuccessful()) {
                    try {
                        String jsonString = new String(response.body().bytes(), Charset.defaultCharset());
                        DayPersonSignInfoResponse result = JsonParser.parseResult(jsonString, DayPersonSignInfoResponse.class);
                        if (result == null || !result.isSuccess) {
                            OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_DAY_PERSON_SIGN_INFO_STATISTICS_FAIL);
                            EventBus.getDefault().post(event);
                        } else {
                            OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_DAY_PERSON_SIGN_INFO_STATISTICS_SUCCESS);
                            event.setDayPersonStats(result);
                            EventBus.getDefault().post(event);
                        }
                    } catch (IOException e) {
                        Debugger.e(TAG, "queryDayPersonSignInfoStatistics e:" + e.getMessage());
                        OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_DAY_PERSON_SIGN_INFO_STATISTICS_FAIL);
                        event.setMessage(e.getMessage());
                        EventBus.getDefault().post(event);
                    }
                } else {
                    OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_DAY_PERSON_SIGN_INFO_STATISTICS_FAIL);
                    event.setMessage(response.message());
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Debugger.e(TAG, "queryDayPersonSignInfoStatistics, Throwable is  " + t);
                OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_DAY_PERSON_SIGN_INFO_STATISTICS_FAIL);
                event.setMessage(t.getMessage());
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * 查询月个人考勤
     */
    public void queryMonthPersonSignInfo(long orgId, long lekeUserId, String month, int pageIndex, int pageSize) {
        // Requests one page of a person's sign records for a month; the body is parsed as
        // DayPersonSignResponse and attached to the success event.
        Debugger.d(TAG, "queryMonthPersonSignInfo start");
        java.util.Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("lekeUserId", lekeUserId);
        params.put("month", month);

        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);


        params.put("_s", "oa");
        params.put("_m", "queryMonthPersonSignInfo");
        params.put("device", "android");

        params.put("ticket", IMLoginManager.getInstance().getToken());
        Call<ResponseBody> userCall = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).getWithParams("https://oa.office.example/oaapi/attendanceforpwd/queryMonthPersonSignInfo.htm", params);
        userCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Debugger.d(TAG, "queryMonthPersonSignInfo code:" + response.code());
                if (response.isSuccessful()) {
                    try {
                        String jsonString = new String(response.body().bytes(), Charset.defaultCharset());
                        DayPersonSignResponse result = JsonParser.parseResult(jsonString, DayPersonSignResponse.class);
                        if (result == null || !result.isSuccess) {
                            OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_MONTH_PERSON_SIGN_INFO_FAIL);
                            EventBus.getDefault().post(event);
                        } else {
                            OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_MONTH_PERSON_SIGN_INFO_SUCCESS);
                            event.setMonthPersonRecords(result);
                            EventBus.getDefault().post(event);
                        }
                    } catch (IOException e) {
                        Debugger.e(TAG, "queryMonthPersonSignInfo e:" + e.getMessage());
                        OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_MONTH_PERSON_SIGN_INFO_FAIL);
                        event.setMessage(e.getMessage());
                        EventBus.getDefault().post(event);
                    }
                } else {
                    OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_MONTH_PERSON_SIGN_INFO_FAIL);
                    event.setMessage(response.message());
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Debugger.e(TAG, "queryMonthPersonSignInfo, Throwable is  " + t);
                OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_MONTH_PERSON_SIGN_INFO_FAIL);
                event.setMessage(t.getMessage());
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * 考勤审批接口
     */
    public void approveSign(long orgId, long signId, int result) {
        // Sends an approval decision for one sign record: ids and result go as a JSON body, ticket
        // and method in the query string. A parsed success posts APPROVAL_SIGN_SUCCESS with the
        // response; other outcomes post APPROVAL_SIGN_FAIL.
        Debugger.d(TAG, "approvalSign start");
        java.util.Map<String, Object> params = new HashMap<>();
        params.put("_s", "oa");
        params.put("_m", "approvalSign");
        params.put("device", "android");

        params.put("ticket", IMLoginManager.getInstance().getToken());
        //创建数据
        Map<String, Object> params2 = new HashMap<>();
        // The approval result is sent as given; this method does not check its value.
        params2.put("orgId", orgId);
        params2.put("signId", signId);
        params2.put("approvalResult", result);

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, JsonParser.toJson(params2));
        Debugger.d(TAG, "approvalSign: " + JsonParser.toJson(mediaType));
        Call<ResponseBody> userCall = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).postBody("https://oa.office.example/oaapi/attendanceforpwd/approvalSign.htm", params, body);
        userCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Debugger.d(TAG, "approvalSign code:" + response.code());
                if (response.isSuccessful()) {
                    try {
                        String jsonString = new String(response.body().bytes(), Charset.defaultCharset());
                        NoBodyResponse result = JsonParser.parseResult(jsonString, NoBodyResponse.class);
                        if (result == null || !result.isSuccess) {
                            OaReportEvent event = new OaReportEvent(OaReportEvent.Status.APPROVAL_SIGN_FAIL);
                            EventBus.getDefault().post(event);
                        } else {
                            OaReportEvent event = new OaReportEvent(OaReportEvent.Status.APPROVAL_SIGN_SUCCESS);
                            event.setApprovalResult(result);
                            EventBus.getDefault().post(event);
                        }
                    } catch (IOException e) {
                        Debugger.e(TAG, "approvalSign e:" + e.getMessage());
                        OaReportEvent event = new OaReportEvent(OaReportEvent.Status.APPROVAL_SIGN_FAIL);
                        event.setMessage(e.getMessage());
                        EventBus.getDefault().post(event);
                    }
                } else {
                    OaReportEvent event = new OaReportEvent(OaReportEvent.Status.APPROVAL_SIGN_FAIL);
                    event.setMessage(response.message());
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Debugger.e(TAG, "approvalSign, Throwable is  " + t);
                OaReportEvent event = new OaReportEvent(OaReportEvent.Status.APPROVAL_SIGN_FAIL);
                event.setMessage(t.getMessage());
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * 查询月个人异常考勤
     */
    public void queryMonthPersonAbnormalSign(long orgId, long lekeUserId, String month) {
        // Requests a person's abnormal sign records for a month. Unlike the other report queries
        // it does not log the HTTP status code; events follow the same success and failure
        // pattern.
        Debugger.d(TAG, "queryMonthPersonSignInfoAbnormal start");
        java.util.Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("lekeUserId", lekeUserId);
        params.put("month", month);


        params.put("_s", "oa");
        params.put("_m", "queryMonthPersonSignInfoAbnormal");
        params.put("device", "android");

        params.put("ticket", IMLoginManager.getInstance().getToken());
        Call<ResponseBody> userCall = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).getWithParams("https://oa.office.example/oaapi/attendanceforpwd/queryMonthPersonSignInfoAbnormal.htm", params);
        userCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only a 2xx status leads to parsing; anything else posts failure with the reason
                // phrase.
                if (response.isSuccessful()) {
                    try {
                        String jsonString = new String(response.body().bytes(), Charset.defaultCharset());
                        MonthPersonSignAbnormalResponse result = JsonParser.parseResult(jsonString, MonthPersonSignAbnormalResponse.class);
                        if (result == null || !result.isSuccess) {
                            OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_MONTH_PERSON_SIGN_INFO_ABNORMAL_FAIL);
                            EventBus.getDefault().post(event);
                        } else {
                            OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_MONTH_PERSON_SIGN_INFO_ABNORMAL_SUCCESS);
                            event.setMonthAbnormalInfo(result);
                            EventBus.getDefault().post(event);
                        }
                    } catch (IOException e) {
                        Debugger.e(TAG, "queryMonthPersonSignInfoAbnormal e:" + e.getMessage());
                        OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_MONTH_PERSON_SIGN_INFO_ABNORMAL_FAIL);
                        event.setMessage(e.getMessage());
                        EventBus.getDefault().post(event);
                    }
                } else {
                    OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_MONTH_PERSON_SIGN_INFO_ABNORMAL_FAIL);
                    event.setMessage(response.message());
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Debugger.e(TAG, "queryMonthPersonSignInfoAbnormal, Throwable is  " + t);
                OaReportEvent event = new OaReportEvent(OaReportEvent.Status.QUERY_MONTH_PERSON_SIGN_INFO_ABNORMAL_FAIL);
                event.setMessage(t.getMessage());
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * 发送评论
     */
    public void submitComment(final ApproveDetail info, final int position) {
        // Posts a comment on a guidance result. The ApproveDetail fields are reused as carriers
        // for comment data. The event always carries the caller's list position, so the screen can
        // update the matching row; a null info is only logged and posts nothing.
        Debugger.d(TAG, "submitComment start");
        // Without info there is no position or id to report, so no event is sent.
        if (info == null) {
            Debugger.d(TAG, "CommentInfo is null");
        } else {
            java.util.Map<String, Object> params = new HashMap<>();
            params.put("_s", "oa");
            params.put("_m", "addGuideOpinions");
            params.put("device", "android");

            params.put("ticket", IMLoginManager.getInstance().getToken());
            //创建数据
            Map<String, Object> params2 = new HashMap<>();
            // Each getter carries the comment field noted beside it, so whoever builds the
            // ApproveDetail must fill it in this same layout.
            params2.put("contentInfo", info.getTitle()); //评论内容
            params2.put("lekeUserId", info.getStartTime());// 评论人id,自己id
            params2.put("orgId", info.getStatus()); //组织id
            // The reply-related fields are optional: ids are sent only when greater than zero and
            // the reply name only when not empty, so a plain comment sends none of them.
            if (info.getEndTime() > 0) {
                params2.put("recorderLekeUserId", info.getEndTime());//记录人id
            }
            if (info.getCreateTime() > 0) {
                params2.put("replyGuideId", info.getCreateTime()); //被回复的指导id
            }
            if (info.getUpdateTime() > 0) {
                params2.put("replyLekeUserId", info.getUpdateTime());//被回复人id
            }
            if (!TextUtils.isEmpty(info.getRemark())) {
                params2.put("replyUserName", info.getRemark()); //被回复人名称
            }
            params2.put("tabId", info.getSubmitTime()); //指导结果id
            params2.put("userName", info.getReason()); //评论人名称
            String dataJson = JsonParser.toJson(params2);
            Debugger.d(TAG, "submitComment dataJson:" + dataJson);

            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(mediaType, dataJson);
            // Uses the postJson call of HttpApi, while the other POST methods use postBody.
            Call<ResponseBody> userCall = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).postJson("https://oa.office.example/oaapi/attendanceforpwd/addGuideOpinions.htm", params, body);
            userCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Debugger.d(TAG, "submitComment code:" + response.code());
                    CommentEvent event;
                    if (response.isSuccessful()) {
                        try {
                            String jsonString = new String(response.body().bytes(), Charset.defaultCharset());
                            CommentSubResponse result = JsonParser.parseResult(jsonString, CommentSubResponse.class);
                            if (result == null || !result.isSuccess) {
                                event = new CommentEvent(CommentEvent.Status.SEND_COMMENT_FAIL);
                                if (result != null) {
                                    event.setContent(result.message);
                                }
                            } else {
                                event = new CommentEvent(CommentEvent.Status.SEND_COMMENT_SUCCESS);
                                event.setCount(result.getSubCount());
                            }
                        } catch (IOException e) {
                            event = new CommentEvent(CommentEvent.Status.SEND_COMMENT_FAIL);
                        }
                    } else {
                        event = new CommentEvent(CommentEvent.Status.SEND_COMMENT_FAIL);
                    }
                    // Position and comment id are set on every onResponse outcome, failure
                    // included, after the status has been chosen.
                    event.setPosition(position);
                    event.setCommentId(info.getSubmitTime());
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Debugger.e(TAG, "submitComment, Throwable is  " + t);
                    CommentEvent event = new CommentEvent(CommentEvent.Status.SEND_COMMENT_FAIL);
                    // The transport-failure event carries the position but not the comment id,
                    // unlike the onResponse path.
                    event.setPosition(position);
                    EventBus.getDefault().post(event);
                }
            });
        }
    }
}
