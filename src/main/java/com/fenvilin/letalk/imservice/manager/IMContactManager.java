/*
 * Keeps the signed-in user's contacts in memory, in the local database and in step with the
 * server, and turns friend pushes and replies into sticky FriendEvent posts. Lookups go through
 * userCache (status-0 contacts, which getSortedFriends returns as the friend list), then the
 * 200-entry lruCache, then DatabaseManager. Ids that are missing or not yet synced go through
 * requestUserIds into userIdSubject, whose one subscriber fetches base info over HTTP in batches
 * of 60 and saves it. Friend-list sync sends the last update time over IMProxy, and
 * handleFriendListResponse applies the returned notices to the caches, the database and
 * FriendMsgManager request records. Most background work runs as RxJava chains held in disposables
 * and stops if the login captured at start has changed; clearCache drops caches and chains, and
 * ensureSubscriptions rebuilds them before new work is added.
 */
package com.fenvilin.letalk.imservice.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.support.v4.util.ObjectsCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonParseException;
import com.fenvilin.letalk.LeTalkApplication;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.chat.OaSignRepository;
import com.fenvilin.letalk.datebase.DatabaseManager;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.FriendRequestInfo;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.response.ItemListResponse;
import com.fenvilin.letalk.http.response.UserDetailResponse;
import com.fenvilin.letalk.imservice.event.FriendEvent;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.protobuf.ChatProto;
import com.fenvilin.letalk.protobuf.ChatProto2;
import com.fenvilin.letalk.protobuf.ProtoMessages;
import com.fenvilin.letalk.protobuf.helper.MessageConverter;
import com.fenvilin.letalk.request.service2.ChatMessageRequest;
import com.fenvilin.letalk.request.service2.GroupInfoRequest;
import com.fenvilin.letalk.request.service2.ModifyProfileRequest;
import com.fenvilin.letalk.request.service2.ReadReceiptRequest;
import com.fenvilin.letalk.request.service2.SetNoticeRequest;
import com.fenvilin.letalk.rx.ValueConsumer;
import com.fenvilin.letalk.rx.ValueDisposableObserver;
import com.fenvilin.letalk.rx.ValueObserver;
import com.fenvilin.letalk.rx.ValueRelay;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.letalk.utils.pinyin.PinyinHelper;
import com.fenvilin.libs.view.ToastUtils;
import com.tencent.bugly.crashreport.BuglyLog;

import de.greenrobot.event.EventBus;


import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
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

/**
 * Holds all contact state for one login at a time through a single shared instance; clearCache is
 * what empties it between logins, because both caches are keyed by peer id only and carry no
 * owner.
 */
public class IMContactManager extends BaseManager {

    // 基础属性
    private DatabaseManager dbManager = DatabaseManager.getInstance();

    /**
     * Set true only by postFriendEvent when a FRIEND_INFO_OK event passes through, and reset to
     * false by clearCache; isFriendInfoReady reports it.
     */
    private boolean friendInfoReady = false;

    /**
     * Status-0 contacts keyed by peer id, filled by loadAllFriends, getUser, loadUsers and
     * friend-list notices. A ConcurrentHashMap because the Rx chains on io threads and callers on
     * other threads read and write it at the same time.
     */
    private Map<Long, ContactEntity> userCache = new ConcurrentHashMap<>();

    /**
     * Holds every Rx chain started here. It is null before the first ensureSubscriptions and after
     * clearCache, and requestUserIds treats a null or disposed composite as the signal to drop
     * ids.
     */
    private CompositeDisposable disposables;
    /**
     * Relay that requestUserIds posts id lists into; it is recreated together with disposables, so
     * its subscriber always belongs to the current composite.
     */
    private ValueRelay<List<Long>> userIdSubject;
    /**
     * Second-level cache capped at 200 entries for contacts that are not kept in userCache, such
     * as non-friends read from the database or fetched from the server; lookups check it only
     * after userCache.
     */
    private LruCache<Long, ContactEntity> lruCache = new LruCache<>(200);

    /**
     * Single permit taken around each handled id list, so only one fetch-and-save pass over the
     * user-info endpoint runs at a time.
     */
    private Semaphore semaphore = new Semaphore(1);

    /**
     * Synchronous lookup through userCache, then lruCache, then the database. On a miss in all
     * three it calls the user-info endpoint on the caller's thread, reads the database again
     * because requestUserBaseInfo saves what it receives, and posts FRIEND_INFO_UPDATE for the id.
     * It can still return null when the server returned no usable entry, and it blocks for the
     * whole network exchange.
     */
    public ContactEntity loadUser(long peerId) {
        // An id present in userCache never falls through to lruCache, so a friend entry always
        // wins over an older non-friend copy.
        ContactEntity contact = userCache.containsKey(peerId) ? userCache.get(peerId) : lruCache.get(peerId);
        if (contact == null) {
            contact = DatabaseManager.getInstance().getFriendByPeerId(peerId);
            if (contact == null) {
                // Same query parameters that handleUserIds builds: the login token, the fixed _s,
                // _m, type and device values and appVersion; the id list itself travels separately
                // in the form body.
                Map<String, Object> params = new HashMap<>();
                params.put("ticket", IMLoginManager.getInstance().getToken());
                params.put("_s", "user");
                params.put("_m", "find_userBaseInfoList");
                params.put("type", "w");
                params.put("device", "android");
                params.put("vercode", appVersion);
                List<Long> userIds = new ArrayList<>();
                userIds.add(peerId);
                // Blocks for up to four attempts; the result reaches the database and caches, not
                // this method's return value directly.
                requestUserBaseInfo("https://api.school.example/api/w/invoke.htm", params, userIds);
                // Re-read after the fetch, since requestUserBaseInfo wrote any received entry
                // through dbManager.saveFriends.
                contact = DatabaseManager.getInstance().getFriendByPeerId(peerId);
                FriendEvent friendEvent = new FriendEvent();
                friendEvent.action = FriendEvent.FriendAction.FRIEND_INFO_UPDATE;
                friendEvent.data = userIds;
                // Posted even when the fetch found nothing, so listeners refresh the id either
                // way.
                postFriendEvent(friendEvent);
            }
        }
        return contact;
    }


    /**
     * Ids the server answered without a usable entry (peer id 0 or an empty LeId).
     * requestUserBaseInfo appends to it, only clearCache empties it, and the same id can appear
     * more than once across calls.
     */
    private List<Long> mNoExistUserInfo=Collections.synchronizedList(new ArrayList<Long>());

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static IMContactManager instance = new IMContactManager();

    public static IMContactManager getInstance() {
        return instance;
    }

    @Override
    public void onInit() {

    }

    /**
     * Local first, then server: loadAllFriends fills userCache from the database in the
     * background, and syncFriendList sends the incremental sync request whose reply arrives in
     * handleFriendListResponse.
     */
    public void start() {
        loadAllFriends();
        syncFriendList();
    }

