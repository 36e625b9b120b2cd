package com.fenvilin.letalk.imservice.manager;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonSyntaxException;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.DatabaseManager;
import com.fenvilin.letalk.datebase.cache.UserSettings;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.DraftEntity;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.datebase.entity.SessionEntity;
import com.fenvilin.letalk.datebase.entity.SessionEntity2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.affiche.AfficheSummary;
import com.fenvilin.letalk.http.entity.contact.InviteMember;
import com.fenvilin.letalk.http.entity.message.AtMessageContent;
import com.fenvilin.letalk.http.entity.message.AtMessageMember;
import com.fenvilin.letalk.http.entity.message.GroupInvite;
import com.fenvilin.letalk.http.entity.message.LastBusiness;
import com.fenvilin.letalk.http.entity.message.LastMessage;
import com.fenvilin.letalk.http.entity.share.CardShare;
import com.fenvilin.letalk.http.entity.share.CourseShare;
import com.fenvilin.letalk.http.entity.share.GoodsShare;
import com.fenvilin.letalk.http.entity.share.OtherShare;
import com.fenvilin.letalk.http.entity.share.Share;
import com.fenvilin.letalk.imservice.entity.AtMessage;
import com.fenvilin.letalk.imservice.entity.ChatListItem;
import com.fenvilin.letalk.imservice.entity.GroupMemberInfo;
import com.fenvilin.letalk.imservice.entity.TextMessage3;
import com.fenvilin.letalk.imservice.event.ReceiveMessageEvent;
import com.fenvilin.letalk.imservice.event.RecentSessionEvent;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.protobuf.ChatProto;
import com.fenvilin.letalk.protobuf.ChatProto2;
import com.fenvilin.letalk.protobuf.ChatProtos;
import com.fenvilin.letalk.protobuf.helper.MessageConverter;
import com.fenvilin.letalk.protobuf.helper.PbSessionTypes;
import com.fenvilin.letalk.protobuf.helper.SessionKeyBuilder;
import com.fenvilin.letalk.request.message.HeartbeatRequest;
import com.fenvilin.letalk.request.message.SyncRequest;
import com.fenvilin.letalk.request.service2.MarkReadRequest;
import com.fenvilin.letalk.request.service2.UnreadCountRequest;
import com.fenvilin.letalk.rx.ValueDisposableObserver;
import com.fenvilin.letalk.rx.ValueObserver;
import com.fenvilin.letalk.utils.RoleUtils;
import com.fenvilin.letalk.utils.UserNameUtils;

import de.greenrobot.event.EventBus;


import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * @Description: 处理最近会话的列表
 */
public class IMSessionManager extends BaseManager {
    private volatile static IMSessionManager instance;

    private DatabaseManager dbHelper = DatabaseManager.getInstance();
    private IMLoginManager accountManager = IMLoginManager.getInstance();

    private Map<String, SessionEntity2> sessionMap = new ConcurrentHashMap<>();

    private Map<String, DraftEntity> draftMap = new ConcurrentHashMap<>();

    // 需要本地删除的会话
    private List<SessionEntity2> groupDeleteSessions = new ArrayList<>();

    private CompositeDisposable disposables;

    // 被屏蔽的会话key
    private Set<String> shieldSet = new HashSet<>();

    private boolean recentListReady = false;

    private IMContactManager sessionDbManager = IMContactManager.getInstance();

    private IMSessionManager() {

    }

