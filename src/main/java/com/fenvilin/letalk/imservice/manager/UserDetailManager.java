/*
 * Fetches one user's profile from an HTTP API on a background thread, stores it locally, and
 * reports the outcome as a sticky ResponseEvent. requestUserDetail pairs a ValueObserver source
 * with a ValueDisposableObserver. The source runs the request on the io scheduler and sends the
 * UserDetail or an error downstream. The observer runs on the single scheduler and turns that into
 * a success or failure event. Each subscription is kept in a CompositeDisposable, which dispose
 * clears and ensureDisposable recreates on demand. On success the profile updates the
 * ContactEntity database row, a JSON cache file, LoginPrefs for the logged-in user, and
 * IMContactManager's in-memory user map.
 */
package com.fenvilin.letalk.imservice.manager;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.fenvilin.libs.util.SingletonHolder;
import com.fenvilin.letalk.datebase.DatabaseManager;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.response.UserDetailResponse;
import com.fenvilin.letalk.imservice.event.ResponseEvent;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.protobuf.LongMessages;
import com.fenvilin.letalk.rx.ValueDisposableObserver;
import com.fenvilin.letalk.rx.ValueObserver;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.letalk.utils.pinyin.PinyinHelper;
import com.tencent.bugly.crashreport.BuglyLog;

import de.greenrobot.event.EventBus;





import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import retrofit2.Call;
import retrofit2.Response;

public class UserDetailManager extends BaseManager {
    /**
     * Lazy singleton: create runs through SingletonHolder the first time getInstance is called.
     */
    private static SingletonHolder<UserDetailManager> instanceHolder = new SingletonHolder<UserDetailManager>() {

        @Override
        protected UserDetailManager create() {
            return createInstance();
        }

        protected UserDetailManager createInstance() {
            return new UserDetailManager();
        }
    };