    /**
     * Subscribes the one consumer of userIdSubject. It is called only from ensureSubscriptions,
     * right after both fields are recreated, so each relay gets exactly one subscriber here.
     */
    private void subscribeUserInfoUpdates() {
        disposables.add(userIdSubject.getObservable().
                subscribeOn(Schedulers.io()).
                observeOn(Schedulers.io()).
                subscribe(new ValueConsumer<Long, List<Long>>(IMLoginManager.getInstance().getPeerId()) {
                    @Override
                    public void accept(List<Long> longs) throws Exception {
                        // Each posted id list is handled in full before the permit is given back,
                        // on an io thread.
                        handleUserIds(longs);
                    }

                    // Filters the incoming ids down to those without a synced record, fetches them
                    // in batches, then posts FRIEND_INFO_UPDATE for the whole incoming list. Any
                    // exception is printed and swallowed, and finally releases the permit so a
                    // failure cannot block later lists.
                    public void handleUserIds(List<Long> longs) throws Exception {
                        try {
                            // Acquired before the login checks, so the early returns still pass
                            // through finally and release it; a thread waiting here blocks until
                            // the previous list is done.
                            semaphore.acquire();
                            if (!IMLoginManager.getInstance().isLoggedIn()) {
                                return;
                            }
                            if (IMLoginManager.getInstance().getPeerId() <= 0) {
                                return;
                            }

                            // value is the peer id captured when the consumer was built; a
                            // mismatch means the list was posted under an earlier login.
                            if (value != IMLoginManager.getInstance().getPeerId()) {
                                return;
                            }
                            if (!DatabaseManager.getInstance().isInitialized()) {
                                // The first lists can arrive before the database is open, so it is
                                // opened here for the captured peer id.
                                DatabaseManager.getInstance().init(context, value);
                            }
                            List<Long> queryList = new ArrayList<>();
                            for (Long peerId : longs) {
                                // Id 0 is never sent to the server.
                                if (0 == peerId) {
                                    continue;
                                }
                                // Memory first, then the database, so a synced row that was never
                                // cached still counts as up to date.
                                ContactEntity data = findCachedUser(peerId);
                                if (data == null) {
                                    data = DatabaseManager.getInstance().getFriendByPeerId(peerId);
                                }
                                // A record whose isSync is non-zero is skipped; a null record or
                                // isSync 0 means the id is fetched.
                                if (data != null && data.getIsSync() != 0) {
                                    continue;
                                }
                                queryList.add(peerId);
                            }
                            Debugger.d("getUserBs", "queryList size:" + queryList.size() + ";longs:" + longs.size());
                            // With nothing to fetch the update is still posted, so a caller
                            // waiting on these ids gets an event.
                            if (queryList.isEmpty()) {
                                FriendEvent friendEvent = new FriendEvent();
                                friendEvent.action = FriendEvent.FriendAction.FRIEND_INFO_UPDATE;
                                friendEvent.data = longs;
                                postFriendEvent(friendEvent);
                                return;
                            }

                            Map<String, Object> params = new HashMap<>();
                            params.put("ticket", IMLoginManager.getInstance().getToken());
                            params.put("_s", "user");
                            params.put("_m", "find_userBaseInfoList");
                            params.put("type", "w");
                            params.put("device", "android");
                            params.put("vercode", appVersion);

                            List<Long> subUserIdList = null;
                            // Pages queryList in slices of 60: for 130 ids the slices are [0,60),
                            // [60,120) and [120,130), and the loop leaves after the last slice
                            // because end reaches the size. subList returns a view of queryList,
                            // which is not changed while the slices are in use.
                            for (int x = 0; subUserIdList == null || !subUserIdList.isEmpty(); x++) {
                                int st = x * 60;
                                int end = (x + 1) * 60;
                                if (end > queryList.size()) {
                                    end = queryList.size();
                                }
                                subUserIdList = queryList.subList(st, end);
                                if (subUserIdList.isEmpty()) {
                                    break;
                                }
                                // Each slice is fetched with its own retry loop before the next
                                // slice starts, all on this thread.
                                requestUserBaseInfo("https://api.school.example/api/w/invoke.htm", params, subUserIdList);
                                //已经遍历到最后一组ID，跳出循环
                                if (end >= queryList.size()) {
                                    break;
                                }
                            }
                            // Posted with the original list, including ids that were already
                            // synced or zero.
                            FriendEvent friendEvent = new FriendEvent();
                            friendEvent.action = FriendEvent.FriendAction.FRIEND_INFO_UPDATE;
                            friendEvent.data = longs;
                            postFriendEvent(friendEvent);

                        } catch (Exception e) {
                            // Errors are only printed; the ids of a failed pass are not queued
                            // again here.
                            e.printStackTrace();
                        } finally {
                            semaphore.release();
                        }
                    }
                }));
    }