    public static IMSessionManager getInstance() {
        if (instance == null) {
            synchronized (IMSessionManager.class) {
                if (instance == null) {
                    instance = new IMSessionManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onInit() {

    }

    public void clear() {
        recentListReady = false;
        sessionMap.clear();
        draftMap.clear();
        shieldSet.clear();
        groupDeleteSessions.clear();
        if (disposables != null && !disposables.isDisposed()) {
            disposables.clear();
            disposables = null;
        }
    }

    private void ensureDisposables() {
        if (disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
    }

    public void refresh() {
        loadRecentSessions();
        syncLatestUpdateTime();
    }

    public void loadRecentSessions() {
        ensureDisposables();
        ValueDisposableObserver<Long, Object> mSessionObserver = new ValueDisposableObserver<Long, Object>(accountManager.getPeerId()) {
            @Override
            public void onNext(Object value) {
                handleRecentSession((Long) value);
            }

            public void handleRecentSession(Long loadedPeerId) {
                if (value == null) {
                    return;
                }
                long userId = (Long) value;
                if (userId > 0 && !isDisposed()) {
                    IMLoginManager loginManager = IMLoginManager.getInstance();
                    if (loginManager.isLoggedIn() && loginManager.getPeerId() == userId) {
                        if (sessionMap.size() > 0) {
                            dispatchEvent(new RecentSessionEvent(RecentSessionEvent.Type2.RECENT_SESSION_LIST_SUCCESS));
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };

        ValueObserver<Long, Long> mLoadLocalSession = new ValueObserver<Long, Long>(accountManager.getPeerId()) {
            @Override
            public void subscribe(ObservableEmitter<Long> e) {
                if (IMLoginManager.getInstance().isLoggedIn() && IMLoginManager.getInstance().getPeerId() == value) {
                    if (!DatabaseManager.getInstance().isInitialized()) {
                        DatabaseManager.getInstance().init(context, IMLoginManager.getInstance().getPeerId());
                    }
                    // 加载本地数据库里面的消息列表
                    loadLocalData();
                    e.onNext(value);
                    e.onComplete();
                } else {
                    e.onComplete();
                }
            }
        };
        Observable<Long> loadSession = Observable.create(mLoadLocalSession);
        disposables.add(loadSession.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io()).subscribeWith(mSessionObserver));
    }


    public void syncLatestUpdateTime() {
        ensureDisposables();
        ValueDisposableObserver<Long, Object> mSessionObserver = new ValueDisposableObserver<Long, Object>(accountManager.getPeerId()) {
            @Override
            public void onNext(Object value) {
                handleLatestUpdateTime((Integer) value);
            }

            public void handleLatestUpdateTime(Integer integer) {
                if (value == null) {
                    return;
                }
                long userId = (Long) value;
                if (userId > 0 && !isDisposed()) {
                    IMLoginManager loginManager = IMLoginManager.getInstance();
                    if (loginManager.isLoggedIn() && loginManager.getPeerId() == userId) {
                        sendUnreadCount(integer);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };

        ValueObserver<Long, Integer> mLoadLocalSession = new ValueObserver<Long, Integer>(accountManager.getPeerId()) {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) {
                if (IMLoginManager.getInstance().isLoggedIn() && IMLoginManager.getInstance().getPeerId() == value) {
                    if (!DatabaseManager.getInstance().isInitialized()) {
                        DatabaseManager.getInstance().init(context, IMLoginManager.getInstance().getPeerId());
                    }
                    int createdTime = DatabaseManager.getInstance().getLatestSessionCreated() - 120;
                    if (createdTime < 0) {
                        createdTime = 1;
                    }
                    Debugger.d("IMSessionManager", "latestUpdateTime:" + createdTime);
                    e.onNext(createdTime);
                } else {
                    e.onComplete();
                }
            }
        };
        Observable<Integer> disposableObservable = Observable.create(mLoadLocalSession);
        disposables.add(disposableObservable
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io()).subscribeWith(mSessionObserver));

        requestShieldList();
    }

    private void loadLocalData() {
        if (!accountManager.isLoggedIn()) {
            return;
        }
        if (!dbHelper.isInitialized()) {
            dbHelper.init(context, accountManager.getPeerId());
        }
        List<SessionEntity2> sessionList = dbHelper.getSessionList();
        for (SessionEntity2 sessionEntity : sessionList) {
            sessionMap.put(sessionEntity.getSessionKey(), sessionEntity);
        }
        List<DraftEntity> drafts = dbHelper.getDrafts();
        for (DraftEntity draft : drafts) {
            draftMap.put(SessionKeyBuilder.buildSessionKey(draft.toId, draft.sessiontype), draft);
        }

        // 读取磁盘缓存的屏蔽的session id列表
        try {
            File shieldList = new File(context.getCacheDir(), "shield_" + accountManager.getPeerId());
            if (shieldList.exists() && shieldList.isFile()) {
                BufferedSource fileSource = Okio.buffer(Okio.source(shieldList));
                String json = fileSource.readUtf8();
                fileSource.close();
                if (!TextUtils.isEmpty(json)) {
                    Set<String> savedSet = JsonParser.parseSet(json, String.class);
                    shieldSet.clear();
                    shieldSet.addAll(savedSet);
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void dispatchEvent(RecentSessionEvent event) {
        switch (event.type) {
            case RECENT_SESSION_LIST_SUCCESS:
                recentListReady = true;
                break;
            default:
                break;
        }
        EventBus.getDefault().post(event);
    }

    private void sendUnreadCount(int latestUpdateTime) {
        long peerId = accountManager.getPeerId();
        IMProxy.sendTask(new UnreadCountRequest(peerId, latestUpdateTime));
    }

    /**
     * 删除本地标记为群已删除的会话
     */
    public void deleteLocalSessions() {
        List<SessionEntity2> delete = new ArrayList<>();
        delete.addAll(groupDeleteSessions);
        Debugger.d("IMSessionManager", "deleteLocalSession groupDeleteSessions size:" + groupDeleteSessions.size() + ";list:" + delete.size());
        if (delete.size() > 0) {
            for (SessionEntity2 entity : delete) {
                if (sessionMap.containsKey(entity.getSessionKey())) {
                    GroupManager.getInstance().deleteGroupData(entity.getPeerId(), accountManager.getPeerId());
                    sessionMap.remove(entity.getSessionKey());
                    Debugger.d("IMSessionManager", "deleteLocalSession sessionKey:" + entity.getSessionKey());
                }
            }
        }
    }

    /**
     * 处理服务端返回的会话列表
     */
    public void onSessionListReceived(ChatProto2.ConversationList conversationList) {
        ChatProto.SyncState[] items = conversationList.syncStates;
        List<SessionEntity2> needSaves = new ArrayList<>();
        for (ChatProto.SyncState proto : items) {
            SessionEntity2 entity = MessageConverter.toSessionEntity(context, proto);
            String sessionKey = entity.getSessionKey();
            if (entity.getLatestMsgData().contains(context.getResources().getString(R.string.group_delete)) && entity.getTalkId() == 888) {
                groupDeleteSessions.add(entity);
                GroupManager.getInstance().deleteGroupData(entity.getPeerId(), accountManager.getPeerId());
            } else if (proto.scope == 1) {
                dbHelper.deleteSession(sessionKey);
                sessionMap.remove(sessionKey);
            } else if (sessionMap.containsKey(sessionKey) || dbHelper.getSessionByTypeAndId(entity.getLatestMsgId(), entity.getSessionKey()) == null) {
                if (proto.count == 2) {
                    entity.setStatus(7);
                }

                switch (entity.getLatestMsgType()) {
                    case 22: {
                        String content = entity.getLatestMsgData();
                        IMLoginManager loginService = IMProxy.getInstance().getLoginService();
                        long userId = loginService == null ? 0 : loginService.getPeerId();
                        if (entity.getTalkId() == userId && !TextUtils.isEmpty(content) && content.contains("修改群名称为")) {
                            entity.setLatestMsgData("你" + content.substring(content.indexOf("修改群名称为")));
                        }

                        break;
                    }
                    default:
                        break;
                }

                sessionMap.put(sessionKey, entity);
                needSaves.add(entity);
            }
        }
        dbHelper.saveSessions(needSaves);
        if (!needSaves.isEmpty()) {
            dispatchEvent(new RecentSessionEvent(RecentSessionEvent.Type2.RECENT_SESSION_LIST_UPDATE));
            dispatchEvent(new RecentSessionEvent(RecentSessionEvent.Type2.FIRST_SESSION_UPDATE));
        }
        dispatchEvent(new RecentSessionEvent(RecentSessionEvent.Type2.RECENT_SESSION_LIST_SUCCESS));
    }

    public void onSessionDeleted(ChatListItem item) {
        long peerId = accountManager.getPeerId();
        String sessionKey = item.getSessionKey();
        if (sessionMap.containsKey(sessionKey)) {
            SessionEntity2 sessionEntity = sessionMap.get(sessionKey);
            sessionEntity.setStatus(-1);
            UnreadMsgManager.getInstance().removeSession(sessionKey);
            sessionMap.remove(sessionKey);
            dbHelper.saveSession(sessionEntity);

            // 会话删除了，顶置信息也一并删除
            UserSettings.getInstance().init(context);
            UserSettings.getInstance().switchUser(accountManager.getPeerId());
            UserSettings.getInstance().setSessionTop(sessionKey, false);
            dispatchEvent(new RecentSessionEvent(RecentSessionEvent.Type2.RECENT_SESSION_LIST_UPDATE));
        }
        // 通知服务端
        long entityId = item.getPeerId();
        int peerType = PbSessionTypes.getProtoSessionType(item.getSessionType());
        IMProxy.sendTask(new MarkReadRequest(peerId, entityId, peerType));
    }

    public void onUnknownResult(ChatProto2.SessionState sessionPb) {
        if (sessionPb.code != 0) {
        }
    }

    public void onMessageReceived(ChatMessage entity) {
        SessionEntity2 cached = getInstance().findSessionByMessage(entity);
        if (cached != null && cached.getLatestMsgId() == entity.getMsgId()) {
            updateSessionByMessage(entity);
        } else {
            dispatchEvent(new RecentSessionEvent(RecentSessionEvent.Type2.RECENT_SESSION_LIST_UPDATE));
        }
    }

    public void updateSessionByMessage(ChatMessage message) {
        if (message == null) {
            return;
        }
        long userId = accountManager.getPeerId();
        if (message.getMsgType() == 129 && userId == message.getFromId()) {
            return;
        }
        long peerId = message.getPeerId(message.isSend(userId));
        SessionEntity2 sessionEntity = sessionMap.get(message.getSessionKey());
        if (sessionEntity == null) {
            sessionEntity = SessionKeyBuilder.createSessionEntity(message);
            sessionEntity.setPeerId(peerId);
            sessionEntity.buildSessionKey();
            if (sessionEntity.getPeerType() == 2) {// 群聊
                // 判断本地是否存在该群，不存在则拉取最新的群组信息
                if (GroupManager.getInstance().getGroup(peerId) == null) {
                    GroupManager.getInstance().requestGroupInfo(peerId);
                }
            }
        } else {
            sessionEntity.setUpdated(message.getUpdated());
            sessionEntity.setLatestMsgData(message.getMessageDisplay());
            sessionEntity.setTalkId(message.getFromId());
            sessionEntity.setLatestMsgId(message.getMsgId());
            sessionEntity.setLatestMsgType(message.getMsgType());
            sessionEntity.setStatus(message.getStatus());
        }
        Debugger.d("IMSessionManager", "recvMessage sessionEntity:" + sessionEntity.toString());

        List<SessionEntity2> sessionList = new ArrayList<>(1);
        sessionList.add(sessionEntity);
        dbHelper.saveSessions(sessionList);
        sessionMap.put(sessionEntity.getSessionKey(), sessionEntity);
        dispatchEvent(new RecentSessionEvent(RecentSessionEvent.Type2.RECENT_SESSION_LIST_UPDATE));
    }


    public void addSessionIfAbsent(ChatMessage message) {
        if (message == null) {
            return;
        }
        long userId = accountManager.getPeerId();
        long peerId = message.getPeerId(message.isSend(userId));
        SessionEntity2 sessionEntity = sessionMap.get(message.getSessionKey());
        if (sessionEntity == null) {
            sessionEntity = SessionKeyBuilder.createSessionEntity(message);
            sessionEntity.setPeerId(peerId);
            sessionEntity.setStatus(message.getStatus());
            sessionEntity.buildSessionKey();

            List<SessionEntity2> sessionList = new ArrayList<>(1);
            sessionList.add(sessionEntity);
            dbHelper.saveSessions(sessionList);
            sessionMap.put(sessionEntity.getSessionKey(), sessionEntity);
        }
    }

    public SessionEntity2 findSessionByMessage(ChatMessage message) {
        SessionEntity2 entity = null;
        if (message == null) {
            return entity;
        }

        entity = sessionMap.get(message.getSessionKey());
        return entity;
    }

    public void removeSession(SessionEntity2 sessionEntity) {
        if (sessionEntity == null || !sessionMap.containsKey(sessionEntity.getSessionKey())) {
            return;
        }

        List<SessionEntity2> list = new ArrayList<>(1);
        list.add(sessionEntity);
        dbHelper.deleteSession(sessionEntity.getSessionKey());
        sessionMap.remove(sessionEntity.getSessionKey());
        UnreadMsgManager.getInstance().removeSession(sessionEntity.getSessionKey());
        dispatchEvent(new RecentSessionEvent(RecentSessionEvent.Type2.RECENT_SESSION_LIST_UPDATE));
    }

    public void updateSessionByAffiche(AfficheSummary summary, int type) {
        if (summary == null) {
            Debugger.d("IMSessionManager", "updateSession  summary is null");
            return;
        }
        if (TextUtils.isEmpty(summary.id)) {
            Debugger.d("IMSessionManager", "updateSession  summary id null");
            return;
        }
        Debugger.d("IMSessionManager", "updateSession AfficheSummary");
        String sessionKey = SessionKeyBuilder.buildSessionKey(UnreadMsgManager.NOTICE_PEER_ID, type);
        SessionEntity2 sessionEntity = null;
        if (sessionMap.containsKey(sessionKey)) {
            sessionEntity = sessionMap.get(sessionKey);
        }

        Debugger.d("IMSessionManager", "updateSession AfficheSummary SessionEntity:" + sessionEntity);

        if (sessionEntity == null) {
            return;
        }

        sessionEntity.setUpdated((int) (summary.start / 1000));
        sessionEntity.setCreated((int) (summary.start / 1000));
        if (type == 102 || type == 101) {
            sessionEntity.setLatestMsgData(summary.content);
        } else {
            sessionEntity.setLatestMsgData(summary.content);
        }
        sessionEntity.setLatestMsgId((summary.id).hashCode());

        sessionMap.put(sessionEntity.getSessionKey(), sessionEntity);

        if ("0".equals(summary.id)) {
            dbHelper.deleteSession(sessionKey);
        } else {
            List<SessionEntity2> sessionList = new ArrayList<>(1);
            sessionList.add(sessionEntity);
            dbHelper.saveSessions(sessionList);
        }
        dispatchEvent(new RecentSessionEvent(RecentSessionEvent.Type2.RECENT_SESSION_LIST_UPDATE));
        UnreadMsgManager.getInstance().updateAfficheUnread(summary, type);
        Debugger.d("IMSessionManager", "updateSession  AfficheSummary update success");
    }

    public void updateSessionByNotify(LastMessage notify, int type) {
        if (notify == null) {
            Debugger.d("IMSessionManager", "updateSession  notify is null");
            return;
        }
        if (TextUtils.isEmpty(notify.messageId)) {
            Debugger.d("IMSessionManager", "updateSession  notify id null");
            return;
        }
        Debugger.d("IMSessionManager", "updateSession MessageNotify");
        String sessionKey = SessionKeyBuilder.buildSessionKey(UnreadMsgManager.NOTICE_PEER_ID, type);
        SessionEntity2 sessionEntity = null;
        if (sessionMap.containsKey(sessionKey)) {
            sessionEntity = sessionMap.get(sessionKey);
        }

        Debugger.d("IMSessionManager", "updateSession MessageNotify SessionEntity:" + sessionEntity);

        if (sessionEntity == null) {
            return;
        }

        sessionEntity.setUpdated((int) (Long.valueOf(notify.createdOn) / 1000));
        sessionEntity.setCreated((int) (Long.valueOf(notify.createdOn) / 1000));
        if (type == 102 || type == 101) {
            sessionEntity.setLatestMsgData(notify.content);
        } else {
            sessionEntity.setLatestMsgData(notify.content);
        }
        sessionEntity.setLatestMsgId((notify.messageId).hashCode());
        sessionMap.put(sessionEntity.getSessionKey(), sessionEntity);

        if ("0".equals(notify.messageId)) {
            dbHelper.deleteSession(sessionKey);
        } else {
            List<SessionEntity2> sessionList = new ArrayList<>(1);
            sessionList.add(sessionEntity);
            dbHelper.saveSessions(sessionList);
        }
        dispatchEvent(new RecentSessionEvent(RecentSessionEvent.Type2.RECENT_SESSION_LIST_UPDATE));
        UnreadMsgManager.getInstance().updateLastMessageUnread(notify, type);
        Debugger.d("IMSessionManager", "updateSession  LastMessage update success");
    }

    /**
     * 根据接口返回的业务通知更新会话
     */
    public void updateSessionsByBusiness(List<LastBusiness> businesses, boolean receive) {
        if (businesses == null || businesses.size() == 0) {
            return;
        }
        List<SessionEntity2> needSaves = new ArrayList<>();
        for (LastBusiness lb : businesses) {
            if (lb == null) {
                continue;
            }

            SessionEntity2 sessionEntity = buildSessionFromBusiness(lb, receive);
            if (sessionEntity != null) {
                if (receive) {
                    // 弹出通知栏消息
                    NotificationHelper.getInstance().notifyBusiness(sessionEntity.getSessionKey(),
                            sessionEntity.getTitle(), lb.content);
                }
                needSaves.add(sessionEntity);
            }
        }
        if (needSaves.size() > 0) {
            dbHelper.saveSessions(needSaves);
        }
        dispatchEvent(new RecentSessionEvent(RecentSessionEvent.Type2.RECENT_SESSION_LIST_UPDATE));
        if (receive) {
            EventBus.getDefault().post(new ReceiveMessageEvent(needSaves, ReceiveMessageEvent.EventAction.ACT_RECEIVE_MSG));
        }
    }

    private SessionEntity2 buildSessionFromBusiness(LastBusiness business, boolean receive) {
        SessionEntity2 sessionEntity = null;
        if (business == null) {
            return sessionEntity;
        }
        String sessionKey = SessionKeyBuilder.buildSessionKey(UnreadMsgManager.NOTICE_PEER_ID, business.typeId);
        if (sessionMap.containsKey(sessionKey)) {
            sessionEntity = sessionMap.get(sessionKey);
            Debugger.d("IMSessionManager", "handleSession sessionEntity:" + sessionEntity + ":business:" + business);
            if (receive && (business.businessId != null && business.businessId.hashCode() == sessionEntity.getLatestMsgId())) {
                // 与已有会话的最后一条消息相同，不再处理
                Debugger.d("IMSessionManager", "get same session last message id");
                return null;
            }
        } else {
            sessionEntity = new SessionEntity2();
            sessionEntity.setSummary((business.content == null) ? "" : business.content);
            sessionEntity.setTitle((business.title == null) ? "" : business.title);
            sessionEntity.setIcon((business.coverImg == null) ? "" : business.coverImg);
            if (business.typeId == 102) {
                sessionEntity.setLatestMsgType(64);
            } else {
                sessionEntity.setLatestMsgType(65);
            }
            sessionEntity.setPeerId(UnreadMsgManager.NOTICE_PEER_ID);
            sessionEntity.setPeerType(business.typeId);
            sessionEntity.buildSessionKey();
        }

        if (TextUtils.isEmpty(business.businessId)) {
            sessionMap.remove(sessionKey);
            dbHelper.deleteSession(sessionKey);
            sessionEntity = null;
        } else {
            sessionEntity.setUpdated((int) (Long.valueOf(business.createdOn) / 1000));
            sessionEntity.setCreated((int) (Long.valueOf(business.createdOn) / 1000));
            if (business.typeId == 102 || business.typeId == 101) {
                sessionEntity.setLatestMsgData(business.content);
            } else {
                sessionEntity.setLatestMsgData(business.content);
            }
            sessionEntity.setLatestMsgId((business.businessId).hashCode());
            sessionMap.put(sessionEntity.getSessionKey(), sessionEntity);
            UnreadMsgManager.getInstance().updateBusinessUnread(business, receive);
        }
        return sessionEntity;
    }

    public List<SessionEntity2> getSessionList() {
        List<SessionEntity2> sessionList = new ArrayList<>(sessionMap.values());
        return sessionList;
    }

    /**
     * 添加或更新草稿
     */
    public void saveDraft(DraftEntity draftsEntity) {
        if (draftsEntity == null) {
            Debugger.w("IMSessionManager", "addOrUpdateDraftsEntity, draftsEntity is null!");
            return;
        }
        String sessionKey = SessionKeyBuilder.buildSessionKey(draftsEntity.toId, draftsEntity.sessiontype);
        draftMap.put(sessionKey, draftsEntity);

        ValueObserver<DraftEntity, Integer> insertOrUpdateMessageObservable = new ValueObserver<DraftEntity, Integer>(draftsEntity) {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                if (!IMLoginManager.getInstance().isLoggedIn() || value == null) {
                    e.onComplete();
                } else {
                    if (!DatabaseManager.getInstance().isInitialized()) {
                        DatabaseManager.getInstance().init(context, IMLoginManager.getInstance().getPeerId());
                    }
                    DatabaseManager.getInstance().saveDraft(value);
                    e.onNext(0);
                }
            }
        };

        Observable<Integer> verifyObservable = Observable
                .create(insertOrUpdateMessageObservable);
        ensureDisposables();
        disposables.add(verifyObservable.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe());
    }

    public void removeDraft(DraftEntity draft) {
        String sessionKey = SessionKeyBuilder.buildSessionKey(draft.toId, draft.sessiontype);
        if (!draftMap.containsKey(sessionKey)) {
            return;
        }
        draftMap.remove(sessionKey);

        ValueObserver<DraftEntity, Integer> insertOrUpdateMessageObservable = new ValueObserver<DraftEntity, Integer>(draft) {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                if (!IMLoginManager.getInstance().isLoggedIn() || value == null) {
                    e.onComplete();
                } else {
                    if (!DatabaseManager.getInstance().isInitialized()) {
                        DatabaseManager.getInstance().init(context, IMLoginManager.getInstance().getPeerId());
                    }
                    DatabaseManager.getInstance().deleteDraft(value);
                    e.onNext(0);
                }
            }
        };
        Observable<Integer> verifyObservable = Observable
                .create(insertOrUpdateMessageObservable);
        ensureDisposables();
        disposables.add(verifyObservable.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe());
    }

    public DraftEntity getDraft(String key) {
        DraftEntity entity = null;
        if (key == null) {
            return entity;
        }

        entity = draftMap.get(key);
        return entity;
    }

    private void sortSessions(List<ChatListItem> sessionItemList) {
        Collections.sort(sessionItemList, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareItems((ChatListItem) lhs, (ChatListItem) rhs);
            }

            /**
             * 按时间排序，置顶会话排在前面
             */
            public int compareItems(ChatListItem lhs, ChatListItem rhs) {
                Integer left = lhs.getUpdateTime();
                Integer right = rhs.getUpdateTime();
                boolean leftTop = lhs.isTop();
                boolean rightTop = rhs.isTop();
                if (leftTop == rightTop) {
                    return right.compareTo(left);
                }
                return leftTop ? -1 : ((rightTop || right == 0) ? 1 : right.compareTo(left));
            }
        });
    }

    public List<ChatListItem> buildSessionItems(List<Long> peerIds) {
        List<ChatListItem> sessionItemList = new ArrayList<>();
        long userId = accountManager.getPeerId();
        deleteLocalSessions();
        List<SessionEntity2> sessionList = getSessionList();
        Map<String, GroupMemberInfo> sessionMap = UnreadMsgManager.getInstance().getSessionMap();
        UserSettings.getInstance().init(context);
        UserSettings.getInstance().switchUser(accountManager.getPeerId());
        HashSet<String> topSet = UserSettings.getInstance().getSessionTopSet();
        boolean hasAnnounce = false;
        for (SessionEntity2 entity : sessionList) {
            int peerType = entity.getPeerType();
            long peerId = entity.getPeerId();
            String sessionKey = entity.getSessionKey();
            GroupMemberInfo unreadInfo = sessionMap.get(sessionKey);
            if (peerType == 2) {// 群聊
                GroupEntity groupEntity = GroupManager.getInstance().getGroup(peerId);
                if (groupEntity != null) {
                    long allowChatId = entity.getTalkId();
                    if (allowChatId != 0) {
                        peerIds.add(allowChatId);
                    }
                }
                ChatListItem item = new ChatListItem(entity, groupEntity, unreadInfo);
                item.setDisplayType(entity.getDisplayType());
                if (topSet != null && topSet.contains(sessionKey)) {
                    item.setTop(true);
                }
                long allowChatId = entity.getTalkId();
                if (allowChatId != 0) {
                    //显示最新发消息人的备注
                    peerIds.add(allowChatId);
                }
                // 最新发消息人的显示名
                GroupMemberEntity senderMember = GroupManager.getInstance().getGroupMember(peerId, allowChatId);
                ContactEntity contactEntity = sessionDbManager.getCachedOrDbUser(allowChatId);
                String description = item.getContent();
                String displayName = UserNameUtils.getGroupDisplayName(senderMember, contactEntity);
                if (item.getStatus() == 7) {
                    if (item.getFromId() == userId) {
                        description = "你撤回了一条消息";
                    } else {
                        description = displayName + "撤回了一条消息";
                    }
                } else {
                    switch (entity.getLatestMsgType()) {
                        case 0:
                            description = displayName + ": [未知消息，请升级版本后查看]";
                            break;
                        case 6:
                            description = "[视频]";
                            break;
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                        case 96:
                        case 97:
                        case 116:
                        case 117:
                        case 118:
                        case 128:
                        case 129:
                        case 130:
                        case 136:
                            break;
                        case 24:
                            description = formatAtMessage(entity, sessionKey, item, description, displayName);
                            break;
                        case 25:
                            description = formatShareMessage(description, displayName);
                            break;
                        case 26:
                            description = formatGroupInviteMessage(description, displayName);
                            break;
                        case 27:
                            description = displayName + ":公告消息";
                            break;
                        case 28:
                            description = displayName + ":附件消息";
                            break;
                        case 112:
                            description = displayName + ":[视频]";
                            break;
                        case 113:
                        case 115:
                            description = "你有新的群成员申请";
                            break;
                        default:
                            description = displayName + ": " + description;
                            break;
                    }
                }
                boolean isAt = false;
                String atContent = "";
                if (groupEntity != null) {
                    ChatMessage lastVisibleMessage = DatabaseManager.getInstance().getLastVisibleMessage(sessionKey, IMLoginManager.getInstance().getPeerId());
                    if (lastVisibleMessage instanceof AtMessage && ((AtMessage) lastVisibleMessage).atMessageContent != null) {
                        for (AtMessageMember member : ((AtMessage) lastVisibleMessage).atMessageContent.members) {
                            if (accountManager.getPeerId() == member.id) {
                                isAt = true;
                                atContent = "[有人@了你]";
                                break;
                            }
                        }
                    } else if (lastVisibleMessage instanceof TextMessage3 && lastVisibleMessage.getMsgType() == 114) {
                        // 类型为114的文本消息同样视为@了自己
                        isAt = true;
                        atContent = "[有人@了你]";
                    }
                }
                if (groupEntity != null) {
                    DraftEntity draft = draftMap.get(SessionKeyBuilder.buildSessionKey(groupEntity.getPeerId(), peerType));
                    if (draft != null && !TextUtils.isEmpty(draft.content)) {
                        String content = draft.content;
                        if (isAt) {
                            item.setContent(atContent + content);
                            item.setDisplayType(5);
                        } else {
                            item.setContent("[草稿]" + content);
                            item.setDisplayType(4);
                        }
                        description = item.getContent();
                        if (item.getUpdateTime() < draft.createtime) {
                            item.setUpdateTime(draft.createtime);
                        }
                    } else {
                        if (isAt) {
                            description = atContent + description;
                            item.setDisplayType(5);
                        }
                    }
                }
                item.setContent(description);
                sessionItemList.add(item);
            } else if (peerType == 1) {// 1对1
                peerIds.add(peerId);
                ContactEntity entityData = sessionDbManager.getCachedOrDbUser(peerId);
                if (entity.getTalkId() != 0) {
                    sessionDbManager.getCachedOrDbUser(entity.getTalkId());
                }
                boolean isShielded = shieldSet.contains(sessionKey);
                ChatListItem item = new ChatListItem(entity, entityData, unreadInfo, isShielded);
                long peerFrom = item.getFromId();
                if (peerFrom != 0) {
                    peerIds.add(peerFrom);
                }
                long senderId = item.getPeerId();
                if (senderId != 0) {
                    peerIds.add(senderId);
                }
                item.setDisplayType(entity.getDisplayType());

                if (topSet != null && topSet.contains(sessionKey)) {
                    item.setTop(true);
                }

                String description = item.getContent();
                if (item.getStatus() == 7) {
                    if (item.getFromId() == userId) {
                        description = "你撤回了一条消息";
                    } else {
                        description = UserNameUtils.getDisplayName(entityData) + "撤回了一条消息";
                    }
                } else {
                    switch (item.getLatestMsgType()) {
                        case 0:
                            description = "[未知消息，请升级版本后查看]";
                            break;
                        case 3:
                            description = formatShareContent(item.getContent());
                            break;
                        case 4:
                            description = "公告消息";
                            break;
                        case 5:
                            description = "附件消息";
                            break;
                        case 6:
                            description = "[视频]";
                            break;
                        case 112:
                            description = "[视频]";
                            break;
                        default:
                            break;
                    }
                }
                if (entityData != null) {
                    DraftEntity draft = draftMap.get(SessionKeyBuilder.buildSessionKey(entityData.getPeerId(), peerType));
                    if (draft != null && !TextUtils.isEmpty(draft.content)) {
                        description = "[草稿]" + draft.content;
                        if (item.getUpdateTime() < draft.createtime) {
                            item.setUpdateTime(draft.createtime);
                        }
                        item.setDisplayType(4);
                    }
                }
                item.setContent(description);
                sessionItemList.add(item);
            } else if (peerType == 102) {
                hasAnnounce = true;
                boolean isShielded = shieldSet.contains(sessionKey);
                ChatListItem item = new ChatListItem(entity, unreadInfo, isShielded);
                if (topSet != null && topSet.contains(sessionKey)) {
                    item.setTop(true);
                } else {
                    item.setTop(UserSettings.getInstance().migrateAnnounceStick(entity.getSessionKey()));
                }
                sessionItemList.add(item);
            } else {
                boolean isShielded = shieldSet.contains(sessionKey);
                ChatListItem item = new ChatListItem(entity, unreadInfo, isShielded);
                if (topSet != null && topSet.contains(sessionKey)) {
                    item.setTop(true);
                }
                sessionItemList.add(item);
            }
        }
        if (!hasAnnounce && RoleUtils.hasTeacherRole()) {
            SessionEntity2 entity = new SessionEntity2();
            entity.setSummary("");
            entity.setIcon("");
            entity.setTitle(context.getString(R.string.common_school_announce));
            entity.setLatestMsgType(64);
            entity.setUpdated(-1);
            entity.setCreated(-1);
            entity.setLatestMsgData(context.getString(R.string.empty_no_announcement));
            entity.setLatestMsgId(0);
            entity.setPeerId(UnreadMsgManager.NOTICE_PEER_ID);
            entity.setPeerType(102);
            entity.buildSessionKey();

            GroupMemberInfo data = new GroupMemberInfo();
            data.setUnreadCount(0);
            data.setPeerId(UnreadMsgManager.NOTICE_PEER_ID);
            data.setPeerType(102);
            data.buildSessionKey();

            ChatListItem item = new ChatListItem(entity, data, false);
            item.setTop(UserSettings.getInstance().migrateAnnounceStick(entity.getSessionKey()));
            sessionItemList.add(item);
        }

        sortSessions(sessionItemList);
        return sessionItemList;
    }

    @NonNull
    private String formatGroupInviteMessage(String content, String displayName) {
        String description;
        if (TextUtils.isEmpty(content)) {
            description = displayName + ": " + content;
        } else {
            long userId = accountManager.getPeerId();
            try {
                GroupInvite model = JsonParser.fromJson(content, GroupInvite.class);
                StringBuilder stringBuilder = new StringBuilder("");
                // 邀请人
                long inviterId = model.userId;
                String remarkName = UserNameUtils.getRemarkByPeerId(inviterId);
                if (TextUtils.isEmpty(remarkName)) {
                    remarkName = model.userName;
                }
                if (inviterId == userId) {
                    stringBuilder.append("你邀请");
                    // 被邀请人
                    if (model.inviteMembers != null) {
                        for (InviteMember tempModel : model.inviteMembers) {
                            String invitedRemarkName = UserNameUtils.getRemarkByPeerId(tempModel.userId);
                            if (TextUtils.isEmpty(invitedRemarkName)) {
                                invitedRemarkName = tempModel.userName;
                            }
                            stringBuilder.append(invitedRemarkName).append("、");
                        }
                    }
                    if (stringBuilder.lastIndexOf("、") == stringBuilder.length() - 1) {// 最后一个字是、时删除
                        stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
                    }
                    stringBuilder.append("加入群聊");
                } else {
                    boolean youBeenInvited = false;

                    stringBuilder.append(remarkName + "邀请");
                    if (model.inviteMembers != null) {
                        for (InviteMember tempModel : model.inviteMembers) {
                            String invitedRemarkName = UserNameUtils.getRemarkByPeerId(tempModel.userId);
                            if (TextUtils.isEmpty(invitedRemarkName)) {
                                invitedRemarkName = tempModel.userName;
                            }
                            stringBuilder.append(invitedRemarkName).append("、");
                            if (tempModel.userId == userId) {
                                youBeenInvited = true;
                            }
                        }
                    }
                    if (youBeenInvited) {
                        stringBuilder.delete((remarkName + "邀请").length(), stringBuilder.length());
                        stringBuilder.append("你");
                    } else {
                        if (stringBuilder.lastIndexOf("、") == stringBuilder.length() - 1) {// 最后一个字是、时删除
                            stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
                        }
                    }
                    stringBuilder.append("加入群聊");
                }

                description = stringBuilder.toString();
            } catch (JsonSyntaxException e) {
                if (TextUtils.isEmpty(content)) {
                    description = displayName + ": [未知消息，请升级版本后查看]";
                } else {
                    description = content;
                }
            }
        }
        return description;
    }

    @NonNull
    private String formatShareMessage(String content, String displayName) {
        return formatShareWithSender(content, displayName);
    }

    @NonNull
    public static String formatShareContent(String content) {
        String description;
        Share share = Share.getShare(content);
        if (share == null) {
            description = "[未知消息，请升级版本后查看]";
        } else {
            switch (share.getType()) {
                case 40961:
                    description = "[分享]" + ((CourseShare) share).name;
                    break;
                case 40962:
                    description = "[分享]" + ((GoodsShare) share).name;
                    break;
                case 40963:
                    description = "[分享]" + ((OtherShare) share).name;
                    break;
                case 40964:
                    CardShare cardShare = ((CardShare) share);
                    String name = UserNameUtils.getRemarkByPeerId(cardShare.id);
                    if (TextUtils.isEmpty(name)) {
                        name = cardShare.name;
                    }
                    description = "[分享]" + name;
                    break;
                default:
                    description = "[未知消息，请升级版本后查看]";
                    break;
            }
        }
        return description;
    }

    @NonNull
    private String formatShareWithSender(String content, String displayName) {
        String description;
        Share share = Share.getShare(content);
        if (share == null) {
            description = displayName + ": [未知消息，请升级版本后查看]";
        } else {
            switch (share.getType()) {
                case 40961:
                    description = displayName + ": [分享]" + ((CourseShare) share).name;
                    break;
                case 40962:
                    description = displayName + ": [分享]" + ((GoodsShare) share).name;
                    break;
                case 40963:
                    description = displayName + ": [分享]" + ((OtherShare) share).name;
                    break;
                case 40964:
                    description = displayName + ": [分享]" + ((CardShare) share).name;
                    break;
                default:
                    description = displayName + ": [未知消息，请升级版本后查看]";
                    break;
            }
        }
        return description;
    }

    @Nullable
    private String formatAtMessage(SessionEntity2 entity, String sessionKey, ChatListItem item, String description, String displayName) {
        if (!TextUtils.isEmpty(description)) {
            boolean hasAtMe = false;
            try {
                AtMessageContent model = JsonParser.fromJson(description, AtMessageContent.class);
                if (model == null) {
                    description = "";
                    item.setDisplayType(6);
                } else {
                    if (DatabaseManager.getInstance().getSessionMessage(sessionKey, entity.getLatestMsgId()) != null) {
                        for (AtMessageMember member : model.members) {
                            if (accountManager.getPeerId() == member.id) {
                                hasAtMe = true;
                            }
                        }
                        if (hasAtMe) {
                            description = displayName + ": " + model.message;
                            item.setDisplayType(5);
                        } else {
                            AtMessage atMessage = (AtMessage) DatabaseManager.getInstance().getLastChatMessage(sessionKey);
                            boolean hasAt = false;
                            if (atMessage != null) {
                                if (atMessage.atMessageContent != null) {
                                    for (AtMessageMember member : atMessage.atMessageContent.members) {
                                        if (accountManager.getPeerId() == member.id) {
                                            hasAt = true;
                                        }
                                    }
                                    if (hasAt) {
                                        description = displayName + ": " + model.message;
                                        item.setDisplayType(5);
                                    } else {
                                        description = displayName + ": " + model.message;
                                        item.setDisplayType(6);
                                    }
                                } else {
                                    description = displayName + ": " + model.message;
                                    item.setDisplayType(6);
                                }
                            } else {
                                description = displayName + ": " + model.message;
                                item.setDisplayType(6);
                            }
                        }
                    } else {
                        for (AtMessageMember member : model.members) {
                            if (accountManager.getPeerId() == member.id) {
                                hasAtMe = true;
                            }
                        }
                        if (hasAtMe) {
                            if (entity.getDisplayType() == 6) {
                                description = displayName + ": "+  model.message;
                                item.setDisplayType(6);
                            } else {
                                description = displayName + ": "+ model.message;
                                item.setDisplayType(5);
                            }
                        } else {
                            AtMessage atMessage = (AtMessage) DatabaseManager.getInstance().getLastChatMessage(sessionKey);
                            boolean hasAt = false;
                            if (atMessage != null) {
                                if (atMessage.atMessageContent != null) {
                                    for (AtMessageMember member : atMessage.atMessageContent.members) {
                                        if (accountManager.getPeerId() == member.id) {
                                            hasAt = true;
                                        }
                                    }
                                    if (hasAt) {
                                        description = displayName + ": "+  model.message;
                                        item.setDisplayType(5);
                                    } else {
                                        description = displayName + ": "+  model.message;
                                        item.setDisplayType(6);
                                    }
                                } else {
                                    description = displayName + ": "+  model.message;
                                    item.setDisplayType(6);
                                }
                            } else {
                                description = displayName + ": "+  model.message;
                                item.setDisplayType(6);
                            }
                        }
                    }
                }
            } catch (JsonSyntaxException e) {
                description = displayName + "：[未知消息，请升级版本后查看]";
                item.setDisplayType(6);
            }
        } else {
            item.setDisplayType(6);
        }
        return description;
    }

    public SessionEntity2 getSessionByKey(String sessionKey) {
        if (sessionMap.size() <= 0 || TextUtils.isEmpty(sessionKey) || !sessionMap.containsKey(sessionKey)) {
            return null;
        }
        return sessionMap.get(sessionKey);
    }

    public SessionEntity findPeerEntity(String sessionKey) {
        SessionEntity peerEntity = null;
        if (!TextUtils.isEmpty(sessionKey) && sessionKey.trim().length() != 0) {
            String[] paris = SessionKeyBuilder.splitSessionKey(sessionKey);
            if (paris.length == 2) {
                int peerType = Integer.parseInt(paris[0]);
                long peerId = Long.parseLong(paris[1]);
                switch (peerType) {
                    case 1:
                        peerEntity = sessionDbManager.getUser(peerId);
                        break;
                    case 2:
                        peerEntity = GroupManager.getInstance().getGroup(peerId);
                        break;
                    case 4:
                        peerEntity = IMLoginManager.getInstance().getLoginInfo();
                        break;
                    default:
                        throw new IllegalArgumentException("findPeerEntity#peerType is illegal,cause by " + peerType);
                }
            }
        }
        return peerEntity;
    }

    public boolean isRecentListReady() {
        return recentListReady;
    }

    public void requestShieldList() {
        IMProxy.sendTask(new HeartbeatRequest() {

            @Override
            public int parseResponse(byte[] pData, Bundle arguments, Handler handler) {
                try {
                    ChatProtos.PacketList packetList = ChatProtos.PacketList.parseFrom(pData);
                    onShieldListReceived(packetList);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return super.parseResponse(pData, arguments, handler);
            }

            @Override
            public void onError(int retryCount, int errorType, Bundle arguments) {
                super.onError(retryCount, errorType, arguments);
            }
        });
    }

    private void onShieldListReceived(ChatProtos.PacketList data) {
        if (data != null) {
            shieldSet.clear();
            if (data.ids != null && data.ids.length > 0) {
                for (long id : data.ids) {
                    shieldSet.add(SessionKeyBuilder.buildSessionKey(id, 1));
                }
            }
            if (data.offsets != null && data.offsets.length > 0) {
                for (long id : data.offsets) {
                    shieldSet.add(SessionKeyBuilder.buildSessionKey(id, 2));
                }
            }
            saveShieldList(JsonParser.toJson(shieldSet));
            dispatchEvent(new RecentSessionEvent(RecentSessionEvent.Type2.SHIELD_STATUS_UPDATE));
        }
    }

    private void saveShieldList(String json) {
        Observable.create(new ValueObserver<String, Void>(json) {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                if (TextUtils.isEmpty(value) || context == null || IMLoginManager.getInstance().getPeerId() <= 0) {
                    return;
                }

                // 同步到磁盘
                File parentPath = context.getCacheDir();
                File shieldListFile = new File(parentPath, "shield_" + IMLoginManager.getInstance().getPeerId());
                if (!shieldListFile.exists()) {
                    shieldListFile.createNewFile();
                }
                BufferedSink fileSink = Okio.buffer(Okio.sink(shieldListFile));
                fileSink.writeUtf8(value);
                fileSink.flush();
                fileSink.close();
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    public boolean isShielded(String sessionKey) {
        return shieldSet == null || shieldSet.size() == 0 ? false : shieldSet.contains(sessionKey);
    }

    public void setShielded(boolean shielded, String sessionKey) {
        if (shielded && !shieldSet.contains(sessionKey)) {
            shieldSet.add(sessionKey);
        } else if (!shielded && shieldSet.contains(sessionKey)) {
            shieldSet.remove(sessionKey);
        }
    }

    public void sendShieldRequest(long peerId, int status) {
        IMProxy.sendTask(new SyncRequest(peerId, status));
    }

    public void onShieldUpdate(ChatProtos.SyncData data) {
        if (data.fromUser == 0) {
            String sessionKey = SessionKeyBuilder.buildSessionKey(data.msgId, 1);
            if (data.toUser == 0) {
                if (isShielded(sessionKey)) {
                    shieldSet.remove(sessionKey);
                    UnreadMsgManager.getInstance().setSessionNotify(sessionKey, false);
                }
            } else if (data.toUser == 1) {
                if (!isShielded(sessionKey)) {
                    shieldSet.add(sessionKey);
                    UnreadMsgManager.getInstance().setSessionNotify(sessionKey, true);
                }
            }
            saveShieldList(JsonParser.toJson(shieldSet));
            dispatchEvent(new RecentSessionEvent(RecentSessionEvent.Type2.SHIELD_STATUS_UPDATE, sessionKey));
        }
    }

    public void onShieldListUpdate(ChatProtos.RecordEntry data) {
        if (data.kind == 1) {// 单聊
            String sessionKey = SessionKeyBuilder.buildSessionKey(data.timestamp, 1);
            if (data.status == 0) {
                if (isShielded(sessionKey)) {
                    shieldSet.remove(sessionKey);
                    UnreadMsgManager.getInstance().setSessionNotify(sessionKey, false);
                }
            } else if (data.status == 1) {
                if (!isShielded(sessionKey)) {
                    shieldSet.add(sessionKey);
                    UnreadMsgManager.getInstance().setSessionNotify(sessionKey, true);
                }
            }
            saveShieldList(JsonParser.toJson(shieldSet));
            dispatchEvent(new RecentSessionEvent(RecentSessionEvent.Type2.SHIELD_STATUS_UPDATE, sessionKey));
        } else if (data.kind == 2) {// 群聊
            long groupId = data.timestamp;
            int shield = data.status != 0 ? 1 : 0;
            GroupManager.getInstance().applyShieldStatus(groupId, shield);
        }
    }

}