    /**
     * Holds every request subscription so that dispose can cancel all in-flight requests at once.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();

    public static UserDetailManager getInstance() {
        return instanceHolder.get();
    }

    @Override
    public void onInit() {

    }

    /**
     * 释放所有订阅
     */
    public void dispose() {
        // After clear the field is set to null; ensureDisposable, which requestUserDetail calls,
        // builds a fresh container before the next request.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.clear();
            disposables = null;
        }
    }

    public void refresh() {
        initDisposable();
        initDisposables();
    }

    public void initDisposable() {
        ensureDisposable();
    }

    public void initDisposables() {
        ensureDisposable();
    }

    /**
     * Both null and disposed are handled, covering the state left by dispose as well as a
     * container disposed elsewhere.
     */
    private void ensureDisposable() {
        if (disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
    }

    /**
     * Sticky posting keeps the last ResponseEvent available to screens that subscribe after the
     * request finishes.
     */
    public synchronized void notifyEvent(ResponseEvent responseEvent) {
        EventBus.getDefault().postSticky(responseEvent);
    }

    public void requestUserDetail(Long userId) {
        // The observer keeps userId as value and posts events only while that id is positive, the
        // subscription is live and the user is still logged in.
        ValueDisposableObserver observer = new ValueDisposableObserver(userId) {
            @Override
            public void onNext(Object o) {
                handleUserDetail((UserDetail) o);
            }

            public void handleUserDetail(UserDetail userDetail) {
                if (value != null && (Long) value > 0L && !isDisposed() &&
                        IMLoginManager.getInstance().isLoggedIn()) {
                    ResponseEvent responseEvent = new ResponseEvent();
                    responseEvent.request = ResponseEvent.RequestType.GetUserDetail;
                    responseEvent.status = ResponseEvent.ResponseStatus.RSP_SUCCESS;
                    responseEvent.data = userDetail;
                    notifyEvent(responseEvent);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (value != null && (Long) value > 0L && !isDisposed() &&
                        IMLoginManager.getInstance().isLoggedIn()) {
                    ResponseEvent responseEvent = new ResponseEvent();
                    responseEvent.request = ResponseEvent.RequestType.GetUserDetail;
                    responseEvent.status = ResponseEvent.ResponseStatus.RSP_FAILURE;
                    notifyEvent(responseEvent);
                }
            }

            @Override
            public void onComplete() {
            }
        };
        // Runs on the io scheduler. When not logged in, or when the id is not positive, it
        // completes without a request, and the observer posts nothing.
        ValueObserver<Long, UserDetail> source = new ValueObserver<Long, UserDetail>(userId) {
            @Override
            public void subscribe(ObservableEmitter<UserDetail> emitter) throws Exception {
                // 未登录不请求详情
                if (IMLoginManager.getInstance().isLoggedIn() &&
                        value > 0) {
                    // The database is opened for the current peer if needed, because the success
                    // path reads and writes contacts.
                    if (!DatabaseManager.getInstance().isInitialized()) {
                        DatabaseManager.getInstance().init(context, IMLoginManager.getInstance().getPeerId());
                    }
                    HttpApi httpApi = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class);
                    Map<String, Object> body = new HashMap<>();
                    body.put("userId", value);
                    Map<String, Object> params = new HashMap<>();
                    params.put("ticket", IMLoginManager.getInstance().getToken());
                    params.put("_s", "user");
                    params.put("_m", "get_userDetailInfo");
                    params.put("type", "w");
                    params.put("device", "android");
                    params.put("vercode", appVersion);
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    // The user id is sent as JSON in a single "data" form field; the ticket and
                    // routing values go in the params map.
                    formBuilder.add("data", JsonParser.toJson(body));
                    // Up to four attempts. A non-successful response, isSuccess false or a
                    // JsonParseException simply loops again. An IOException or JsonSyntaxException
                    // ends the request once tryCount reaches 3.
                    int tryCount = 0;
                    do {
                        tryCount ++;
                        Call<ResponseBody> response = httpApi.postBody("https://api.platform.example/api/w/invoke.htm", params, formBuilder.build());
                        try {
                            Response<ResponseBody> result = response.execute();
                            if (result.isSuccessful()) {
                                try {
                                    UserDetailResponse userDetailResponse = JsonParser.parseResult(new String(result.body().bytes(), Charset.defaultCharset()),
                                            UserDetailResponse.class);
                                    // The loop stops whenever the service reports success, whether
                                    // or not userDetail is present.
                                    if(userDetailResponse.isSuccess) {
                                        if (userDetailResponse.userDetail != null) {
                                            UserDetail userDetail = userDetailResponse.userDetail;
                                            // An existing contact row is updated in place; an
                                            // unknown user gets a new entity with the same fields
                                            // set.
                                            ContactEntity entity = DatabaseManager.getInstance().getFriendByPeerId(value);
                                            if (entity == null) {
                                                entity = new ContactEntity();
                                            }
                                            entity.setPeerId(userDetailResponse.userDetail.userId);
                                            // 缓存里没有该用户时标记状态为-1
                                            if (!IMProxy.getInstance().getMsgService().getUserMap().containsKey(userDetail.userId)) {
                                                entity.setStatus(-1);
                                            }
                                            entity.setAvatar(userDetail.photoUrl);
                                            entity.setMainName(userDetail.nick);
                                            entity.setRealName(userDetail.userName);
                                            entity.setLeId(userDetail.loginName);
                                            entity.setSex(userDetail.sex);
                                            // 更新loginPrefs中的userDetail
                                            if (IMLoginManager.getInstance().getPeerId() == userDetail.userId && LoginPrefs.getInstance().isInitialized()) {
                                                LoginPrefs.getInstance().saveUserDetail(userDetail);
                                            }
                                            // The profile is cached as JSON in
                                            // cache/user/user_<id>, and the path is kept in the
                                            // entity. For example, id 42 is written to user_42.
                                            File cacheDir = new File(context.getCacheDir() + File.separator + "user");
                                            if (!cacheDir.exists()) {
                                                cacheDir.mkdir();
                                            }
                                            File file = new File(cacheDir, "user_" + String.valueOf(value));
                                            if (!file.exists()) {
                                                file.createNewFile();
                                            }
                                            // The sink is closed in finally so the file handle is
                                            // released even if the write fails.
                                            BufferedSink bufferedSink = Okio.buffer(Okio.sink(file));
                                            try {
                                                bufferedSink.writeUtf8(JsonParser.toJson(userDetailResponse.userDetail));
                                                bufferedSink.flush();
                                            } finally {
                                                bufferedSink.close();
                                            }
                                            entity.setLocalPath(file.getAbsolutePath());
                                            IMContactManager.getInstance().updateFriend(entity);
                                            // 更新IMContactManager中缓存的userMap中相应的条目
                                            if (IMContactManager.getInstance().getUserMap().containsKey(userDetail.userId)) {
                                                PinyinHelper.setPinyin(UserNameUtils.getDisplayName(entity), entity.getPinyinElement());
                                                IMContactManager.getInstance().getUserMap().put(userDetail.userId, entity);
                                            }
                                            // Emitted last, so the database, file and caches are
                                            // all updated before the observer posts RSP_SUCCESS.
                                            emitter.onNext(userDetail);
                                        }
                                        return;
                                    }
                                } catch (JsonParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (IOException | JsonSyntaxException e) {
                            e.printStackTrace();
                            // Before giving up, the URL with its query string removed and the form
                            // body are written to the crash log.
                            if (tryCount >= 3) {
                                okhttp3.Request request = response.request();
                                RequestBody body1 = request.body();
                                if (body1 != null) {
                                    Buffer buffer = new Buffer();
                                    try {
                                        body1.writeTo(buffer);
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                    BuglyLog.i(UserDetailManager.class.getSimpleName(),
                                            "Url=" + request.url().newBuilder().query(null).build() + " --Body--  " + buffer.readString(Charset.forName("UTF-8")));
                                }
                                emitter.onError(e);
                                return;
                            }
                        }
                    } while (tryCount <= 3);
                    // Reached when attempt 4 also fails without an exception, since tryCount 4
                    // ends the loop; this error makes the observer post RSP_FAILURE.
                    emitter.onError(new IOException("user detail request failed"));
                } else {
                    emitter.onComplete();
                }
            }
        };
        // Recreates the container if dispose ran earlier, so the add below always has a live
        // target.
        ensureDisposable();
        disposables.add(Observable.create(source)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.single())
                .subscribeWith(observer));
    }

    /**
     * Requests the profile of the logged-in peer through the same path as any other user.
     */
    public void requestCurrentUserDetail(LongMessages.LongMessage content) {
        requestUserDetail(IMLoginManager.getInstance().getPeerId());
    }
}