    /**
     * Returns the live synchronized list itself, not a copy; callers that iterate it should hold
     * its lock, as Collections.synchronizedList requires.
     */
    public List<Long> getNoExistUserIds(){
        return mNoExistUserInfo;
    }
    /**
     * Posts the ids as JSON under the form field data and merges the reply into the caches and the
     * database. A reply is applied only when isSuccess is set; a failed HTTP status, an
     * IOException, a JSON parse error or isSuccess false all go round again. The do-while runs x
     * from 1 to 4, so there are at most four attempts, all on the calling thread.
     */
    private void requestUserBaseInfo(String url, Map<String, Object> params, List<Long> subUserIdList) {
        Debugger.d("getUserBs", "reqUserBaseInfo subUserIdList size:" + subUserIdList.size() + ";mNoExistUserInfo:" + mNoExistUserInfo.size());
        Map<String, Object> userInfoParams = new HashMap<>();
        userInfoParams.put("userIds", subUserIdList);
        // The builder is filled once; each attempt builds a fresh FormBody from it.
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("data", JsonParser.toJson(userInfoParams));

        int x = 0;
        do {
            x++;
            try {
                FormBody formBody = builder.build();
                Call<ResponseBody> call = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class)
                        .postBody(url, params, formBody);
                Response<ResponseBody> response = call.execute();
                if (response.isSuccessful()) {
                    // The body is decoded with the platform default charset before JSON parsing.
                    String responseMsg = new String(response.body().bytes(), Charset.defaultCharset());
                    Debugger.d("getUserBs", "getUserBs:" + responseMsg);
                    try {
                        ItemListResponse listResponse = JsonParser.parseResult(responseMsg, ItemListResponse.class);
                        // A successful reply with a null or empty item list still ends the loop,
                        // but then nothing is saved and mNoExistUserInfo is left unchanged.
                        if (listResponse.isSuccess) {
                            if (listResponse.items != null && !listResponse.items.isEmpty()) {
                                List<ContactEntity> friendEntries = new ArrayList<>();
                                List<Long> subExistList = new ArrayList<>();
                                for (ContactEntity userBaseInfo : listResponse.items) {
                                    // Entries with peer id 0 or an empty LeId are skipped, so
                                    // their ids count as not existing below.
                                    if (userBaseInfo != null && userBaseInfo.getPeerId() != 0 && !TextUtils.isEmpty(userBaseInfo.getLeId())) {
                                        subExistList.add(userBaseInfo.getPeerId());
                                        ContactEntity friendInfo;
                                        // A contact already in userCache is updated in place,
                                        // keeping local fields such as the remark, and marked
                                        // friendType 0, status 0 and synced; its pinyin is always
                                        // recomputed because the name may have changed.
                                        if (userCache.containsKey(userBaseInfo.getPeerId())) {
                                            friendInfo = userCache.get(userBaseInfo.getPeerId());
                                            // ConcurrentHashMap cannot hold null values, so this
                                            // branch is reached only if the entry was removed
                                            // between containsKey and get; the server object is
                                            // used instead.
                                            if(friendInfo==null){
                                                friendInfo=userBaseInfo;
                                            }else{
                                                friendInfo.setAvatar(userBaseInfo.getAvatar());
                                                friendInfo.setLeId(userBaseInfo.getLeId());
                                                friendInfo.setMainName(userBaseInfo.getMainName());
                                                friendInfo.setRealName(userBaseInfo.getRealName());
                                            }
                                            friendInfo.setSchoolJson(JsonParser.toJson(userBaseInfo.getSchools()));
                                            friendInfo.setSex(userBaseInfo.getSex());
                                            friendInfo.setIsSync(1);
                                            friendInfo.setFriendType(0);
                                            friendInfo.setStatus(0);
                                            friendEntries.add(friendInfo);
                                            PinyinHelper.setPinyin(UserNameUtils.getRemarkAndRealName(friendInfo), friendInfo.getPinyinElement());
                                            userCache.put(friendInfo.getPeerId(), friendInfo);
                                        } else {
                                            // Not in userCache: an existing database row takes the
                                            // server fields, is marked friendType 1, status 1 and
                                            // synced, and goes to lruCache rather than userCache.
                                            friendInfo = dbManager.getFriendByPeerId(userBaseInfo.getPeerId());
                                            if (friendInfo != null) {
                                                friendInfo.setIsSync(1);
                                                friendInfo.setAvatar(userBaseInfo.getAvatar());
                                                friendInfo.setLeId(userBaseInfo.getLeId());
                                                friendInfo.setMainName(userBaseInfo.getMainName());
                                                friendInfo.setSex(userBaseInfo.getSex());
                                                friendInfo.setRealName(userBaseInfo.getRealName());
                                                friendInfo.setFriendType(1);
                                                friendInfo.setStatus(1);
                                                friendInfo.setIsSync(1);
                                                // Pinyin is computed only when empty in this branch,
                                                // unlike the userCache branch above.
                                                if (TextUtils.isEmpty(friendInfo.getPinyinElement().pinyin)) {
                                                    PinyinHelper.setPinyin(UserNameUtils.getRemarkAndRealName(friendInfo), friendInfo.getPinyinElement());
                                                }
                                                friendInfo.setSchoolJson(JsonParser.toJson(userBaseInfo.getSchools()));
                                                friendEntries.add(friendInfo);
                                                putLruUser(friendInfo.getPeerId(), friendInfo);
                                            } else {
                                                // Unknown to the database as well: the server object
                                                // itself is stored, with the same status values as a
                                                // database row.
                                                userBaseInfo.setFriendType(1);
                                                userBaseInfo.setStatus(1);
                                                userBaseInfo.setIsSync(1);
                                                if (TextUtils.isEmpty(userBaseInfo.getPinyinElement().pinyin)) {
                                                    PinyinHelper.setPinyin(UserNameUtils.getRemarkAndRealName(userBaseInfo), userBaseInfo.getPinyinElement());
                                                }
                                                friendEntries.add(userBaseInfo);
                                                putLruUser(userBaseInfo.getPeerId(), userBaseInfo);
                                            }
                                        }
                                    }
                                }
                                // Every requested id that did not yield a usable entry is appended
                                // to mNoExistUserInfo; for ids 5, 6 and 7 answered with a valid
                                // entry for 6 only, 5 and 7 are appended.
                                if (subUserIdList.size() > 0) {
                                    for (int j = 0; j < subUserIdList.size(); j++) {
                                        if (subExistList.size() > 0 && subExistList.contains(subUserIdList.get(j))) {
                                            continue;
                                        }
                                        mNoExistUserInfo.add(subUserIdList.get(j));
                                    }
                                }
                                // One batched save for the whole reply, after all cache updates.
                                dbManager.saveFriends(friendEntries);
                            }
                            // Only a reply with isSuccess set reaches this break; any other
                            // outcome lets the loop try again.
                            break;
                        }
                    } catch (JsonParseException e) {
                        //JSON格式不正确，重试
                        if (x == 3) {
                            // On the third attempt's parse failure, the request URL with its query
                            // string stripped and the form body are written to the crash-report
                            // log.
                            okhttp3.Request request = call.request();
                            RequestBody requestBody = request.body();
                            if (requestBody != null) {
                                final Buffer buffer = new Buffer();
                                try {
                                    // writeTo copies the form body into the in-memory buffer so it
                                    // can be read back as a string.
                                    requestBody.writeTo(buffer);
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }

                                BuglyLog.i(IMContactManager.class.getSimpleName(), "Url=" + request.url().newBuilder().query(null).build() + " --Body--  " + buffer.readString(Charset.forName("UTF-8")));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                //网路异常，重试
            }
        } while (x <= 3);
    }

    /**
     * Reads the stored friend list on an io thread, computes pinyin for each row, puts status-0
     * rows into userCache, queues unsynced ids for fetching, then posts FRIEND_INFO_OK, which sets
     * friendInfoReady. Both halves capture the peer id at call time and stop if the login has
     * changed meanwhile.
     */
    public void loadAllFriends() {
        // Must run before requestUserIds is reached below; without a live relay the unsynced ids
        // would be dropped.
        ensureSubscriptions();
        ValueDisposableObserver disposableObserver = new ValueDisposableObserver<Long, Object>(IMLoginManager.getInstance().getPeerId()) {

            @Override
            public void onNext(Object o) {
                onUserIdReceived((Long) o);
            }

            public void onUserIdReceived(Long o) {

                // A missing or non-positive captured peer id means the load started with no valid
                // login, so no ready event is posted.
                if (value == null || value <= 0) {
                    return;
                }

                // clearCache disposes this observer with the rest of the composite, so a load that
                // finishes after logout posts nothing.
                if (isDisposed()) {
                    return;
                }

                if (!IMLoginManager.getInstance().isLoggedIn()) {
                    return;
                }

                if (IMLoginManager.getInstance().getPeerId() != value) {
                    return;
                }
                FriendEvent friendEvent=new FriendEvent();
                friendEvent.action=FriendEvent.FriendAction.FRIEND_INFO_OK;
                postFriendEvent(friendEvent);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };

        ValueObserver<Long, Long> observer = new ValueObserver<Long, Long>(IMLoginManager.getInstance().getPeerId()) {
            @Override
            public void subscribe(ObservableEmitter<Long> observableEmitter) throws Exception {

                // Completing without onNext means no FRIEND_INFO_OK is posted for a signed-out or
                // switched session.
                if (!IMLoginManager.getInstance().isLoggedIn()) {
                    observableEmitter.onComplete();
                    return;
                }
                if (IMLoginManager.getInstance().getPeerId() != value) {
                    observableEmitter.onComplete();
                    return;
                }
                if (!DatabaseManager.getInstance().isInitialized()) {
                    DatabaseManager.getInstance().init(context, IMLoginManager.getInstance().getPeerId());

                }
                // Pinyin is computed for every row, including those that are not cached.
                List<ContactEntity> entries = DatabaseManager.getInstance().getFriendList();
                List<Long> unRefreshFriendIds =new ArrayList<>();
                for(ContactEntity self:entries){
                    PinyinHelper.setPinyin(UserNameUtils.getRemarkAndRealName(self), self.getPinyinElement());
                    if (self.getStatus() == 0) {
                        userCache.put(self.getPeerId(), self);
                    }
                    // Unsynced rows are collected whatever their status, friends or not.
                    if(self.getIsSync()==0){
                        unRefreshFriendIds.add(self.getPeerId());
                    }
                }
                // Queued before onNext, so the fetcher already has the ids when FRIEND_INFO_OK
                // goes out.
                requestUserIds(unRefreshFriendIds);
                observableEmitter.onNext(value);
            }
        };
        ensureSubscriptions();
        disposables.add(Observable.create(observer)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribeWith(disposableObserver));
    }


    /**
     * Picks the incremental sync point: the time saved in LoginPrefs for this peer, or, when that
     * is negative, the newest update time in the database. It also calls
     * OaSignRepository.queryOrgStructure for the same peer before sending the request.
     */
    public void syncFriendList() {
        ensureSubscriptions();
        int friendLastUpdateTime = LoginPrefs.getInstance().getFriendLastTime(IMLoginManager.getInstance().getPeerId());
        // A negative stored value sends the lookup to the database instead.
        if (friendLastUpdateTime < 0) {
            friendLastUpdateTime = dbManager.getLastFriendUpdated();
        }
        Debugger.d("IMContactManager", "onLocalNetOk req friendUpdateTime:" + friendLastUpdateTime);
        OaSignRepository.getInstance().queryOrgStructure(IMLoginManager.getInstance().getPeerId());
        requestFriendList(friendLastUpdateTime);
    }



    /**
     * Recreates disposables and userIdSubject together and resubscribes the user-info consumer
     * whenever there is no live composite; repeated calls are no-ops while one exists.
     */
    private void ensureSubscriptions() {
        if (disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
            userIdSubject = new ValueRelay<>();
            subscribeUserInfoUpdates();
        }
    }

    /**
     * Resets per-login state: the ready flag, both caches, the not-existing list and every running
     * chain.
     */
    public void clearCache() {
        friendInfoReady = false;
        userCache.clear();
        lruCache.evictAll();
        mNoExistUserInfo.clear();
        if (disposables != null && !disposables.isDisposed()) {
            // clear disposes every added chain, including the userIdSubject consumer; nulling the
            // field makes requestUserIds drop ids until ensureSubscriptions runs again.
            disposables.clear();
            disposables = null;
        }
    }

    /**
     * Every friend event goes through here as a sticky EventBus post, so a subscriber that
     * registers later still receives the most recent FriendEvent; FRIEND_INFO_OK also marks
     * friendInfoReady.
     */
    public void postFriendEvent(FriendEvent event) {
        switch (event.action) {
            case FRIEND_INFO_OK:
                friendInfoReady=true;
                break;
            default:
                break;
        }
        EventBus.getDefault().postSticky(event);
    }

    /**
     * Sends the friend-list sync request for this peer with the given time through IMProxy; the
     * reply arrives in handleFriendListResponse.
     */
    private void requestFriendList(int updateTime) {
        long uid = IMLoginManager.getInstance().getPeerId();
        ReadReceiptRequest request = new ReadReceiptRequest(uid, updateTime);
        IMProxy.sendTask(request);
    }

    /**
     * 请求回来的好友列表一定保存，并处理其中添加好友的请求
     */
    public void handleFriendListResponse(ChatProto2.MessageBatch batch) {
        // ownerId identifies whose batch this is and code is saved as that peer's next sync time.
        // It is stored before the empty and owner checks, so even an empty batch moves the sync
        // point forward.
        long batchId = batch.ownerId;
        int batchCount = batch.code;
        LoginPrefs.getInstance().setFriendLastTime(batchId, batchCount);

        ChatProto.Notice[] notices = batch.notices;
        if (notices.length <= 0) {
            return;
        }
        long myPeerId = IMLoginManager.getInstance().getPeerId();
        // A batch for any other peer id changes nothing beyond the stored time.
        if (batchId != myPeerId) {
            return;
        }

        ChatProto.Notice friendChange;
        ContactEntity cache;
        ContactEntity item;

        List<ContactEntity> entries = new ArrayList<>();
        List<Long> entryIds = new ArrayList<>();
        List<Long> unRefreshFriendIds = new ArrayList<>();
        List<FriendRequestInfo> friendRequestInfoList = new ArrayList<>();

        // Becomes true once any notice is applied with status 0, 1 or 3; FRIEND_INFO_OK is then
        // posted after saving.
        boolean onInitFriendFinished = false;
        for (int i = 0; i < notices.length; i++) {
            friendChange = notices[i];
            // The current local record is looked up in memory, then in the database, so
            // MessageConverter.applyNotice can merge the notice into it; a null result skips the
            // notice entirely.
            cache = findCachedUser(friendChange.noticeId);
            if (cache == null) {
                cache = dbManager.getFriendByPeerId(friendChange.noticeId);
            }

            item = MessageConverter.applyNotice(friendChange, cache);
            if (item == null) {
                continue;
            }

            // Status 0 entries join the friend map: request records between the two users in both
            // directions are set to status 1 and read, and the contact moves from lruCache to
            // userCache so it sits in one cache only.
            if (item.getStatus() == 0) {
                PinyinHelper.setPinyin(UserNameUtils.getRemarkAndRealName(item), item.getPinyinElement());
                FriendRequestInfo friendRequestInfo = FriendMsgManager.getInstance().findMessage(myPeerId, item.getPeerId());
                if (friendRequestInfo != null) {
                    friendRequestInfo.setStatus(1);
                    friendRequestInfo.setIsRead(1);
                    friendRequestInfoList.add(friendRequestInfo);
                }
                friendRequestInfo = FriendMsgManager.getInstance().findMessage(item.getPeerId(), myPeerId);
                if (friendRequestInfo != null) {
                    friendRequestInfo.setStatus(1);
                    friendRequestInfo.setIsRead(1);
                    friendRequestInfoList.add(friendRequestInfo);
                }
                onInitFriendFinished = true;
                userCache.put(item.getPeerId(), item);
                lruCache.remove(item.getPeerId());
            } else if (item.getStatus() == 1) {
                // Status 1 entries leave userCache and keep a request record. ifActive 1 keeps the
                // record from the signed-in peer to the other with status 3 and read; ifActive 0
                // keeps the record from the other to the signed-in peer with status 0 and unread.
                // Both update the verification text.
                if (item.getIfActive() == 1) {
                    FriendRequestInfo friendRequestInfo = FriendMsgManager.getInstance().findMessage(myPeerId, item.getPeerId());
                    if (friendRequestInfo == null) {
                        // New records take their time in seconds from SystemConfig's calendar.
                        friendRequestInfo = new FriendRequestInfo(myPeerId, item.getPeerId(),
                                item.getVarificationText(), 3, 1,
                                SystemConfig.getInstance().getCalendar().getTimeInMillis() / 1000);

                    } else {
                        friendRequestInfo.setVarifyText(item.getVarificationText());
                        if (friendRequestInfo.getStatus() != 3) {
                            friendRequestInfo.setStatus(3);
                            friendRequestInfo.setIsRead(1);
                        }
                    }
                    friendRequestInfoList.add(friendRequestInfo);
                } else if (item.getIfActive() == 0) {
                    FriendRequestInfo friendRequestInfo = FriendMsgManager.getInstance().findMessage(item.getPeerId(), myPeerId);
                    if (friendRequestInfo == null) {
                        friendRequestInfo = new FriendRequestInfo(item.getPeerId(), myPeerId,
                                item.getVarificationText(), 0, 0,
                                SystemConfig.getInstance().getCalendar().getTimeInMillis() / 1000);
                    } else {
                        friendRequestInfo.setVarifyText(item.getVarificationText());
                        if (friendRequestInfo.getStatus() != 0) {
                            friendRequestInfo.setStatus(0);
                        }
                        friendRequestInfo.setIsRead(0);
                    }
                    friendRequestInfoList.add(friendRequestInfo);
                }
                onInitFriendFinished = true;
                userCache.remove(item.getPeerId());
            } else if (item.getStatus() == 3) {
                // Status 3 marks the stored record 3 and clears its remark in a separate save that
                // runs first; item is then saved again with the batch below.
                onInitFriendFinished = true;
                userCache.remove(item.getPeerId());
                ContactEntity deleteFriendItem = findCachedUser(friendChange.noticeId);
                if (deleteFriendItem == null) {
                    deleteFriendItem = dbManager.getFriendByPeerId(friendChange.noticeId);
                }
                List<ContactEntity> friendEntries = new ArrayList<ContactEntity>();
                if (deleteFriendItem != null) {
                    deleteFriendItem.setStatus(3);
                    deleteFriendItem.setRemark("");
                    friendEntries.add(deleteFriendItem);
                }
                dbManager.saveFriends(friendEntries);
            }


            // Unsynced contacts from the batch are queued for a base-info fetch at the end, after
            // everything is saved.
            if (item.getIsSync() == 0) {
                unRefreshFriendIds.add(item.getPeerId());
            }
            entries.add(item);
            entryIds.add(item.getPeerId());
        }
        FriendEvent friendEvent = new FriendEvent();
        friendEvent.data = entryIds;
        friendEvent.action = FriendEvent.FriendAction.FRIEND_INFO_UPDATE;
        // Contacts are saved before any event goes out, so listeners reading the database see the
        // new rows.
        dbManager.saveFriends(entries);
        // FRIEND_INFO_OK is posted before the FRIEND_INFO_UPDATE built above, and the request
        // records are saved between the two.
        if (onInitFriendFinished) {
            FriendEvent event= new FriendEvent();
            event.action = FriendEvent.FriendAction.FRIEND_INFO_OK;
            postFriendEvent(event);
        }
        FriendMsgManager.getInstance().saveMessages(friendRequestInfoList);
        postFriendEvent(friendEvent);
        requestUserIds(unRefreshFriendIds);
    }

    /**
     * Saves one contact on an io thread, then refreshes whichever cache already holds it and posts
     * FRIEND_INFO_UPDATE for its id; a contact in neither cache is saved but not cached. Both
     * halves capture the peer id and stop if the login changes.
     */
    public void updateFriend(ContactEntity item) {
        if (item == null||!IMLoginManager.getInstance().isLoggedIn()) {
            return;
        }
        ValueDisposableObserver observer = new ValueDisposableObserver<Pair<Long, ContactEntity>, Object>(new Pair<>(IMLoginManager.getInstance().getPeerId(), item)) {
            @Override
            public void onNext(Object o) {
                handlePair((Pair<Long, ContactEntity>) o);
            }

            public void handlePair(Pair<Long, ContactEntity> pair) {
                // value pairs the peer id at call time with the contact to save.
                if (value == null || value.second == null) {
                    return;
                }
                if (isDisposed()) {
                    return;
                }
                if (!IMLoginManager.getInstance().isLoggedIn()) {
                    return;
                }
                if (IMLoginManager.getInstance().getPeerId() != value.first) {
                    return;
                }

                ContactEntity contactEntity = value.second;
                // Pinyin is recomputed from the remark and real name so sorting follows the saved
                // names.
                PinyinHelper.setPinyin(UserNameUtils.getRemarkAndRealName(contactEntity), contactEntity.getPinyinElement());
                // Only existing entries are replaced; an unconditional put would place a contact
                // of any status in the friend map.
                if (userCache.containsKey(contactEntity.getPeerId())) {
                    userCache.put(contactEntity.getPeerId(), contactEntity);
                }
                // lruCache.get also counts as an access and moves the entry to most recently used.
                if (lruCache.get(contactEntity.getPeerId()) != null) {
                    lruCache.put(contactEntity.getPeerId(), contactEntity);
                }

                FriendEvent event = new FriendEvent();
                List<Long> longs = new ArrayList<>();
                longs.add(contactEntity.getPeerId());
                event.data = longs;
                event.action = FriendEvent.FriendAction.FRIEND_INFO_UPDATE;
                postFriendEvent(event);

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };

        ValueObserver<Pair<Long, ContactEntity>, Pair<Long, ContactEntity>> valueObserver = new ValueObserver<Pair<Long, ContactEntity>, Pair<Long, ContactEntity>>(new Pair<>(IMLoginManager.getInstance().getPeerId(), item)) {
            @Override
            public void subscribe(ObservableEmitter<Pair<Long, ContactEntity>> observableEmitter) throws Exception {
                if (!IMLoginManager.getInstance().isLoggedIn()) {
                    observableEmitter.onComplete();
                    return;
                }
                if (IMLoginManager.getInstance().getPeerId() != value.first) {
                    observableEmitter.onComplete();
                    return;
                }
                if (!DatabaseManager.getInstance().isInitialized()) {
                    DatabaseManager.getInstance().init(context, IMLoginManager.getInstance().getPeerId());
                }
                ContactEntity entity = value.second;
                if (entity != null) {
                    List<ContactEntity> contactEntities = new ArrayList<>();
                    contactEntities.add(value.second);
                    // The save happens before onNext, so the cache refresh and event follow the
                    // database write.
                    dbManager.saveFriends(contactEntities);
                    observableEmitter.onNext(value);
                } else {
                    observableEmitter.onComplete();
                }
            }
        };
        // ensureSubscriptions rebuilds disposables when clearCache has dropped them or none exist yet.
        ensureSubscriptions();
        disposables.add(Observable.create(valueObserver)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribeWith(observer));
    }


    /**
     * Memory-only lookup in userCache; an id of 0 or below gives null without looking.
     */
    public ContactEntity getCachedUser(long peerId) {
        return peerId > 0 && userCache.containsKey(peerId) ? userCache.get(peerId) : null;
    }

    /**
     * Returns a cached contact at once. On a miss it returns null and starts a background database
     * read that caches the row (userCache for status 0, lruCache otherwise) and posts
     * FRIEND_INFO_UPDATE, or queues the id for a server fetch when no row exists. While the login
     * peer id is -1 it returns null at once.
     */
    public ContactEntity getUser(long peerId) {
        if (IMLoginManager.getInstance().getPeerId() == -1) {
            return null;
        }
        ContactEntity friendInfo = null;
        if (userCache.containsKey(peerId)) {
            return userCache.get(peerId);
        } else if (lruCache.get(peerId) != null) {
            return lruCache.get(peerId);
        } else {
            ValueDisposableObserver observer = new ValueDisposableObserver<Long, Object>(peerId) {
                @Override
                public void onNext(Object o) {
                    handleUser((ContactEntity) o);

                }

                public void handleUser(ContactEntity item) {
                    if (isDisposed()) {
                        return;
                    }
                    List<Long> peerIds = new ArrayList<>();
                    peerIds.add(value);
                    FriendEvent event = new FriendEvent();
                    event.action = FriendEvent.FriendAction.FRIEND_INFO_UPDATE;
                    event.data = peerIds;
                    postFriendEvent(event);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {
                }
            };

            // Runs on a new thread per call, unlike the io threads the other chains use.
            ValueObserver<Long, ContactEntity> observer2 = new ValueObserver<Long, ContactEntity>(peerId) {

                @Override
                public void subscribe(ObservableEmitter<ContactEntity> observableEmitter) throws Exception {
                    if (observableEmitter.isDisposed()) {
                        observableEmitter.onComplete();
                        return;
                    }
                    if (!DatabaseManager.getInstance().isInitialized()) {
                        DatabaseManager.getInstance().init(context, IMLoginManager.getInstance().getPeerId());

                    }
                    ContactEntity self = DatabaseManager.getInstance().getFriendByPeerId(value);
                    // With no row the id goes to the server fetcher and the chain completes
                    // without onNext; the update event then comes from handleUserIds.
                    if (self == null) {
                        List<Long> userIds = new ArrayList<>();
                        userIds.add(value);
                        requestUserIds(userIds);
                        observableEmitter.onComplete();
                    } else {
                        if (self.getStatus() == 0) {
                            PinyinHelper.setPinyin(UserNameUtils.getRemarkAndRealName(self), self.getPinyinElement());
                            getUserMap().put(self.getPeerId(), self);
                        } else {
                            putLruUser(self.getPeerId(), self);
                        }
                        observableEmitter.onNext(self);
                    }
                }
            };
            ensureSubscriptions();
            disposables.add(Observable.create(observer2)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(Schedulers.io())
                    .subscribeWith(observer));
        }
        // A cache miss returns null here; the loaded contact reaches callers only through the
        // FRIEND_INFO_UPDATE event.
        return friendInfo;
    }

    /**
     * Memory-only: userCache first, then lruCache, never the database, so it can be called where a
     * blocking read is not wanted.
     */
    public ContactEntity findCachedUser(long peerId) {
        return userCache.containsKey(peerId) ? userCache.get(peerId) : lruCache.get(peerId) != null ? lruCache.get(peerId) : null;
    }

    /**
     * Hands ids to the background fetcher. Null or empty lists, and lists arriving while there is
     * no live subscription (before ensureSubscriptions or after clearCache), are dropped without
     * notice.
     */
    public void requestUserIds(List<Long> userIds) {
        if (userIds == null || userIds.isEmpty()) {
            return;
        }
        Debugger.d("getUserBs", "userIds:" + userIds.size());
        if (disposables == null || userIdSubject == null || disposables.isDisposed()) {
            return;
        }
        userIdSubject.post(userIds);
    }


    public List<ContactEntity> getSortedFriends() {
        // Sorts a copy of userCache's values; the map itself has no order, and sorting the copy
        // leaves it unchanged.
        List<ContactEntity> friendEntries = new ArrayList<>(userCache.values());
        Collections.sort(friendEntries, new Comparator() {
            @Override
            public int compare(Object obj1, Object obj2) {
                ContactEntity item1 = (ContactEntity) obj1;
                ContactEntity item2 = (ContactEntity) obj2;
                return compareContacts(item1, item2);
            }

            public int compareContacts(ContactEntity item1, ContactEntity item2) {
                // Pinyin starting with # sorts after all others: comparing #abc with li returns 1,
                // so li comes first. Two entries on the same side compare by pinyin, ignoring
                // case.
                boolean hash1 = item1.getPinyinElement().pinyin != null && item1.getPinyinElement().pinyin.startsWith("#");
                boolean hash2 = item2.getPinyinElement().pinyin != null && item2.getPinyinElement().pinyin.startsWith("#");
                if (hash2 && !hash1) {
                    return -1;
                } else if (hash1 && !hash2) {
                    return 1;
                } else {
                    // Null pinyin is computed here before compareToIgnoreCase, which would
                    // otherwise throw on it.
                    if (item1.getPinyinElement().pinyin == null) {
                        PinyinHelper.setPinyin(UserNameUtils.getRemarkAndRealName(item1), item1.getPinyinElement());
                    }

                    if (item2.getPinyinElement().pinyin == null) {
                        PinyinHelper.setPinyin(UserNameUtils.getRemarkAndRealName(item2), item2.getPinyinElement());
                    }
                    return item1.getPinyinElement().pinyin.compareToIgnoreCase(item2.getPinyinElement().pinyin);
                }
            }
        });
        return friendEntries;
    }

    /**
     * 添加好友
     */
    public void addFriend(long peerId, String verifyString) {
        // Sends the add request from the signed-in peer. A reply is parsed as
        // ChatProto2.ChatMessage for onAddFriendResponse, while a parse failure or an error
        // callback posts ADD_NEW_FRIEND_FAILURE.
        long uid = IMLoginManager.getInstance().getPeerId();
        ModifyProfileRequest request = new ModifyProfileRequest(uid, peerId, verifyString) {
            @Override
            public int parseResponse(byte[] bytes, Bundle requestArgs, Handler handler) {
                try {
                    ChatProto2.ChatMessage friendConfirmMessage = ChatProto2.ChatMessage.parseFrom(bytes);
                    onAddFriendResponse(friendConfirmMessage);
                } catch (IOException e) {
                    FriendEvent friendEvent = new FriendEvent();
                    friendEvent.action = FriendEvent.FriendAction.ADD_NEW_FRIEND_FAILURE;
                    postFriendEvent(friendEvent);
                }
                // The superclass parse still runs after either outcome of the handling above.
                return super.parseResponse(bytes, requestArgs, handler);
            }

            @Override
            public void onError(int errorCode, int waitTimeout, Bundle resultArgs) {
                super.onError(errorCode, waitTimeout, resultArgs);
                FriendEvent evt = new FriendEvent();
                evt.action = FriendEvent.FriendAction.ADD_NEW_FRIEND_FAILURE;
                postFriendEvent(evt);
            }
        };
        IMProxy.sendTask(request);
    }

    /**
     * 主动发起加好友的response
     */
    public void onAddFriendResponse(ChatProto2.ChatMessage chatMessage) {
        // type carries the result: 0 sets ADD_NEW_FRIEND_SUCCESS and 1 sets
        // ADD_NEW_FRIEND_FAILURE; for other values no action is set, but the event is still posted
        // with the pair.
        int status = chatMessage.type;
        long myPeerId = chatMessage.ownerId;
        long peerId = chatMessage.targetId;

        FriendEvent evt = new FriendEvent();
        if (status == 0) {
            evt.action = FriendEvent.FriendAction.ADD_NEW_FRIEND_SUCCESS;
            // The record from ownerId to targetId is marked status 3 and read, with the reply's
            // content as verification text, and re-added through addNewFriendMessage.
            FriendRequestInfo friendRequestInfo = FriendMsgManager.getInstance().findMessage(myPeerId, peerId);
            if (friendRequestInfo != null) {
                friendRequestInfo.setVarifyText(chatMessage.content);
                friendRequestInfo.setStatus(3);
                friendRequestInfo.setIsRead(1);
                FriendMsgManager.getInstance().addNewFriendMessage(friendRequestInfo);
            }
            // This checks the user info for peerId as taken from the reply and queues a fetch if
            // it is missing or unsynced.
            ContactEntity friendInfo = getUser(peerId);
            if (friendInfo == null || friendInfo.getIsSync() == 0) {
                List<Long> userIds = new ArrayList<>();
                userIds.add(peerId);
                requestUserIds(userIds);
            }
        } else if (status == 1) {
            evt.action = FriendEvent.FriendAction.ADD_NEW_FRIEND_FAILURE;
        }
        // data carries (ownerId, targetId) so listeners can match the reply to the peer they asked
        // for.
        evt.data = new Pair<>(myPeerId, peerId);
        postFriendEvent(evt);
    }

    /**
     * 确认加好友的请求
     */
    public void confirmFriend(long fromPeerId, int status) {

        // Names come from the memory caches only; when the signed-in user is not cached, the name
        // from the login info is used. status is passed to the request unchanged.
        long myPeerId = IMLoginManager.getInstance().getPeerId();

        String peerName = UserNameUtils.getDisplayNameOrRealName(findCachedUser(fromPeerId), false);
        String myName = UserNameUtils.getDisplayNameOrRealName(findCachedUser(myPeerId), false);
        if (TextUtils.isEmpty(myName) && IMLoginManager.getInstance() != null && IMLoginManager.getInstance().getLoginInfo() != null) {
            myName = IMLoginManager.getInstance().getLoginInfo().getName();
        }

        ChatMessageRequest request = new ChatMessageRequest(fromPeerId, myPeerId, peerName, myName, status) {
            @Override
            public int parseResponse(byte[] bytes, Bundle requestArgs, Handler handler) {
                try {
                    // The reply is parsed as ChatProto2.GroupInfo and routed through the singleton
                    // to onConfirmFriendResponse.
                    ChatProto2.GroupInfo friendConfirmMessage = ChatProto2.GroupInfo.parseFrom(bytes);
                    IMContactManager.getInstance().onConfirmFriendResponse(friendConfirmMessage);
                } catch (IOException e) {
                    FriendEvent evt = new FriendEvent();
                    evt.action = FriendEvent.FriendAction.CONFIRM_NEW_FRIEND_FAILURE;
                    postFriendEvent(evt);
                }
                return super.parseResponse(bytes, requestArgs, handler);
            }

            @Override
            public void onError(int errorCode, int waitTimeout, Bundle resultArgs) {
                super.onError(errorCode, waitTimeout, resultArgs);
                // Every error code, whatever its value, posts CONFIRM_NEW_FRIEND_FAILURE.
                switch (errorCode) {
                    default:
                        FriendEvent evt = new FriendEvent();
                        evt.action = FriendEvent.FriendAction.CONFIRM_NEW_FRIEND_FAILURE;
                        postFriendEvent(evt);
                        break;
                }
            }
        };
        IMProxy.sendTask(request);
    }

    /**
     * 同意加好友请求的response
     */
    public void onConfirmFriendResponse(ChatProto2.GroupInfo userInfo) {
        // code 0 is success and any other value failure. On success the request record keyed
        // (ownerId, targetId) is set to status 1 and read and passed to addConfirmFriendMessage;
        // data carries the same pair.
        int status = userInfo.code;
        long time = userInfo.ownerId;
        long myPeerId = userInfo.targetId;
        FriendEvent evt = new FriendEvent();
        if (status == 0) {
            evt.action = FriendEvent.FriendAction.CONFIRM_NEW_FRIEND_SUCCESS;
            FriendRequestInfo friendRequestInfo = FriendMsgManager.getInstance().findMessage(time, myPeerId);
            if (friendRequestInfo != null) {
                friendRequestInfo.setStatus(1);
                friendRequestInfo.setIsRead(1);
                FriendMsgManager.getInstance().addConfirmFriendMessage(friendRequestInfo);
            }
        } else {
            evt.action = FriendEvent.FriendAction.CONFIRM_NEW_FRIEND_FAILURE;
        }
        evt.data = new Pair<>(time, myPeerId);
        postFriendEvent(evt);
    }

    /**
     * Sends a remark change; the reply is parsed as ChatProto2.SyncMessage for onRemarkResponse.
     * Error code 0 posts REMARK_TIMEOUT, 1 posts REMARK_FAILURE, and any other code posts nothing.
     */
    public void setRemark(long groupId, long fromPeerId, String noteName) {
        SetNoticeRequest request = new SetNoticeRequest(groupId, fromPeerId, noteName) {
            @Override
            public int parseResponse(byte[] bytes, Bundle requestArgs, Handler handler) {
                try {
                    ChatProto2.SyncMessage syncMessage = ChatProto2.SyncMessage.parseFrom(bytes);
                    onRemarkResponse(syncMessage);
                } catch (IOException e) {
                    FriendEvent evt = new FriendEvent();
                    evt.action = FriendEvent.FriendAction.REMARK_FAILURE;
                    postFriendEvent(evt);
                }
                return super.parseResponse(bytes, requestArgs, handler);
            }

            @Override
            public void onError(int errorCode, int waitTimeout, Bundle resultArgs) {
                super.onError(errorCode, waitTimeout, resultArgs);
                switch (errorCode) {
                    case 0:
                        FriendEvent evt = new FriendEvent();
                        evt.action = FriendEvent.FriendAction.REMARK_TIMEOUT;
                        postFriendEvent(evt);
                        break;
                    case 1:
                        FriendEvent failureEvent = new FriendEvent();
                        failureEvent.action = FriendEvent.FriendAction.REMARK_FAILURE;
                        postFriendEvent(failureEvent);
                        break;
                    default:
                        break;
                }
            }
        };
        IMProxy.sendTask(request);
    }

    /**
     * type 0 applies targetId and content as the peer and its new remark. FRIEND_INFO_UPDATE with
     * a one-id list is posted before REMARK_SUCCESS, whose data is the bare peer id, not a list.
     */
    private void onRemarkResponse(ChatProto2.SyncMessage message) {
        int code = message.type;
        FriendEvent evt = new FriendEvent();
        if (code == 0) {
            Long peerId = message.targetId;
            String remarkName = message.content;
            // getUser answers only from memory right away; a miss returns null, the save is
            // skipped, and a background load starts instead.
            ContactEntity userEntity = getUser(peerId);
            if (userEntity != null) {
                userEntity.setRemark(remarkName);
                dbManager.saveFriend(userEntity);
            }
            // The userCache entry also gets fresh pinyin so getSortedFriends orders the contact by
            // its new remark.
            if (userCache.containsKey(peerId)) {
                ContactEntity userItemEntity = userCache.get(peerId);
                userItemEntity.setRemark(remarkName);
                PinyinHelper.setPinyin(UserNameUtils.getRemarkAndRealName(userItemEntity), userItemEntity.getPinyinElement());
            }
            evt.data = peerId;
            evt.action = FriendEvent.FriendAction.REMARK_SUCCESS;

            FriendEvent updateEvent = new FriendEvent();
            List<Long> longs = new ArrayList<>();
            longs.add(peerId);
            updateEvent.data = longs;
            updateEvent.action = FriendEvent.FriendAction.FRIEND_INFO_UPDATE;
            postFriendEvent(updateEvent);
        } else {
            evt.action = FriendEvent.FriendAction.REMARK_FAILURE;
        }
        postFriendEvent(evt);
    }


    /**
     * Warms the caches for a list of ids on the single-thread scheduler. Ids already in memory are
     * skipped, stored rows are cached by status, synced rows are reported with FRIEND_INFO_UPDATE,
     * and unsynced or missing non-zero ids go to the server fetcher.
     */
    public void loadUsers(List<Long> peerIds) {
        if (peerIds == null || peerIds.isEmpty()) {
            return;
        }

        ValueDisposableObserver observer = new ValueDisposableObserver<List<Long>, Object>(peerIds) {

            @Override
            public void onNext(Object o) {
                handleLoaded((List<Long>) o);

            }

            public void handleLoaded(List<Long> loaded) {
                if (isDisposed()) {
                    return;
                }
                FriendEvent event = new FriendEvent();
                event.action = FriendEvent.FriendAction.FRIEND_INFO_UPDATE;
                event.data = loaded;
                postFriendEvent(event);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        ValueObserver<List<Long>, List<Long>> observer2 = new ValueObserver<List<Long>, List<Long>>(peerIds) {
            @Override
            public void subscribe(ObservableEmitter<List<Long>> observableEmitter) throws Exception {
                List<Long> noUpdateFriendIds = new ArrayList<>();
                List<Long> updateFriendIds = new ArrayList<>();
                for (Long peerId : value) {
                    // Cached ids are neither reported nor fetched, so a list of only cached ids
                    // completes with no event.
                    if (userCache.containsKey(peerId) || lruCache.get(peerId) != null) {
                        continue;
                    }
                    ContactEntity item = dbManager.getFriendByPeerId(peerId);
                    if (item != null) {
                        PinyinHelper.setPinyin(UserNameUtils.getRemarkAndRealName(item), item.getPinyinElement());
                        // Status decides the cache: 0 goes to userCache, anything else to
                        // lruCache.
                        if (item.getStatus() == 0) {
                            userCache.put(item.getPeerId(), item);
                        } else {
                            lruCache.put(item.getPeerId(), item);
                        }
                        if (item.getIsSync() == 0) {
                            noUpdateFriendIds.add(item.getPeerId());
                        } else {
                            updateFriendIds.add(item.getPeerId());
                        }
                    } else if (peerId != 0) {
                        noUpdateFriendIds.add(peerId);
                    }
                }

                if (!noUpdateFriendIds.isEmpty()) {
                    // The fetch needs the WEB_URL config and a login token; both stores are
                    // initialised on demand. If either value is empty the method returns without
                    // emitting or completing, so synced ids found in this call also get no event.
                    if (!SystemConfig.getInstance().isInitialized()) {
                        SystemConfig.getInstance().init(context);
                    }
                    if (TextUtils.isEmpty(SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL))) {
                        return;
                    }
                    if (!LoginPrefs.getInstance().isInitialized()) {
                        LoginPrefs.getInstance().init(context);
                    }
                    if (TextUtils.isEmpty(LoginPrefs.getInstance().getLoginInfo().getToken())) {
                        return;
                    }
                    // Ids are queued only while the chain is still live, so nothing is fetched
                    // after clearCache disposed it.
                    if (!observableEmitter.isDisposed()) {
                        requestUserIds(noUpdateFriendIds);
                    }
                }

                if (!updateFriendIds.isEmpty()) {
                    observableEmitter.onNext(updateFriendIds);
                } else {
                    observableEmitter.onComplete();
                }
            }
        };
        ensureSubscriptions();
        disposables.add(Observable.create(observer2)
                .subscribeOn(Schedulers.single())
                .observeOn(Schedulers.io())
                .subscribeWith(observer));
    }

    /**
     * 优先从缓存拿数据，如果缓存没有拿到就直接从db中拿
     */
    public ContactEntity getCachedOrDbUser(long peerId) {
        // Unlike getUser, this reads the database on the calling thread and puts any row it finds
        // into lruCache, whatever its status; it never contacts the server.
        ContactEntity contactEntity;
        if (userCache.containsKey(peerId)) {
            contactEntity = userCache.get(peerId);
        } else if (lruCache.get(peerId) != null) {
            contactEntity = lruCache.get(peerId);
        } else {
            contactEntity = dbManager.getFriendByPeerId(peerId);
            if (contactEntity == null) {
                return null;
            }
            lruCache.put(contactEntity.getPeerId(), contactEntity);
        }
        return contactEntity;
    }


    /**
     * Fetches one user's detail in a single blocking attempt, writes it as JSON to user/user_<id>
     * under the app cache dir, and merges it into the stored contact, saving through updateFriend
     * only for a new contact or a changed compared field. Returns null for a non-positive id or an
     * unsuccessful HTTP reply; exceptions are printed and swallowed, and one thrown after parsing
     * still returns the parsed response.
     */
    public UserDetailResponse syncUserDetail(long userId) {
        if (userId <= 0) {
            Debugger.e("IMContactManager", "'syncUserDetail userId is 0");
            return null;
        }
        UserDetailResponse response = null;
        Map<String, Object> params = new HashMap<>();
        params.put("ticket", IMLoginManager.getInstance().getToken());
        params.put("_s", "user");
        params.put("_m", "get_userDetailInfo");
        params.put("type", "w");
        params.put("device", "android");
        // vercode here comes from getVersion2, not appVersion as in the batch lookup.
        params.put("vercode", IMLoginManager.getInstance().getVersion2());
        Map<String, Object> userInfoParams = new HashMap<>();
        userInfoParams.put("userId", userId);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("data", JsonParser.toJson(userInfoParams));

        try {
            FormBody formBody = builder.build();
            Call<ResponseBody> call = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class)
                    .postBody("https://api.school.example/api/w/invoke.htm", params, formBody);
            Response<ResponseBody> httpResponse = call.execute();
            if (httpResponse != null && httpResponse.isSuccessful()) {
                String responseMsg = new String(httpResponse.body().bytes(), Charset.defaultCharset());
                response = JsonParser.parseResult(responseMsg, UserDetailResponse.class);
                if (response != null && response.isSuccess) {
                    UserDetail userDetail = response.userDetail;
                    File root = new File(LeTalkApplication.getInstance().getCacheDir() + File.separator + "user");
                    if (!root.exists()) {
                        root.mkdir();
                    }
                    // The file is named after the id in the reply, not the requested id.
                    File cacheFile = new File(root, "user" + "_" + userDetail.userId);
                    if (!cacheFile.exists()) {
                        cacheFile.createNewFile();
                    }
                    // Opening the sink truncates the file, so each call replaces the previous
                    // detail; close runs in finally even if the write fails.
                    BufferedSink bufferedSink = Okio.buffer(Okio.sink(cacheFile));
                    try {
                        bufferedSink.writeUtf8(JsonParser.toJson(userDetail));
                        bufferedSink.flush();
                    } finally {
                        bufferedSink.close();
                    }

                    ContactEntity userEntry = DatabaseManager.getInstance().getFriendByPeerId(userDetail.userId);
                    boolean needSave = false;
                    if (userEntry == null) {
                        userEntry = new ContactEntity();
                        needSave = true;
                    }
                    userEntry.setPeerId(userDetail.userId);


                    // Contacts outside userCache get status -1; friends keep their stored status.
                    if (!IMContactManager.getInstance().getUserMap().containsKey(userDetail.userId)) {
                        needSave = needSave || !ObjectsCompat.equals(userEntry.getStatus(), -1);
                        userEntry.setStatus(-1);
                    }

                    // needSave is chained with ||, so once it is true the later comparisons are
                    // skipped, but every setter still runs.
                    needSave = needSave || !ObjectsCompat.equals(userEntry.getAvatar(), userDetail.photoUrl);
                    userEntry.setAvatar(userDetail.photoUrl);

                    userEntry.setMainName(userDetail.nick);

                    needSave = needSave || !ObjectsCompat.equals(userEntry.getRealName(), userDetail.userName);
                    userEntry.setRealName(userDetail.userName);

                    needSave = needSave || !ObjectsCompat.equals(userEntry.getLeId(), userDetail.loginName);
                    userEntry.setLeId(userDetail.loginName);

                    needSave = needSave || !ObjectsCompat.equals(userEntry.getSex(), userDetail.sex);
                    userEntry.setSex(userDetail.sex);

                    needSave = needSave || !ObjectsCompat.equals(userEntry.getLocalPath(), cacheFile.getAbsoluteFile());
                    userEntry.setLocalPath(cacheFile.getAbsolutePath());
                    if (needSave) {
                        // updateFriend saves on an io thread and refreshes only caches that
                        // already hold the contact.
                        updateFriend(userEntry);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * Shows dialog id 1 on the given context, cast to Activity, and sends the delete request; the
     * dialog is dismissed on a reply, and on an error while the activity is not finishing. A
     * parsed reply goes to onDeleteFriendResponse, while parse and transport failures only show a
     * toast.
     */
    public void deleteFriend(final Context context, long peerId) {

        if (context != null) {
            ((Activity) context).showDialog(1);
        }

        long myPeerId = IMLoginManager.getInstance().getPeerId();
        GroupInfoRequest request = new GroupInfoRequest(myPeerId, peerId) {
            @Override
            public int parseResponse(byte[] bytes, Bundle requestArgs, Handler handler) {
                if (context != null) {
                    ((Activity) context).dismissDialog(1);
                }
                try {
                    ChatProto2.FileChunk reply = ChatProto2.FileChunk.parseFrom(bytes);
                    IMContactManager.getInstance().onDeleteFriendResponse(reply);
                } catch (IOException e) {
                    if (context != null) {
                        Activity activity = (Activity) context;
                        // Toasts are skipped once the activity is finishing.
                        if (!activity.isFinishing()) {
                            Toast toast = ToastUtils.makeText(activity, activity.getString(R.string.friend_delete_failed), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                }
                return super.parseResponse(bytes, requestArgs, handler);
            }

            @Override
            public void onError(int errorCode, int waitTimeout, Bundle resultArgs) {
                super.onError(errorCode, waitTimeout, resultArgs);
                if (context != null) {
                    Activity activity = (Activity) context;
                    if (!activity.isFinishing()) {
                        activity.dismissDialog(1);
                        Toast toast = ToastUtils.makeText(activity, activity.getString(R.string.friend_delete_failed), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }
        };
        IMProxy.sendTask(request);
    }

    public void onDeleteFriendResponse(ChatProto2.FileChunk userInfo) {

        // type 0 is success: the pair is marked deleted in the database and both ids leave
        // userCache. FRIEND_INFO_UPDATE is posted without data before DEL_FRIEND_SUCCESS; other
        // values post DEL_FRIEND_FAILURE.
        int status = userInfo.type;
        FriendEvent evt = new FriendEvent();
        if (status == 0) {
            long myPeerId = userInfo.ownerId;
            long delUserId = userInfo.targetId;
            Pair<Long, Long> result = new Pair<>(myPeerId, delUserId);
            evt.action = FriendEvent.FriendAction.DEL_FRIEND_SUCCESS;
            dbManager.markFriendDeleted(myPeerId, delUserId);
            userCache.remove(myPeerId);
            userCache.remove(delUserId);

            FriendEvent updateEvent = new FriendEvent();
            updateEvent.action = FriendEvent.FriendAction.FRIEND_INFO_UPDATE;
            postFriendEvent(updateEvent);
        } else {
            evt.action = FriendEvent.FriendAction.DEL_FRIEND_FAILURE;
        }
        postFriendEvent(evt);
    }


    /**
     * Returns the live map, not a copy; writes through it change what every lookup here sees.
     */
    public Map<Long, ContactEntity> getUserMap() {
        return userCache;
    }

    /**
     * Adding here can evict the least recently used entry once 200 are held.
     */
    public void putLruUser(Long peerId, ContactEntity item) {
        lruCache.put(peerId, item);
    }

    public boolean isFriendInfoReady() {
        return friendInfoReady;
    }

    /**
     * Handles a deletion push between ownerId and targetId; pushes that involve neither as the
     * signed-in peer are ignored. Contacts found in memory get status -1 and an empty remark and
     * are saved, then both ids leave userCache and one FRIEND_INFO_UPDATE names them.
     */
    public void onFriendDeleted(ChatProto2.Heartbeat message) {

        long userId = message.ownerId;
        long receiverId = message.targetId;
        if (userId != IMLoginManager.getInstance().getPeerId() && receiverId != IMLoginManager.getInstance().getPeerId()) {
            return;
        }
        // getUser answers from memory; an uncached id yields null, so its stored row is not
        // changed by this push, and a background load starts for it.
        ContactEntity sentEntity = getUser(userId);
        List<ContactEntity> friendEntries = new ArrayList<>();
        if (sentEntity != null) {
            sentEntity.setStatus(-1);
            sentEntity.setRemark("");
            friendEntries.add(sentEntity);
        }
        ContactEntity receivedEntity = getUser(receiverId);
        if (receivedEntity != null) {
            receivedEntity.setStatus(-1);
            receivedEntity.setRemark("");
            friendEntries.add(receivedEntity);
        }
        dbManager.saveFriends(friendEntries);

        userCache.remove(userId);
        userCache.remove(receiverId);
        FriendEvent friendEvent = new FriendEvent();
        List<Long> data = new ArrayList<>();
        data.add(userId);
        data.add(receiverId);
        friendEvent.data = data;
        friendEvent.action = FriendEvent.FriendAction.FRIEND_INFO_UPDATE;
        postFriendEvent(friendEvent);
    }

    /**
     * 处理收到的好友申请
     */
    public synchronized void onFriendRequestPush(ChatProto2.AuthToken authToken) {

        // The method is synchronized on the manager, so request pushes are handled one at a time.
        long fromPeerId = authToken.ownerId;
        long toPeerId = authToken.targetId;

        //只处理接收自己的好友申请
        if (toPeerId != IMLoginManager.getInstance().getPeerId()) {
            return;
        }

        //获取好友申请的消息记录
        FriendRequestInfo friendRequestInfo = FriendMsgManager.getInstance().findMessage(fromPeerId, toPeerId);
        // An existing record from the same sender is reset to status 0 and unread with the new
        // token text, so a repeated request shows as new again.
        if (friendRequestInfo == null) {
            friendRequestInfo = new FriendRequestInfo(fromPeerId, toPeerId, authToken.token,
                    0, 0,
                    SystemConfig.getInstance().getCalendar().getTimeInMillis() / 1000);
        } else {
            friendRequestInfo.setVarifyText(authToken.token);
            friendRequestInfo.setStatus(0);
            friendRequestInfo.setIsRead(0);
        }
        FriendMsgManager.getInstance().addNewFriendMessage(friendRequestInfo);

        //判断是否加载过该人的用户信息
        ContactEntity friendEntry = getUser(fromPeerId);
        // A null from getUser (a cache miss) or isSync 0 queues the sender for a base-info fetch.
        if (friendEntry == null || friendEntry.getIsSync() == 0) {
            List<Long> userIds = new ArrayList<>();
            userIds.add(fromPeerId);
            requestUserIds(userIds);
        }
    }

    /**
     * Handles an acceptance push. When the owner is not the signed-in peer, the request record
     * between the two is updated or created with status 1 and read, and the owner's info is
     * fetched if missing or unsynced. In every case a local message is built from the push and
     * dispatched, then the friend list, session times and unread contacts are requested again.
     */
    public void onFriendAcceptedPush(ChatProto2.UserInfo userItem) {

        long toPeerId = userItem.ownerId;
        long fromPeerId = userItem.targetId;
        int status = userItem.status;

        //判断此人是否是自己发送的
        if (toPeerId != IMLoginManager.getInstance().getPeerId()) {
            // The record is searched from owner to target first, then from target to owner; the
            // second direction is the one updated when the first is absent.
            FriendRequestInfo friendRequestInfo = FriendMsgManager.getInstance().findMessage(toPeerId, fromPeerId);

            if (friendRequestInfo == null) {
                friendRequestInfo = FriendMsgManager.getInstance().findMessage(fromPeerId, toPeerId);
                if (friendRequestInfo != null) {
                    friendRequestInfo.setStatus(1);
                    friendRequestInfo.setIsRead(1);
                    FriendMsgManager.getInstance().addConfirmFriendMessage(friendRequestInfo);
                }else{
                    // With no record either way, one is created whose text is the i_am string
                    // followed by the owner's display name, or empty when the owner is still
                    // unknown.
                    String text = "";
                    ContactEntity item = dbManager.getFriendByPeerId(toPeerId);
                    if (item == null) {
                        List<Long> userIds = new ArrayList<>();
                        userIds.add(toPeerId);
                        requestUserIds(userIds);
                        // The fetch runs in the background, so this re-read right after queuing it
                        // may still find nothing.
                        item = dbManager.getFriendByPeerId(toPeerId);
                    }
                    if (item != null) {
                        text = context.getText(R.string.i_am) + UserNameUtils.getDisplayName(item);
                    }
                    FriendRequestInfo newFriendItem = new FriendRequestInfo(toPeerId, fromPeerId, text,
                            1, 1,
                            SystemConfig.getInstance().getCalendar().getTimeInMillis() / 1000);
                    FriendMsgManager.getInstance().addConfirmFriendMessage(newFriendItem);
                }
            } else {
                ContactEntity item = dbManager.getFriendByPeerId(toPeerId);
                if (item == null) {
                    List<Long> userIds = new ArrayList<>();
                    userIds.add(toPeerId);
                    requestUserIds(userIds);
                }
                friendRequestInfo.setStatus(1);
                friendRequestInfo.setIsRead(1);
                FriendMsgManager.getInstance().addConfirmFriendMessage(friendRequestInfo);
            }
            // Re-checked after the record handling, so the owner is queued when the row is missing
            // or unsynced even if a fetch was already queued above.
            ContactEntity item = dbManager.getFriendByPeerId(toPeerId);
            if (item == null || item.getIsSync() == 0) {
                List<Long> userIds = new ArrayList<>();
                userIds.add(toPeerId);
                requestUserIds(userIds);
            }
        }
        // 构造一条本地消息并分发到会话
        int type = 96;
        // Seconds from SystemConfig's calendar, truncated to int.
        int currentSeconds = (int) (SystemConfig.getInstance().getCalendar().getTimeInMillis() / 1000);
        ProtoMessages.Device deviceInfo = new ProtoMessages.Device();

        // The Device record carries the two peer ids, the push status, the fixed type and the
        // current seconds, and is converted by onFriendMessage.
        deviceInfo.timestamp = toPeerId;
        deviceInfo.platform = status;
        deviceInfo.category = type;
        deviceInfo.version = currentSeconds;

        deviceInfo.sessionId = fromPeerId;
        try {
            // The token holds the push text as UTF-8 bytes.
            deviceInfo.token = userItem.text.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The message is dispatched before the resync requests below are sent.
        onFriendMessage(deviceInfo);
        syncFriendList();
        IMSessionManager.getInstance().syncLatestUpdateTime();
        UnreadMsgManager.getInstance().requestUnreadContactList();
    }


    /**
     * Converts the device record to a ChatMessage, builds its session key from whether the
     * signed-in peer sent it, sets status 3, and stops if a message with the same id already
     * exists in that session.
     */
    private void onFriendMessage(ProtoMessages.Device device) {
        ChatMessage msg = MessageConverter.toChatMessage(device);
        final boolean isSend = msg.isSend(IMLoginManager.getInstance().getPeerId());
        msg.buildSessionKey(isSend);
        msg.setStatus(3);
        if (dbManager.getMessageByMsgId(msg.getMsgId(), msg.getSessionKey()) != null) {
            // 重复收到消息
            return;
        }
        dispatchChatMessage(msg);
    }

    /**
     * Saves the message on an io thread, then, if the same user is still signed in, updates the
     * session from it and hands it to IMMessageManager; nothing happens for a null message or
     * while signed out.
     */
    private void dispatchChatMessage(final ChatMessage chatMsg) {
        if (chatMsg == null||!IMLoginManager.getInstance().isLoggedIn()) {
            return;
        }

        ValueDisposableObserver observer = new ValueDisposableObserver<Pair<Long, ChatMessage>, Object>(new Pair<>(IMLoginManager.getInstance().getPeerId(), chatMsg)) {
            @Override
            public void onNext(Object o) {
                handlePair((Pair<Long, ChatMessage>) o);
            }

            public void handlePair(Pair<Long, ChatMessage> pair) {
                if (value == null || value.second == null) {
                    return;
                }
                if (isDisposed()) {
                    return;
                }
                if (!IMLoginManager.getInstance().isLoggedIn()) {
                    return;
                }
                if (IMLoginManager.getInstance().getPeerId() != value.first) {
                    return;
                }
                ChatMessage chatMessage = value.second;
                // The session is updated before the message is dispatched, so listeners of the
                // message see the updated session.
                IMSessionManager.getInstance().updateSessionByMessage(chatMessage);
                IMMessageManager.getInstance().dispatchSessionMessage(chatMessage);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };

        ValueObserver<Pair<Long, ChatMessage>, Pair<Long, ChatMessage>> valueObserver = new ValueObserver<Pair<Long, ChatMessage>, Pair<Long, ChatMessage>>(new Pair<>(IMLoginManager.getInstance().getPeerId(), chatMsg)) {
            @Override
            public void subscribe(ObservableEmitter<Pair<Long, ChatMessage>> observableEmitter) throws Exception {
                if (!IMLoginManager.getInstance().isLoggedIn()) {
                    observableEmitter.onComplete();
                    return;
                }
                if (IMLoginManager.getInstance().getPeerId() != value.first) {
                    observableEmitter.onComplete();
                    return;
                }
                if (!DatabaseManager.getInstance().isInitialized()) {
                    DatabaseManager.getInstance().init(context, IMLoginManager.getInstance().getPeerId());

                }
                ChatMessage entity = value.second;
                if (entity != null) {
                    // The save happens before onNext, so the session update and dispatch follow
                    // the database write.
                    DatabaseManager.getInstance().saveMessage(entity);
                    observableEmitter.onNext(value);
                } else {
                    observableEmitter.onComplete();
                }
            }
        };
        ensureSubscriptions();
        disposables.add(Observable.create(valueObserver)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribeWith(observer));
    }

}
