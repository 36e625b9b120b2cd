/*
 * Runs the client's chat messaging as a singleton. It sends, resends, forwards and recalls
 * messages through request objects handed to IMProxy, and it applies the server's acks and pushes
 * to the database, to the session list (IMSessionManager) and to unread counts (UnreadMsgManager).
 * A message's status moves through set values: 1 before sending, 2 on failure, 3 on ack, and 7 on
 * the recall paths. Image and video messages first pass through upload services whose results
 * return as ImageUploadEvent on EventBus. History is paged from the database and gaps are
 * requested by id, skipping ids listed in a per-session cache file. onLocalNetOk must run first
 * after login: it builds the video stream, requests sync and loads the rule and whitelist data
 * that both permission checks read.
 */
package com.fenvilin.letalk.imservice.manager;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.fenvilin.letalk.LeTalkApplication;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.DatabaseManager;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.datebase.entity.SessionEntity;
import com.fenvilin.letalk.datebase.entity.SessionEntity2;
import com.fenvilin.letalk.http.ApiService;
import com.fenvilin.letalk.http.HttpJsonUtils;
import com.fenvilin.letalk.http.HttpManager;
import com.fenvilin.letalk.http.entity.affiche.AfficheBody;
import com.fenvilin.letalk.http.entity.affiche.AfficheSummary;
import com.fenvilin.letalk.http.entity.affiche.EmergencyAffiche;
import com.fenvilin.letalk.http.entity.affiche.MessageContentHtmlInfo;
import com.fenvilin.letalk.http.entity.contact.RestrictInfo;
import com.fenvilin.letalk.http.entity.contact.UserChildInfo;
import com.fenvilin.letalk.http.entity.contact.UserClass;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.entity.contact.UserParentInfo;
import com.fenvilin.letalk.http.entity.lesson.RoleSchoolInfo;
import com.fenvilin.letalk.http.entity.message.LastBusiness;
import com.fenvilin.letalk.http.entity.message.LastMessage;
import com.fenvilin.letalk.http.entity.message.MessageNotify;
import com.fenvilin.letalk.http.entity.message.MessageSummary;
import com.fenvilin.letalk.http.entity.message.VideoMessageEntity;
import com.fenvilin.letalk.http.entity.setting.SysServiceConfigInfo;
import com.fenvilin.letalk.http.response.ChatRuleResponse;
import com.fenvilin.letalk.http.response.UserDetailResponse;
import com.fenvilin.letalk.http.response.PermissionWhiteListResponse;
import com.fenvilin.letalk.http.rsp.affiche.AfficheListResponse;
import com.fenvilin.letalk.http.rsp.affiche.EmergencyAfficheResponse;
import com.fenvilin.letalk.http.rsp.affiche.LastAfficheSummaryResponse;
import com.fenvilin.letalk.http.rsp.affiche.AfficheBodyResponse;
import com.fenvilin.letalk.http.rsp.message.LastBusinessResponse;
import com.fenvilin.letalk.http.rsp.message.LastMessageResponse;
import com.fenvilin.letalk.http.rsp.message.MessageNotifyListResponse;
import com.fenvilin.letalk.http.rsp.message.MessageTodoListResponse;
import com.fenvilin.letalk.http.video.VideoDownloader;
import com.fenvilin.letalk.imservice.entity.Announcement;
import com.fenvilin.letalk.imservice.entity.ApplyJoinGroupMessage;
import com.fenvilin.letalk.imservice.entity.AtMessage;
import com.fenvilin.letalk.imservice.entity.AudioMessage;
import com.fenvilin.letalk.imservice.entity.GroupMemberInfo;
import com.fenvilin.letalk.imservice.entity.ImageMessage;
import com.fenvilin.letalk.imservice.entity.NotFriendTipMessage;
import com.fenvilin.letalk.imservice.entity.NoticeMessage;
import com.fenvilin.letalk.imservice.entity.RemindMessage;
import com.fenvilin.letalk.imservice.entity.ShareMessage;
import com.fenvilin.letalk.imservice.entity.TextMessage;
import com.fenvilin.letalk.imservice.entity.TextMessage2;
import com.fenvilin.letalk.imservice.entity.TextMessage3;
import com.fenvilin.letalk.imservice.entity.VerifyMemberMessage;
import com.fenvilin.letalk.imservice.entity.VideoMessage;
import com.fenvilin.letalk.imservice.event.AfficheEvent;
import com.fenvilin.letalk.imservice.event.ChatLevelEvent;
import com.fenvilin.letalk.imservice.event.ImageUploadEvent;
import com.fenvilin.letalk.imservice.event.ImageUploadEvent.ChatSyncAction;
import com.fenvilin.letalk.imservice.event.MessageState;
import com.fenvilin.letalk.imservice.event.RecentSessionEvent;
import com.fenvilin.letalk.imservice.event.SessionSnapshot;
import com.fenvilin.letalk.imservice.event.SysConfigEvent;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.UpLoadImageService;
import com.fenvilin.letalk.imservice.service.UpLoadVideoService;
import com.fenvilin.letalk.imservice.support.MessageIdGenerator;
import com.fenvilin.letalk.request.group.GroupIdRequest;
import com.fenvilin.letalk.request.group.GroupInfoRequest;
import com.fenvilin.letalk.request.group.GroupMembersRequest;
import com.fenvilin.letalk.request.group.GroupMessageRequest;
import com.fenvilin.letalk.request.group.GroupSettingRequest;
import com.fenvilin.letalk.request.group.GroupStatusRequest;
import com.fenvilin.letalk.protobuf.ChatProto;
import com.fenvilin.letalk.protobuf.ProtoMessages;
import com.fenvilin.letalk.protobuf.helper.MessageConverter;
import com.fenvilin.letalk.protobuf.helper.PbSessionTypes;
import com.fenvilin.letalk.protobuf.helper.SessionKeyBuilder;
import com.fenvilin.letalk.rx.ValueObserver;
import com.fenvilin.letalk.rx.ValueRelay;
import com.fenvilin.letalk.ui.entity.media.MediaItemHolder;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.FileCacheUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.libs.app.AppInfo;
import com.fenvilin.libs.util.SingletonHolder;

import de.greenrobot.event.EventBus;


import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import okhttp3.FormBody;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IMMessageManager extends BaseManager {

    private static final String TAG = "IMMessageManager";

    /**
     * Lazy holder: createInstance builds the single instance that getInstance returns to every
     * caller, including this class's own getInstance() calls.
     */
    private static SingletonHolder<IMMessageManager> sInstance = new SingletonHolder<IMMessageManager>() {

        @Override
        protected IMMessageManager createInstance() {
            return new IMMessageManager();
        }
    };
    /**
     * Cached whitelist answer. checkPermissionWhiteList rewrites it, and it is true only when the
     * chat level equals 100. checkChatPermission refreshes it once at the start and then reads it
     * in many branches. It is volatile, so a value written on an HTTP callback thread is seen on
     * other threads.
     */
    private volatile boolean inPermissionWhiteList = false;
    /**
     * Becomes true only after a whitelist response whose body is non-null. While it is false,
     * checkPermissionWhiteList answers from the level stored in LoginPrefs. reset sets it back to
     * false.
     */
    private boolean whiteListLoaded = false;
    /**
     * Body of the last whitelist response. checkPermissionWhiteList trusts currentChatLevel only
     * when this is non-null and whiteListLoaded is true.
     */
    private RestrictInfo whiteListInfo;
    /**
     * Level read from LoginPrefs at the start of getPermissionWhiteList, so it is the value saved
     * by an earlier run. reqWhiteListData compares the fresh level against it to decide whether to
     * post the dialog event. A value of 0 suppresses that event.
     */
    private int lastChatLevel;
    /**
     * Level from the whitelist response or from a push. A value of 0 means no level is known yet,
     * and getCurrentChatLevel then answers from LoginPrefs instead.
     */
    private int currentChatLevel;
    /**
     * FIFO of pending video items, touched on three threads. enqueueVideoUpload appends on the
     * caller's thread. The pipeline's flatMap pops the head on an io thread. The main-thread
     * consumer removes an item if it is still present.
     */
    private volatile LinkedList<MediaItemHolder> mediaQueue = new LinkedList<>();
    /**
     * Each value posted here makes the video pipeline take one item from mediaQueue; the value
     * itself is never read. It is created in initStreams, so it stays null until onLocalNetOk has
     * run.
     */
    private ValueRelay<Long> mediaTrigger;
    private DatabaseManager database = DatabaseManager.getInstance();
    /**
     * Open chat screens. dispatchSessionMessage hands each new message to every listener whose key
     * matches. Because this is a HashSet, adding the same listener twice leaves one entry.
     */
    private Set<SessionListener> sessionListeners = new HashSet<>();

    /**
     * Supplies a distinct value for each enqueued video, posted to mediaTrigger.
     */
    private AtomicLong nextIdCounter = new AtomicLong(0);
    /**
     * Holds the video pipeline subscription. disposeSubscriptions clears it and sets it to null,
     * which makes the next initStreams build a new relay and a new pipeline.
     */
    private CompositeDisposable disposables;

    /**
     * Class ids under chat restriction. checkChatPermission reads them to return the two LIMIT
     * results. getStudentParentChatRule (HTTP) and onPermissionWhiteListPush (push) replace the
     * contents, and onInit empties the set. getStudentParentChatRule empties it before sending its
     * request and refills it only when the answer arrives.
     */
    private Set<Long> limitedChatIds = new HashSet<>();


    public static IMMessageManager getInstance() {
        return sInstance.get();
    }

    public void onStop() {
    }

    /**
     * Start-up sequence once the local network is ready. The EventBus registration is guarded, so
     * a repeated call such as restart doesn't register twice. initStreams must run before any
     * enqueueVideoUpload. loadLastSyncTime asks for changes since the saved sync time.
     * markUnsentAsFailed runs in the background on an io thread. The chat-rule, latest-business
     * and emergency requests go out only when StringUtils.isNeedReq() is true. The same flag
     * decides, inside getPermissionWhiteList, whether the whitelist request is made.
     */
    public void onLocalNetOk() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initStreams();
        loadLastSyncTime();
        markUnsentAsFailed();
        boolean isNeedReq = StringUtils.isNeedReq();
        Debugger.d(TAG, "onLocalNetOk isNeedReq:" + isNeedReq);
        if (isNeedReq) {
            getStudentParentChatRule();
            getAllLastBusiness();
            getEmergencyNotice();
        }
        getPermissionWhiteList(isNeedReq);
        StringUtils.setSyncTime(0L);
    }

    /**
     * Builds a new relay, a new pipeline and an empty queue only when no live CompositeDisposable
     * exists. So calling onLocalNetOk again while the pipeline runs keeps the existing stream and
     * its queued items; only after reset does the queue start empty.
     */
    private void initStreams() {
        if (disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
            mediaTrigger = new ValueRelay<>();
            setupVideoPipeline();
            mediaQueue.clear();
        }
    }

    /**
     * onStop does nothing, so this reruns the onLocalNetOk sequence. If disposables is still live,
     * the video stream and its queue survive.
     */
    public void restart() {
        onStop();
        onLocalNetOk();
    }

    /**
     * Entry point for every message that should appear in a session, whether received or built
     * locally; sendMessage's not-friend tip also comes through here. It first sends a
     * GroupSettingRequest carrying the message id, both peer ids and the proto session type, then
     * counts the message as unread. If a listener for the same key is open and the id is not a
     * timestamp id, the message is acked and marked read at once, so an open chat adds no unread
     * count. An empty session key skips the listener step, and the message stays unread.
     */
    public void dispatchSessionMessage(ChatMessage messageEntity) {
        boolean isSessionOpened = false;
        // The request needs the proto form of the session type, not the local one.
        int sessionType = PbSessionTypes.getProtoSessionType(messageEntity.getSessionType());
        GroupSettingRequest request = new GroupSettingRequest(
                0, messageEntity.getMsgId(), messageEntity.getToId(), messageEntity.getFromId(), sessionType);
        IMProxy.sendTask(request);
        UnreadMsgManager.getInstance().addUnreadMsg(messageEntity);
        String sessionKey = messageEntity.getSessionKey();
        if (!TextUtils.isEmpty(sessionKey)) {
            if (sessionListeners != null && !sessionListeners.isEmpty()) {
                for (SessionListener sessionListener : sessionListeners) {
                    if (sessionKey.equals(sessionListener.getSessionKey())) {
                        sessionListener.onNewMessage(messageEntity);
                        isSessionOpened = true;
                    }
                }
            }
            // Timestamp ids belong to messages without a server id: sendMessage requires one, and
            // its ack replaces it with the server's id. So only messages that carry a server id
            // are acked and marked read.
            if (isSessionOpened
                    && !MessageIdGenerator.getInstance().isTimestampId(messageEntity.getMsgId())) {
                UnreadMsgManager.getInstance().ackReadMsg(messageEntity);
                UnreadMsgManager.getInstance().readUnreadMsg(messageEntity.getMsgId(), messageEntity.getSessionKey());
            }
        }
    }

    @Override
    public void onInit() {
        // Empties the restricted class ids. They stay empty until getStudentParentChatRule or
        // onPermissionWhiteListPush fills them again.
        limitedChatIds.clear();
    }

    /**
     * Stops the video stream and forgets the whitelist state. Both levels return to 0, so
     * getCurrentChatLevel and checkPermissionWhiteList fall back to LoginPrefs. limitedChatIds and
     * sessionListeners are left untouched, and mediaQueue is cleared only by the next initStreams.
     */
    public void reset() {
        disposeSubscriptions();
        inPermissionWhiteList = false;
        whiteListLoaded = false;
        lastChatLevel = 0;
        currentChatLevel = 0;
    }

    /**
     * Every event of this class goes through the default EventBus, including events that this
     * class also receives in onEvent.
     */
    public void postEvent(Object object) {
        EventBus.getDefault().post(object);
    }

    /**
     * Handles upload results and @-message updates posted on EventBus. Each branch saves the
     * entity and re-posts the same event object with a HANDLER_* action for the UI. That re-post
     * reaches this method again, where the HANDLER_* actions fall to default, so it doesn't loop.
     * The two success branches go on to send the message.
     */
    public void onEvent(ImageUploadEvent event) {
        ChatSyncAction action = event.getEvent();
        switch (action) {
            // Failure sets load status 4 and status 2, the same pair markUnsentAsFailed gives to
            // unfinished images. A later resend restarts the upload because uploadImageMessages
            // treats load status 4 as not yet uploaded.
            case IMAGE_UPLOAD_FAILED:
                ImageMessage imageMessage = (ImageMessage) event.getMessageEntity();
                imageMessage.setLoadStatus(4);
                imageMessage.setStatus(2);
                database.saveMessage(imageMessage);
                event.setEvent(ChatSyncAction.HANDLER_IMAGE_UPLOAD_FAILED);
                event.setMessageEntity(imageMessage);
                postEvent(event);
                break;
            case IMAGE_UPLOAD_SUCCESS:
                handleImageUploadSuccess(event);
                break;
            case VIDEO_UPLOAD_FAILED:
                VideoMessage videoMessage = (VideoMessage) event.getMessageEntity();
                videoMessage.setLoadStatus(4);
                videoMessage.setStatus(2);
                database.saveMessage(videoMessage);
                event.setEvent(ChatSyncAction.HANDLER_VIDEO_UPLOAD_FAILED);
                event.setMessageEntity(videoMessage);
                postEvent(event);
                break;
            case VIDEO_UPLOAD_SUCCESS:
                handleVideoUploadSuccess(event);
                break;
            // Sets status 6 on the message. When the message is its session's latest message, the
            // session's latest-message status is set to 6 as well, so the list row matches. The
            // list refresh event is posted in both cases.
            case AT_MESSAGE_UPDATE:
                AtMessage atMessage = (AtMessage) event.getMessageEntity();
                atMessage.setStatus(6);
                database.saveMessage(atMessage);
                SessionEntity2 sessionEntity = IMSessionManager.getInstance().findSessionByMessage(atMessage);
                if (atMessage.getMsgId() == sessionEntity.getLatestMsgId()) {
                    sessionEntity.setLatestMsgStatus(6);
                    database.saveSession(sessionEntity);
                }
                postEvent(new RecentSessionEvent(RecentSessionEvent.Type2.RECENT_SESSION_LIST_UPDATE));
                event.setEvent(ChatSyncAction.HANDLER_AT_MESSAGE_READ);
                event.setMessageEntity(atMessage);
                postEvent(event);
                break;
            default:
                break;
        }
    }

    /**
     * Completes a video whose files are uploaded. It decodes both URLs, reads the cover image's
     * size over HTTP, sets status 1 and load status 3, saves the message, notifies the UI and
     * sends. If decoding throws, both URLs stay empty strings and are stored that way. The image
     * fetch runs on the thread that delivered the event; if it fails, width and height keep their
     * earlier values. Nothing is saved or sent when the session key is empty.
     */
    private void handleVideoUploadSuccess(ImageUploadEvent event) {
        VideoMessage videoMessage = (VideoMessage) event.getMessageEntity();
        VideoMessageEntity messageEntity = videoMessage.videoMessageEntity;
        String imageUrlReal = messageEntity.imageUrl;
        String videoUrlReal = messageEntity.videoUrl;
        String decodeImageUrl = "";
        String decodeVideoUrl = "";
        try {
            decodeImageUrl = URLDecoder.decode(imageUrlReal, "utf-8");
            decodeVideoUrl = URLDecoder.decode(videoUrlReal, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            // 只读取图片尺寸
            URL url = new URL(decodeImageUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            InputStream in = conn.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and
            // returns no bitmap, so no pixel data is kept in memory.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            messageEntity.imageWidth = options.outWidth;
            messageEntity.imageHeight = options.outHeight;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        messageEntity.imageUrl = decodeImageUrl;
        messageEntity.videoUrl = decodeVideoUrl;
        // Load status 3 is the value uploadVideoMessage treats as uploaded, so a later resend of
        // this message goes straight to sendMessage without a second upload.
        videoMessage.setStatus(1);
        videoMessage.setLoadStatus(3);
        if (!TextUtils.isEmpty(videoMessage.getSessionKey())) {
            database.saveMessage(videoMessage);
            event.setEvent(ChatSyncAction.HANDLER_VIDEO_UPLOAD_SUCCESS);
            event.setMessageEntity(videoMessage);
            postEvent(event);
            sendMessage(videoMessage);
        }
    }

    /**
     * EventBus runs this on a background thread, so doRefreshLocalMsg's file reads and requests
     * stay off the thread that posted the snapshot. The SessionSnapshot comes from
     * doLoadHistoryMsg.
     */
    public void onEventBackgroundThread(SessionSnapshot event) {
        Debugger.d(TAG, "onEventBackgroundThread, load server message history, historyMsgEvent is " + event);
        doRefreshLocalMsg(event);
    }

    /**
     * Completes an uploaded image. It stores the decoded URL, status 1 and load status 3, saves
     * the message, notifies the UI and sends. The content is set to the decoded URL after the save
     * but before sendMessage, so the sent message carries the URL, and sendMessage's ack saves the
     * row again. An empty session key means nothing is saved or sent. If decoding throws, the URL
     * becomes an empty string.
     */
    private void handleImageUploadSuccess(ImageUploadEvent event) {
        ImageMessage imageMessage = (ImageMessage) event.getMessageEntity();
        String imageUrlReal = imageMessage.getUrl();
        String decodeUrl = "";
        try {
            decodeUrl = URLDecoder.decode(imageUrlReal, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(imageMessage.getSessionKey())) {
            imageMessage.setUrl(decodeUrl);
            imageMessage.setStatus(1);
            imageMessage.setLoadStatus(3);
            if (!TextUtils.isEmpty(imageMessage.getSessionKey())) {
                database.saveMessage(imageMessage);
                event.setEvent(ChatSyncAction.HANDLER_IMAGE_UPLOAD_SUCCESS);
                event.setMessageEntity(imageMessage);
                postEvent(event);
                imageMessage.setContent("" + decodeUrl + "");
                sendMessage(imageMessage);
            }
        }
    }

    /**
     * Core send path shared by every send, resend and forward method. The message must still carry
     * a timestamp id; otherwise this throws before anything is sent. The request goes out with msg
     * id 0 and the created time as related id. The anonymous request then applies the ack: kind 0
     * takes the server id and time and sets status 3, while kind 1 and any other kind set status
     * 2. Every outcome saves the message, updates its session and posts ACK_SEND_MESSAGE_OK or
     * ACK_SEND_MESSAGE_FAILURE. Because the method is synchronized, concurrent calls on the
     * instance run one at a time.
     */
    public synchronized void sendMessage(final ChatMessage messageEntity) {
        Debugger.d(TAG, "sendMessage start");
        boolean validMsgId = MessageIdGenerator.getInstance().isTimestampId(messageEntity.getMsgId());
        if (!validMsgId) {
            throw new RuntimeException("#sendMessage# msgId is wrong,cause by 0!");
        }
        Debugger.v(TAG, "sendMessage, msgEntity is " + messageEntity);
        int msgType = PbSessionTypes.getProtoMsgType(messageEntity.getMsgType());
        byte[] msgContent = messageEntity.getSendContent();
        long fromId = messageEntity.getFromId();
        long toId = messageEntity.getToId();
        int msgId = 0;
        // The created time doubles as the related id. resendMessage refreshes the created time
        // just before calling here.
        int relatedMsgId = messageEntity.getCreated();

        GroupMessageRequest send_message_request = new GroupMessageRequest(
                fromId, toId, msgId, relatedMsgId, msgType, msgContent, messageEntity.getUuid()) {
            @Override
            public int parseResponse(byte[] data, Bundle bundle, Handler handler) {
                try {
                    ProtoMessages.Event msg = ProtoMessages.Event.parseFrom(data);
                    // Kind 0 with source <= 0 cannot supply a server msg id, so this throws. This
                    // RuntimeException is not caught by the IOException handler below, so it
                    // leaves parseResponse.
                    if (msg.source <= 0 && msg.kind == 0) {
                        throw new RuntimeException("Msg ack error,cause by msgId <=0");
                    }
                    int status = msg.kind;
                    Debugger.d(TAG, "sendMessage message status:" + status);
                    switch (status) {
                        case 0:
                            // Replaces the local timestamp id with the server's id from
                            // msg.source, and the created time with msg.code.
                            messageEntity.setMsgId(msg.source);
                            messageEntity.setCreated(msg.code);
                            messageEntity.setStatus(3);
                            //群里开启好友聊天的tip
                            if (messageEntity instanceof TextMessage2) {
                                // For a TextMessage2, the text that was sent (recipient tip plus
                                // sender tip, see sendFriendTipMessage) is replaced before saving.
                                // The new text is the tip built from the recipient's remark, else
                                // the real name, else a single space, so the stored text names
                                // only the recipient.
                                ContactEntity contactEntity = IMContactManager.getInstance().getUser(messageEntity.getToId());
                                String name = "";
                                if (contactEntity != null) {
                                    if (!TextUtils.isEmpty(contactEntity.getRemark())) {
                                        name = contactEntity.getRemark();
                                    } else if (!TextUtils.isEmpty(contactEntity.getRealName())) {
                                        name = contactEntity.getRealName();
                                    }
                                }
                                messageEntity.setContent(context.getResources().getString(R.string.chat_friend_tip, TextUtils.isEmpty(name) ? " " : name));
                            }
                            Debugger.d(TAG, "buf2resp, send message successfully, messageEntity is " + String.valueOf(messageEntity));
                            //只更新当前消息
                            database.saveMessage(messageEntity);
                            IMSessionManager.getInstance().updateSessionByMessage(messageEntity);
                            postEvent(new ImageUploadEvent(ChatSyncAction.ACK_SEND_MESSAGE_OK, messageEntity));
                            break;
                        case 1:
                            // Kind 1 fails the message and then dispatches a local not-friend tip
                            // for the same two users into the session. This method doesn't save
                            // that tip; it only reaches the unread manager and any open listener.
                            messageEntity.setStatus(2);
                            database.saveMessage(messageEntity);
                            IMSessionManager.getInstance().updateSessionByMessage(messageEntity);
                            postEvent(new ImageUploadEvent(ChatSyncAction.ACK_SEND_MESSAGE_FAILURE, messageEntity));

                            NotFriendTipMessage sendNotFriendTipMessage = NotFriendTipMessage.buildForSend("", messageEntity.getFromId(), messageEntity.getToId());
                            sendNotFriendTipMessage.setContent(context.getString(R.string.chat_not_friend_tip));
                            IMMessageManager.getInstance().dispatchSessionMessage(sendNotFriendTipMessage);
                            break;
                        default:
                            messageEntity.setStatus(2);
                            database.saveMessage(messageEntity);
                            IMSessionManager.getInstance().updateSessionByMessage(messageEntity);
                            postEvent(new ImageUploadEvent(ChatSyncAction.ACK_SEND_MESSAGE_FAILURE, messageEntity));
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return super.parseResponse(data, bundle, handler);
            }

            @Override
            public void onError(int baseCode, int errorCode, Bundle bundle) {
                super.onError(baseCode, errorCode, bundle);
                messageEntity.setStatus(2);
                database.saveMessage(messageEntity);
                IMSessionManager.getInstance().updateSessionByMessage(messageEntity);
                postEvent(new ImageUploadEvent(ChatSyncAction.ACK_SEND_MESSAGE_FAILURE, messageEntity));
            }
        };
        IMProxy.sendTask(send_message_request);
    }

    /**
     * Handles one pushed chat message. It converts the message, builds the session key from
     * whether the login user sent it, and sets status 3. It saves before dispatchSessionMessage,
     * so listeners and the unread manager see a stored row; the session is updated last. Message
     * types 115, 26 and 116 also reload group remarks. The method is synchronized on the same
     * instance as sendMessage, so it doesn't overlap a send.
     */
    public synchronized void onReceiveMessage(ProtoMessages.Device imMsgData) {
        if (imMsgData == null) {
            Debugger.d(TAG, "onReceiveMessage imMsgData is null");
            return;
        }
        Debugger.d(TAG, "onReceiveMessage imMsgData is " + imMsgData);
        ChatMessage receiveMessage = MessageConverter.convertMsgData(imMsgData);
        receiveMessage.buildSessionKey(receiveMessage.isSend(IMLoginManager.getInstance().getPeerId()));
        receiveMessage.setStatus(3);
        if (receiveMessage.getMsgType() == 115
                || receiveMessage.getMsgType() == 26
                || receiveMessage.getMsgType() == 116) {
            GroupManager.getInstance().loadGroupRemarks();
        }

        Debugger.d(TAG, "onReceiveMessage receiveMessage is " + receiveMessage);
        database.saveMessage(receiveMessage);
        IMMessageManager.getInstance().dispatchSessionMessage(receiveMessage);
        IMSessionManager.getInstance().updateSessionByMessage(receiveMessage);
    }

    /**
     * Unlike sendAtMessage and the other helpers that save first, this doesn't save before
     * sending. The first save happens in sendMessage's ack or error handling, and meanwhile the
     * session shows status 1.
     */
    public void sendText(TextMessage3 textMessage3) {
        Debugger.d(TAG, "sendText start");
        textMessage3.setStatus(1);
        IMSessionManager.getInstance().updateSessionByMessage(textMessage3);
        sendMessage(textMessage3);
    }

    /**
     * Same pattern as sendText: status 1 and a session update, with no save until the ack.
     */
    public void sendRemindMessage(RemindMessage remindMessage) {
        Debugger.d(TAG, "sentRemindMessage start");
        remindMessage.setStatus(1);
        IMSessionManager.getInstance().updateSessionByMessage(remindMessage);
        sendMessage(remindMessage);
    }


    //发送@消息
    public void sendAtMessage(AtMessage message) {
        // The save comes before sendMessage, so the row exists while the ack is pending, and the
        // ack's save then updates that row.
        message.setStatus(1);
        DatabaseManager.getInstance().saveMessage(message);
        IMSessionManager.getInstance().updateSessionByMessage(message);
        sendMessage(message);
    }

    /**
     * Same save-then-send order as sendAtMessage; this is reached from resendMessage and
     * dispatchMessageWithGroup for display type 1009.
     */
    private void sendNoticeMessage(NoticeMessage noticeMessage) {
        noticeMessage.setStatus(1);
        DatabaseManager.getInstance().saveMessage(noticeMessage);
        IMSessionManager.getInstance().updateSessionByMessage(noticeMessage);
        sendMessage(noticeMessage);
    }

    /**
     * Same save-then-send order as sendAtMessage; this is used for display type 1010.
     */
    private void sendTextMessage(TextMessage textMessage) {
        textMessage.setStatus(1);
        DatabaseManager.getInstance().saveMessage(textMessage);
        IMSessionManager.getInstance().updateSessionByMessage(textMessage);
        sendMessage(textMessage);
    }

    //分享消息
    private void sendShareMessage(ShareMessage message) {
        // Same save-then-send order as sendAtMessage; this is used for the ShareMessage display
        // types.
        message.setStatus(1);
        DatabaseManager.getInstance().saveMessage(message);
        IMSessionManager.getInstance().updateSessionByMessage(message);
        sendMessage(message);
    }

    /**
     * Sends an image that already has its URL. Images that still need uploading go through
     * queueImageMessage instead.
     */
    public void sendImageMessage(ImageMessage imageMessage) {
        imageMessage.setStatus(1);
        DatabaseManager.getInstance().saveMessage(imageMessage);
        IMSessionManager.getInstance().updateSessionByMessage(imageMessage);
        sendMessage(imageMessage);
    }

    /**
     * Builds two versions of a friend-tip message. A clone carrying the recipient-name tip is
     * saved and shown in the session. The original gets that tip followed by the sender-name tip,
     * takes the clone's row id and is sent, so the ack's save in sendMessage writes the same row.
     * On ack, sendMessage replaces the content with the recipient tip again. A contact that isn't
     * found gives a single space in place of the name.
     */
    private void sendFriendTipMessage(TextMessage2 textMessage2) {
        textMessage2.setStatus(1);
        ContactEntity toContactEntity = IMContactManager.getInstance().getUser(textMessage2.getToId());
        String toName = "";
        String fromName = "";
        if (toContactEntity != null) {
            toName = UserNameUtils.getDisplayName(toContactEntity);
        }

        ContactEntity fromContactEntity = IMContactManager.getInstance().getUser(textMessage2.getFromId());
        if (fromContactEntity != null) {
            fromName = UserNameUtils.getDisplayName(fromContactEntity);
        }

        TextMessage2 clone = null;
        try {
            clone = textMessage2.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        String content = context.getResources().getString(R.string.chat_friend_tip,
                TextUtils.isEmpty(toName) ? " " : toName);
        clone.setContent(content);

        // The row id returned by this save is given below to the message that is actually sent.
        long primaryId = DatabaseManager.getInstance().saveMessage(clone);
        IMSessionManager.getInstance().updateSessionByMessage(clone);

        String subName = context.getResources().getString(R.string.chat_friend_tip,
                TextUtils.isEmpty(fromName) ? " " : fromName);
        // The sent text is the recipient-name tip followed directly by the sender-name tip, with
        // no separator.
        content += "" + subName;

        textMessage2.setContent(content);
        textMessage2.setId(primaryId);
        sendMessage(textMessage2);
    }

    /**
     * Sends an AudioMessage. Like sendText, it doesn't save before the ack.
     */
    public void sendSimpleMessage(AudioMessage messageEntity) {
        messageEntity.setStatus(1);
        IMSessionManager.getInstance().updateSessionByMessage(messageEntity);
        sendMessage(messageEntity);
    }


    /**
     * 传入一个图片消息，然后调用批量图片上传
     *
     * @param imageMessage 图片消息
     */
    private void queueImageMessage(ImageMessage imageMessage) {
        List<ImageMessage> imageMessages = new ArrayList<>();
        imageMessages.add(imageMessage);
        uploadImageMessages(imageMessages);
    }

    /**
     * Saves all given images in one batch, then handles each image by its load status. Statuses 1,
     * 2 and 4 set load status 2 and start UpLoadImageService with the message and the login token.
     * Status 3 sends at once. Any other value throws. The session is updated with the last image
     * in the list. Example: images with load statuses 1, 3 and 4 start two uploads and send one
     * message. A null or empty list does nothing.
     */
    public void uploadImageMessages(List<ImageMessage> imageMessageList) {
        if (imageMessageList == null || imageMessageList.size() <= 0) {
            return;
        }

        int nSize = imageMessageList.size();
        List<ChatMessage> dbList = new ArrayList<>();
        for (ImageMessage value : imageMessageList) {
            dbList.add(value);
        }

        DatabaseManager.getInstance().saveMessages(dbList);
        for (ImageMessage imageMessage : imageMessageList) {

            int status = imageMessage.getLoadStatus();
            switch (status) {
                case 1:
                case 2:
                case 4:
                    imageMessage.setLoadStatus(2);
                    Intent imService = new Intent(context, UpLoadImageService.class);
                    imService.putExtra("UPLOAD_IMAGE", imageMessage);
                    imService.putExtra("IM_TOKEN", IMLoginManager.getInstance().getToken());
                    context.startService(imService);
                    break;
                case 3:
                    sendMessage(imageMessage);
                    break;
                default:
                    throw new RuntimeException("");
            }
        }
        IMSessionManager.getInstance().updateSessionByMessage(imageMessageList.get(nSize - 1));
    }

    /**
     * Same scheme as uploadImageMessages for one video, using UpLoadVideoService. It uses the same
     * "UPLOAD_IMAGE" extra key as the image path, and the session is updated after the switch.
     */
    public void uploadVideoMessage(VideoMessage videoMessage) {
        if (videoMessage == null) {
            return;
        }

        List<ChatMessage> dbList = new ArrayList<>();
        dbList.add(videoMessage);
        DatabaseManager.getInstance().saveMessages(dbList);

        int status = videoMessage.getLoadStatus();
        switch (status) {
            case 1:
            case 2:
            case 4:
                videoMessage.setLoadStatus(2);
                Intent videoService = new Intent(context, UpLoadVideoService.class);
                videoService.putExtra("UPLOAD_IMAGE", videoMessage);
                videoService.putExtra("IM_TOKEN", IMLoginManager.getInstance().getToken());
                context.startService(videoService);
                break;
            case 3:
                sendMessage(videoMessage);
                break;
            default:
                throw new RuntimeException("");
        }
        IMSessionManager.getInstance().updateSessionByMessage(videoMessage);
    }

    /**
     * Resends a message. If the id is no longer a timestamp id, the message already has a server
     * id, so it is only marked status 3, saved and reported as acked, without sending. Otherwise
     * created and updated get the current time in seconds (5,000 ms gives 5), which sendMessage
     * sends as the related id. The display type then picks the send path. Images and videos go
     * through the upload paths, which send at once when load status is 3. An unknown display type
     * throws IllegalArgumentException with the type as its message.
     */
    public void resendMessage(final ChatMessage messageEntity) {
        if (messageEntity == null) {
            return;
        }
        boolean validMsgId = MessageIdGenerator.getInstance().isTimestampId(messageEntity.getMsgId());
        if (!validMsgId) {
            messageEntity.setStatus(3);
            database.saveMessage(messageEntity);
            postEvent(new ImageUploadEvent(ChatSyncAction.ACK_SEND_MESSAGE_OK, messageEntity));
            return;
        }
        // The SystemConfig calendar is read just below, so SystemConfig is initialised here if
        // needed.
        if (!SystemConfig.getInstance().isInitialized()) {
            SystemConfig.getInstance().init(context);
        }
        int timestamp = (int) (SystemConfig.getInstance().getCalendar().getTimeInMillis() / 1000L);
        messageEntity.setUpdated(timestamp);
        messageEntity.setCreated(timestamp);
        int msgType = messageEntity.getDisplayType();

        switch (msgType) {
            case 1:
                sendText((TextMessage3) messageEntity);
                break;
            case 2:
                queueImageMessage((ImageMessage) messageEntity);
                break;
            case 3:
                sendSimpleMessage((AudioMessage) messageEntity);
                break;
            //更新为真实的好友聊天
            case 1001:
                sendFriendTipMessage((TextMessage2) messageEntity);
                break;
            case 1007:
                sendAtMessage((AtMessage) messageEntity);
                break;
            case 1009:
                sendNoticeMessage((NoticeMessage) messageEntity);
                break;
            case 1010:
                sendTextMessage((TextMessage) messageEntity);
                break;
            case 1011:
                uploadVideoMessage((VideoMessage) messageEntity);
                break;
            // All five of these display types map to ShareMessage. dispatchMessageWithGroup
            // handles only the first four.
            case 40961:
            case 40962:
            case 40963:
            case 40964:
            case 45055:
                sendShareMessage((ShareMessage) messageEntity);
                break;
            default:
                throw new IllegalArgumentException("" + msgType);
        }
    }

    /**
     * 先告知UI现在DB的消息情况，然后UI在合适的时候调用
     * refreshRecentMsg去更新，或者直接在DB中获取
     */
    public List<ChatMessage> loadHistoryMsg(int refreshType, String cursor, SessionEntity sessionEntity) {
        // Replaced by the session's latest msg id when the cursor key has a session; otherwise
        // this value is passed on as lastMsgId.
        int lastMsgId = 99999999;
        if (!SystemConfig.getInstance().isInitialized()) {
            SystemConfig.getInstance().init(context);
        }
        // Page size, clamped to lastMsgId below: a session whose latest id is 5 asks for 5 rows.
        int limit = 18;
        SessionEntity2 entity = IMSessionManager.getInstance().getSessionByKey(cursor);
        if (entity != null) {
            lastMsgId = entity.getLatestMsgId();
        }
        Debugger.d(TAG, "loadHistoryMsg, pullTimes is " + refreshType
                + ", sessionKey is " + cursor + ", lastMsgId is " + lastMsgId);
        // With no messages yet or no key there is nothing to load, and no refresh event is posted.
        if (lastMsgId < 1 || TextUtils.isEmpty(cursor)) {
            return Collections.emptyList();
        }
        if (limit > lastMsgId) {
            limit = lastMsgId;
        }

        // This first page passes Integer.MAX_VALUE as the timestamp, while loadHistoryBefore
        // passes the given message's created time. Peer id and type come from the passed
        // SessionEntity, and the key comes from cursor.
        return doLoadHistoryMsg(refreshType, sessionEntity.getPeerId(),
                sessionEntity.getType(), cursor, lastMsgId, Integer.MAX_VALUE, limit);
    }

    /**
     * Loads the page before a given message. It uses its msg id minus 1 and its created time, asks
     * for 18 rows, and chooses the peer id by whether the login user sent the message.
     */
    public List<ChatMessage> loadHistoryBefore(final ChatMessage entity, int refreshType) {
        int nMsgId = entity.getMsgId() - 1;
        long loginId = IMLoginManager.getInstance().getPeerId();
        int timestamp = entity.getCreated();
        String sessionKey = entity.getSessionKey();
        return doLoadHistoryMsg(refreshType, entity.getPeerId(entity.isSend(loginId)), entity.getSessionType(),
                sessionKey, nMsgId, timestamp, 18);
    }

    /**
     * Reads up to cnt local messages through getRecentMessages. If none return and lastMsgId is a
     * server id, it builds a window of candidate ids and drops those the session's cache file
     * lists as not synced; if none are left, it tries one page lower by recursion. It posts a
     * SessionSnapshot for doRefreshLocalMsg when the page is empty, or when refreshType is 1 or a
     * multiple of 3 (1, 3, 6, 9 …). It returns the local page in every case.
     */
    private List<ChatMessage> doLoadHistoryMsg(int refreshType, long peerId, int sessionType,
                                               String sessionKey, int lastMsgId, int timestamp, int cnt) {
        if (lastMsgId < 1
                || TextUtils.isEmpty(sessionKey)) {
            return Collections.emptyList();
        }
        List<ChatMessage> localMsgLists;
        // cnt never exceeds lastMsgId: with lastMsgId 7, cnt becomes 7.
        if (cnt > lastMsgId) {
            cnt = lastMsgId;
        }
        localMsgLists = database.getRecentMessages(sessionKey, lastMsgId, timestamp, cnt);
        Debugger.v(TAG, "doLoadHistoryMsg, local message list is " + localMsgLists);
        int nLocalMsgCnt = localMsgLists.size();

        // The empty first branch means nothing is done here when rows came back or when lastMsgId
        // is a timestamp id.
        if (nLocalMsgCnt != 0 || MessageIdGenerator.getInstance().isTimestampId(lastMsgId)) {
        } else {
            try {
                //获取缓存的该session的未同步消息ID
                List<Integer> msgIds = new ArrayList<>();
                // Window traced for lastMsgId 50 and cnt 18. id starts at 33 and counts down while
                // it stays above 0, at most 50 and at least 15. That gives ids 33 down to 15,
                // nineteen in all.
                for (int id = lastMsgId - cnt + 1; id > 0 && id <= lastMsgId && id >= lastMsgId - cnt * 2 + 1; id--) {
                    msgIds.add(id);
                }
                // Cache layout is <cache dir>/<login peer id>/message_<session key>. The file
                // holds a JSON UnreadMsgManager.SyncMessage, and its noSyncMsgIds are removed from
                // the candidates. onReqMsgById writes this file.
                File file = new File(getCacheDir2() + File.separator + IMLoginManager.getInstance().getPeerId());
                if (file.exists()) {
                    file = new File(file, "message_" + sessionKey);
                    if (file.exists()) {
                        try {
                            BufferedSource source = Okio.buffer(Okio.source(file));
                            String str = source.readUtf8();
                            source.close();
                            GsonBuilder builder = new GsonBuilder();
                            Gson gson = builder.disableHtmlEscaping().create();
                            UnreadMsgManager.SyncMessage syncMessage = gson.fromJson(str, UnreadMsgManager.SyncMessage.class);
                            // A file that is missing, unparsable to null, or has an empty list
                            // leaves the window unchanged.
                            if (syncMessage != null && syncMessage.noSyncMsgIds != null && !syncMessage.noSyncMsgIds.isEmpty()) {
                                msgIds.removeAll(syncMessage.noSyncMsgIds);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                //如果msgIds为空就回去补全sessionKey的msgId
                if (msgIds.isEmpty()) {
                    // Every candidate is listed as not synced, so the next page down is tried:
                    // lastMsgId 50 with cnt 18 retries from 32. The recursion ends with an empty
                    // list once lastMsgId drops below 1.
                    lastMsgId = lastMsgId - cnt;
                    return doLoadHistoryMsg(refreshType, peerId, sessionType, sessionKey, lastMsgId, timestamp, cnt);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        // The snapshot carries this page's parameters to doRefreshLocalMsg through EventBus. count
        // is refreshType, limit is cnt, offset is lastMsgId, items is the local page, timestamp
        // holds the peer id, flags holds the session type and cursor holds the key.
        if (nLocalMsgCnt == 0 || refreshType == 1 || refreshType % 3 == 0) {
            SessionSnapshot event = new SessionSnapshot();
            event.count = refreshType;
            event.limit = cnt;
            event.offset = lastMsgId;
            event.items = localMsgLists;
            event.timestamp = peerId;
            event.flags = sessionType;
            event.cursor = sessionKey;
            postEvent(event);
        }
        return localMsgLists;
    }

    /**
     * Decides how to fill the gaps behind a page. For refreshType above 1, it takes the last
     * server id in the page, scanning from the end. For refreshType 1, it keeps the offset unless
     * that is a timestamp id, in which case it takes the first server id from the start. The
     * refresh covers three pages, so a limit of 18 gives 54. If still no server id is found, only
     * refreshType 1 asks the server for history; otherwise refreshDBMsg fetches the missing ids.
     */
    private void doRefreshLocalMsg(SessionSnapshot historyMsgEvent) {
        Debugger.d(TAG, "doRefreshLocalMsg, RefreshHistoryMsgEvent is " + historyMsgEvent);
        int lastMsgId = historyMsgEvent.offset;
        List<ChatMessage> msgs = historyMsgEvent.items;
        int msgCnt = msgs.size();
        if (historyMsgEvent.count > 1) {
            for (int i = msgCnt - 1; i >= 0; i--) {
                ChatMessage entity = msgs.get(i);
                if (!MessageIdGenerator.getInstance().isTimestampId(entity.getMsgId())) {
                    lastMsgId = entity.getMsgId();
                    break;
                }
            }
        } else {
            boolean isLocalError = MessageIdGenerator.getInstance().isTimestampId(lastMsgId);
            if (isLocalError) {
                for (ChatMessage entity : msgs) {
                    if (!MessageIdGenerator.getInstance().isTimestampId(entity.getMsgId())) {
                        lastMsgId = entity.getMsgId();
                        break;
                    }
                }
            }
        }
        final int REFRESH_CNT = historyMsgEvent.limit * 3;
        long destId = historyMsgEvent.timestamp;
        int sessionType = historyMsgEvent.flags;
        String sessionKey = historyMsgEvent.cursor;
        if (MessageIdGenerator.getInstance().isTimestampId(lastMsgId)) {
            if (historyMsgEvent.count == 1) {
                reqHistoryMsgNet(destId, sessionType, lastMsgId, REFRESH_CNT);
            }
        } else {
            refreshDBMsg(destId, sessionType, sessionKey, lastMsgId, REFRESH_CNT);
        }
    }

    /**
     * Fills holes in the id range from start to lastMsgId, where start is lastMsgId − cnt but at
     * least 1. With lastMsgId 100 and cnt 54 the range is 46..100, which is 55 ids; if the
     * database holds all 55, it returns. Otherwise it requests by id the missing ids, minus those
     * the cache file lists as not synced. If the cache removes them all, it repeats on the range
     * ending at 45, and it stops once the end drops below 1.
     */
    private void refreshDBMsg(long destId, int sessionType,
                              String sessionKey, int lastMsgId, int cnt) {
        Debugger.d(TAG, "refreshDBMsg, peerId is " + destId + ", lastMsgId is " + lastMsgId + ", refreshCnt is " + cnt);
        if (lastMsgId < 1) {
            return;
        }
        int start = 1;
        int end = lastMsgId;
        int refreshCnt = cnt;
        int tmpStart = lastMsgId - refreshCnt;
        if (tmpStart >= 1) {
            start = tmpStart;
        }
        List<Integer> dbMsgIds = database.getMessageIds(sessionKey, start, end);
        int nDbMsgIdCnt = dbMsgIds.size();
        int nCnt = end - start + 1;
        if (nDbMsgIdCnt == nCnt) {
            return;
        }
        List<Integer> loadMsgIds = new ArrayList<>();
        for (int index = start; index <= end; ++index) {
            if (!dbMsgIds.contains(index)) {
                loadMsgIds.add(index);
            }
        }

        if (loadMsgIds.isEmpty()) {
            return;
        }

        try {
            //获取缓存的该session的未同步消息ID
            File file = new File(getCacheDir2() + File.separator + IMLoginManager.getInstance().getPeerId());
            if (file.exists()) {
                file = new File(file, "message_" + sessionKey);
                if (file.exists()) {
                    try {
                        BufferedSource source = Okio.buffer(Okio.source(file));
                        String str = source.readUtf8();
                        source.close();
                        GsonBuilder builder = new GsonBuilder();
                        Gson gson = builder.disableHtmlEscaping().create();
                        UnreadMsgManager.SyncMessage syncMessage = gson.fromJson(str, UnreadMsgManager.SyncMessage.class);
                        if (syncMessage != null && syncMessage.noSyncMsgIds != null && !syncMessage.noSyncMsgIds.isEmpty()) {
                            loadMsgIds.removeAll(syncMessage.noSyncMsgIds);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        //如果msgIds为空就回去补全sessionKey的msgId
        if (loadMsgIds.isEmpty()) {
            refreshDBMsg(destId, sessionType, sessionKey, start - 1, refreshCnt);
        } else {
            reqMsgById(destId, sessionType, loadMsgIds);
        }

    }

    /**
     * Asks the server for up to cnt messages from lastMsgId for this peer. The request carries the
     * login id as requester and the proto form of the session type.
     */
    private void reqHistoryMsgNet(long peerId, final int peerType, int lastMsgId, int cnt) {
        long loginId = IMLoginManager.getInstance().getPeerId();
        Debugger.d(TAG, "reqHistoryMsgNet, peerId is " + peerId + ", peerType is "
                + peerType + ", lastMsgId is " + lastMsgId + ", cnt is " + cnt);
        GroupInfoRequest getHistoryMsgRequest = new GroupInfoRequest(loginId, PbSessionTypes.getProtoSessionType(peerType), peerId, lastMsgId, cnt);
        IMProxy.sendTask(getHistoryMsgRequest);
    }

    /**
     * Copies the ids into an int array and sends one GroupMembersRequest for exactly those ids. A
     * null or empty list sends nothing.
     */
    private void reqMsgById(long peerId, final int peerType, List<Integer> msgIds) {
        Debugger.d(TAG, "reqMsgById, peerId is " + peerId + ", sessionType is " + peerType + ", msgIds is " + msgIds);
        if (msgIds == null || msgIds.isEmpty()) {
            return;
        }
        long userId = IMLoginManager.getInstance().getPeerId();
        int sessionType = PbSessionTypes.getProtoSessionType(peerType);
        int nReqMsgIds[] = new int[msgIds.size()];
        int nPos = 0;
        for (int msgId : msgIds) {
            nReqMsgIds[nPos++] = msgId;
        }
        Debugger.d(TAG, "reqMsgById, peerId is " + peerId + ", userId is " + userId);
        GroupMembersRequest req = new GroupMembersRequest(userId, sessionType, peerId, nReqMsgIds);
        IMProxy.sendTask(req);
    }

    /**
     * Stores the messages the server returned for specific ids. Each converted message gets the
     * session key built from the record's timestamp and converted kind. It gets status 7 when its
     * duration field is 2. In groups, types 113 and 115 are kept only as VerifyMemberMessage or
     * ApplyJoinGroupMessage. After the to-id is set below, status-7 messages are dropped and the
     * rest are saved in one batch. The session's cache file is then rewritten and
     * HISTORY_MSG_OBTAIN is posted; an empty result posts nothing.
     */
    public void onReqMsgById(final ProtoMessages.PeerRecord peerRecord) {
        long fromId = peerRecord.version;
        long localId = peerRecord.timestamp;
        int peerType = MessageConverter.getJavaSessionType(peerRecord.kind);
        String sessionKey = SessionKeyBuilder.buildSessionKey(localId, peerType);
        final ChatProto.MediaFile[] msgList = peerRecord.peers;
        Debugger.d(TAG, "onReqMsgById, msgList size is " + msgList.length);
        if (msgList.length <= 0) {
            return;
        }
        List<ChatMessage> dbMessages = new ArrayList<>();
        final List<Integer> syncMessageIds = new ArrayList<>();
        for (ChatProto.MediaFile messageInfo : msgList) {
            ChatMessage entity = MessageConverter.convertMsgInfo(messageInfo);
            Debugger.v(TAG, "onReqMsgById, MessageEntity is " + entity);
            if (entity == null) {
                continue;
            }

            entity.setSessionKey(sessionKey);
            if (messageInfo.duration == 2) {
                entity.setStatus(7);
            }

            if (peerType == 2 && 113 == entity.getMsgType()
                    && !(entity instanceof VerifyMemberMessage)) {
                continue;
            }

            if (peerType == 2 && 115 == entity.getMsgType()
                    && !(entity instanceof ApplyJoinGroupMessage)) {
                continue;
            }

            // Group (type 2): the to-id is the local id when the sender field (size) equals the
            // record's version id, and the version id otherwise. Single chat (type 1): the to-id
            // is the local id when the message's from-id equals the version id, and the version id
            // otherwise.
            switch (peerType) {
                case 2:
                    long realSendId = messageInfo.size;
                    if (realSendId == fromId) {
                        entity.setToId(localId);
                    } else {
                        entity.setToId(fromId);
                    }
                    // For codec 128 the content gets a prefix chosen by sender. The login user
                    // gets the group_myself string, sender id 888 gets the platform-manager
                    // string, and anyone else gets the group-owner string.
                    if (messageInfo.codec == 128) {
                        Resources resourses = context.getResources();
                        StringBuilder sb = new StringBuilder();
                        if (realSendId == IMLoginManager.getInstance().getPeerId()) {
                            sb.append(resourses.getString(R.string.group_myself));
                        } else if (realSendId == 888L) {
                            sb.append(resourses.getString(R.string.common_platform_manager));
                        } else {
                            sb.append(resourses.getString(R.string.group_owner));
                        }

                        sb.append(entity.getContent());
                        entity.setContent(sb.toString());
                    }
                    break;
                case 1:
                    if (entity.getFromId() == fromId) {
                        entity.setToId(localId);
                    } else {
                        entity.setToId(fromId);
                    }
                    break;
                default:
                    break;
            }
            // Status-7 messages are not stored here, unlike in onReqHistoryMsg, which saves them
            // too.
            if (entity.getStatus() != 7) {
                dbMessages.add(entity);
            }
        }

        if (dbMessages.isEmpty()) {
            Debugger.d(TAG, "onReqMsgById, dbEntity is empty!");
            return;
        }
        //批量插入DB
        database.saveMessages(dbMessages);
        // Creates the per-user cache directory if needed, then adds syncMessageIds to the file's
        // noSyncMsgIds and writes the whole JSON back. File errors are printed, and the history
        // event is still posted.
        try {
            File file = new File(getCacheDir2() + File.separator + IMLoginManager.getInstance().getPeerId());
            if (!file.exists()) {
                file.mkdir();
            }
            file = new File(file, "message_" + SessionKeyBuilder.buildSessionKey(peerRecord.timestamp, peerRecord.kind));
            UnreadMsgManager.SyncMessage syncMessage = new UnreadMsgManager.SyncMessage();
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.disableHtmlEscaping().create();
            //如果有记录
            if (file.exists()) {
                BufferedSource source = Okio.buffer(Okio.source(file));
                String str = source.readUtf8();
                source.close();
                syncMessage = gson.fromJson(str, UnreadMsgManager.SyncMessage.class);
            }
            if (syncMessage != null) {
                syncMessage.noSyncMsgIds.addAll(syncMessageIds);
                //更新未同步Ids
                if (!file.exists()) {
                    file.createNewFile();
                }
                BufferedSink sink = Okio.buffer(Okio.sink(file));
                sink.writeUtf8(gson.toJson(syncMessage));
                sink.flush();
                sink.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        ImageUploadEvent event = new ImageUploadEvent();
        event.setEvent(ChatSyncAction.HISTORY_MSG_OBTAIN);
        postEvent(event);
    }

    /**
     * Stores a page of history from the server. Messages are converted, marked status 7 when
     * duration is 2, and keyed to the record's session. In groups, every to-id is the group id,
     * and codec 128 adds the same prefix as onReqMsgById, chosen by the record's version id rather
     * than each message's sender. Single chats pick the to-id as onReqMsgById does. All converted
     * messages, status 7 included, are saved in one batch and HISTORY_MSG_OBTAIN is posted. An
     * empty page posts nothing.
     */
    public void onReqHistoryMsg(ProtoMessages.Report historyMsgRsp) {
        long fromId = historyMsgRsp.version;
        final int peerType = MessageConverter.getJavaSessionType(historyMsgRsp.kind);
        long localId = historyMsgRsp.timestamp;
        String sessionKey = SessionKeyBuilder.buildSessionKey(localId, peerType);
        final ChatProto.MediaFile[] msgList = historyMsgRsp.peers;
        Debugger.v(TAG, "onReqHistoryMsg, msgList size is " + msgList.length);
        List<ChatMessage> dbMessages = new ArrayList<>();
        for (ChatProto.MediaFile messageInfo : msgList) {
            ChatMessage entity = MessageConverter.convertMsgInfo(messageInfo);
            if (entity == null) {
                continue;
            }
            Debugger.v(TAG, "onReqHistoryMsg, messageEntity is " + entity);
            if (messageInfo.duration == 2) {
                entity.setStatus(7);
            }
            entity.setSessionKey(sessionKey);
            switch (peerType) {
                case 2:
                    entity.setToId(localId);
                    if (messageInfo.codec == 128) {
                        Resources resourses = context.getResources();
                        StringBuilder sb = new StringBuilder();
                        if (fromId == IMLoginManager.getInstance().getPeerId()) {
                            sb.append(resourses.getString(R.string.group_myself));
                        } else if (fromId == 888L) {
                            sb.append(resourses.getString(R.string.common_platform_manager));
                        } else {
                            sb.append(resourses.getString(R.string.group_owner));
                        }

                        sb.append(entity.getContent());
                        entity.setContent(sb.toString());
                    }
                    break;
                case 1:
                    if (entity.getFromId() == fromId) {
                        entity.setToId(localId);
                    } else {
                        entity.setToId(fromId);
                    }
                    break;
                default:
                    break;
            }
            dbMessages.add(entity);
        }
        int nMsgCount = dbMessages.size();
        if (nMsgCount <= 0) {
            return;
        }

        //批量插入DB
        database.saveMessages(dbMessages);
        ImageUploadEvent event = new ImageUploadEvent();
        event.setEvent(ChatSyncAction.HISTORY_MSG_OBTAIN);
        postEvent(event);
    }

    public void clearLocalMessages() {
        database.clearMessages();
    }

    /**
     * Applies pushed read and delete states for announcements. A pair with first 2 counts as read
     * and first 3 as delete. Second 101 or 102 picks one of the two notice sessions, and other
     * values are ignored. Sets remove duplicates, so an id pushed twice counts once.
     */
    public void onIMNoticeStatusNotify(ProtoMessages.ZoneGroup noticeStatusNotify) {
        if (noticeStatusNotify == null) {
            Debugger.d(TAG, "get push announce data noticeStatusNotify is null");
            return;
        }
        ProtoMessages.Pair2[] zones = noticeStatusNotify.zones;
        if (zones == null || zones.length <= 0) {
            Debugger.d(TAG, "get push announce data noticeStatusNotify list is null");
            return;
        }
        Debugger.d(TAG, "get push announce data success");

        Set<String> platformReadList = new HashSet<>();
        Set<String> schoolReadList = new HashSet<>();
        Set<String> platformDeleteList = new HashSet<>();
        Set<String> schoolDeleteList = new HashSet<>();

        for (ProtoMessages.Pair2 pair : zones) {
            switch (pair.first) {
                //已读的
                case 2:
                    if (pair.second == 101) {
                        platformReadList.add(pair.name);
                    } else if (pair.second == 102) {
                        schoolReadList.add(pair.name);
                    }
                    break;
                //删除的
                case 3:
                    if (pair.second == 101) {
                        platformDeleteList.add(pair.name);
                    } else if (pair.second == 102) {
                        schoolDeleteList.add(pair.name);
                    }
                    break;
                default:
                    break;
            }
        }
        Debugger.d(TAG, "get push announce data platformReadList size " + platformReadList.size());
        if (platformReadList.size() > 0) {
            String platformSessionKey = SessionKeyBuilder.buildSessionKey(UnreadMsgManager.NOTICE_PEER_ID, 101);
            GroupMemberInfo groupMemberInfo = UnreadMsgManager.getInstance().getUnreadEntity(platformSessionKey);
            if (groupMemberInfo != null) {
                // An unread count of 5 with 2 read ids leaves 3, which is stored before the list
                // refresh. A result below 0 is not stored; the latest announcement of that type is
                // fetched instead.
                int unreadCount = groupMemberInfo.getUnreadCnt() - platformReadList.size();
                Debugger.d(TAG, "onIMNoticeStatusNotify platform sessionType unread count" + unreadCount);
                if (unreadCount < 0) {
                    getLatestAfficheByType(101);
                } else {
                    groupMemberInfo.setUnreadCnt(unreadCount);
                    postEvent(new RecentSessionEvent(RecentSessionEvent.Type2.RECENT_SESSION_LIST_UPDATE));
                }
            }
        }

        Debugger.d(TAG, "get push announce data schoolReadList size " + schoolReadList.size());
        if (schoolReadList.size() > 0) {
            String schoolSessionKey = SessionKeyBuilder.buildSessionKey(UnreadMsgManager.NOTICE_PEER_ID, 102);
            GroupMemberInfo groupMemberInfo = UnreadMsgManager.getInstance().getUnreadEntity(schoolSessionKey);
            if (groupMemberInfo != null) {
                int unreadCount = groupMemberInfo.getUnreadCnt() - schoolReadList.size();
                Debugger.d(TAG, "onIMNoticeStatusNotify school sessionType unread count" + unreadCount);
                if (unreadCount < 0) {
                    getLatestAfficheByType(102);
                } else {
                    groupMemberInfo.setUnreadCnt(unreadCount);
                    postEvent(new RecentSessionEvent(RecentSessionEvent.Type2.RECENT_SESSION_LIST_UPDATE));
                }
            }
        }

        Debugger.d(TAG, "get push announce data platformDeleteList size " + platformDeleteList.size());
        // A delete refetches the latest announcement only if the session exists. The deleted ids
        // are always posted for the announcement lists, with the type as count.
        if (platformDeleteList.size() > 0) {
            String platformSessionKey = SessionKeyBuilder.buildSessionKey(UnreadMsgManager.NOTICE_PEER_ID, 101);

            SessionEntity2 sessionEntity = IMSessionManager.getInstance().getSessionByKey(platformSessionKey);
            Debugger.d(TAG, "onIMNoticeStatusNotify platform delete SessionEntity:" + sessionEntity);
            if (sessionEntity != null) {
                getLatestAfficheByType(101);
            }
            postEvent(new AfficheEvent(AfficheEvent.AfficheAction.PUSH_DELETE_LEKE_ANNOUNCE_DATA,
                    new ArrayList<String>(platformDeleteList),
                    101));
        }

        Debugger.d(TAG, "get push announce data schoolDeleteList size " + schoolDeleteList.size());
        if (schoolDeleteList.size() > 0) {
            String schoolSessionKey = SessionKeyBuilder.buildSessionKey(UnreadMsgManager.NOTICE_PEER_ID, 102);

            SessionEntity2 sessionEntity = IMSessionManager.getInstance().getSessionByKey(schoolSessionKey);
            Debugger.d(TAG, "onIMNoticeStatusNotify school delete SessionEntity:" + sessionEntity);
            if (sessionEntity != null) {
                getLatestAfficheByType(102);
            }
            postEvent(new AfficheEvent(AfficheEvent.AfficheAction.PUSH_DELETE_SCHOOL_ANNOUNCE_DATA,
                    new ArrayList<>(schoolDeleteList), 102));
        }

    }

    /**
     * Fetches the current emergency announcements for the login role and gives them to
     * UnreadMsgManager. The role id travels as JSON in the form's data field, next to the device,
     * version and token parameters. Network failures are ignored, and parse errors are only
     * printed.
     */
    private void getEmergencyNotice() {
        Debugger.d(TAG, "getEmergencyNotice start");
        Map<String, Object> params = new HashMap<>();
        params.put("type", "");
        params.put("", "notice");
        params.put("", "findEmergencyAffiche");
        params.put("device", "android");
        params.put("vercode", appVersion);
        params.put("ticket", IMLoginManager.getInstance().getToken());
        Map<String, Object> data = new HashMap<>();
        long roleId = IMLoginManager.getInstance().getRoleId();
        data.put("roleId", roleId);
        FormBody.Builder builder = new FormBody.Builder();
        String lt = HttpJsonUtils.toJson(data);
        builder.add("data", lt);
        FormBody body = builder.build();
        ApiService apiService = HttpManager.getInstance().apiRetrofit
                .create(ApiService.class);
        apiService.postForm("https://api.school-im.example/api/w/invoke.htm", params, body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    EmergencyAfficheResponse emergencyAfficheResponse;
                    String str;
                    try {
                        // The body is decoded with the platform default charset. Any exception
                        // while reading or parsing is printed and dropped.
                        str = new String(response.body().bytes(), Charset.defaultCharset());
                        emergencyAfficheResponse = HttpJsonUtils.parseResponse(str, EmergencyAfficheResponse.class);
                        if (emergencyAfficheResponse != null) {
                            UnreadMsgManager.getInstance().setEmergencyAffiches(emergencyAfficheResponse.emergencyAffiches);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Handles pushed announcements, first sorted in Announcement's natural order. For each one, an
     * emergency value of 1 adds an EmergencyAffiche. A LastBusiness joins the batch for
     * updateSessionsByBusiness, and an AfficheSummary is posted at once as PUSH_ADD_ANNOUNCE_DATA
     * with the type as count. Type-101 summaries are also collected and posted together at the end
     * as PUSH_ADD_LEKE_ANNOUNCE_DATA_COUNT. The temp map carries per-session totals across the
     * whole batch.
     */
    public void onIMPushNoticeReq(ProtoMessages.Wrapper imNoticeReq) {
        if (imNoticeReq == null) {
            Debugger.d(TAG, "onIMPushNoticeReq rsp is null");
            return;
        }
        List<Announcement> announcementList = MessageConverter.getAnnouncementList(imNoticeReq.body);
        if (announcementList == null || announcementList.isEmpty()) {
            Debugger.d(TAG, "onIMPushNoticeReq announcementList null");
            return;
        }

        Collections.sort(announcementList);
        LastBusiness lastBusiness;
        AfficheSummary summary;
        List<LastBusiness> pushDatas = new ArrayList<>();
        HashMap<String, Integer> tempSessionsUnreadCountMap = new HashMap<>();
        List<AfficheSummary> platformAfficheSummaries = new ArrayList<>();
        List<EmergencyAffiche> emergencyAffiches = new ArrayList<>();
        Debugger.d(TAG, "onIMPushNoticeReq announcementList size " + announcementList.size());
        EmergencyAffiche emergencyAffiche;
        for (int i = 0, len = announcementList.size(); i < len; i++) {
            Announcement announce = announcementList.get(i);
            if (announce.emergency.intValue() == 1) {
                emergencyAffiche = new EmergencyAffiche();
                emergencyAffiche.id = announce.uuid;
                emergencyAffiche.start = announce.startTime;
                emergencyAffiches.add(emergencyAffiche);
            }
            lastBusiness = buildLastBusiness(announce, tempSessionsUnreadCountMap);
            summary = buildAfficheSummary(announce);
            if (lastBusiness != null) {
                pushDatas.add(lastBusiness);
            }
            if (summary != null) {
                Debugger.d(TAG, "onIMPushNoticeReq add announce count " + i + ";summary:" + summary);
                List<AfficheSummary> afficheSummaries = new ArrayList<>();
                afficheSummaries.add(summary);
                AfficheEvent event = new AfficheEvent();
                event.updateAction(AfficheEvent.AfficheAction.PUSH_ADD_ANNOUNCE_DATA, afficheSummaries);
                event.setCount(announce.type.intValue());
                postEvent(event);
                if (announce.type.intValue() == 101) {
                    platformAfficheSummaries.add(summary);
                }
            }
        }
        // The emergency list replaces UnreadMsgManager's list only when this push contained at
        // least one emergency entry.
        if (emergencyAffiches.size() > 0) {
            Debugger.d(TAG, "onIMPushNoticeReq have emergencyAffiches");
            UnreadMsgManager.getInstance().setEmergencyAffiches(emergencyAffiches);
        }
        Debugger.d(TAG, "onIMPushNoticeReq pushDatas size:" + pushDatas.size());
        if (pushDatas.size() > 0) {
            IMSessionManager.getInstance().updateSessionsByBusiness(pushDatas, true);
        }

        Debugger.d(TAG, "onIMPushNoticeReq platform msg push  afficheSummaries size:" + platformAfficheSummaries.size());
        if (platformAfficheSummaries.size() > 0) {
            AfficheEvent event = new AfficheEvent();
            event.updateAction(AfficheEvent.AfficheAction.PUSH_ADD_LEKE_ANNOUNCE_DATA_COUNT, platformAfficheSummaries);
            postEvent(event);
        }
    }

    /**
     * Copies the push fields into a LastBusiness. A null image or type name becomes an empty
     * string, and a missing type name becomes the string for type 101 or 102. total is the running
     * unread count for the type's notice session within one push. The first announcement starts
     * from UnreadMsgManager's count plus 1, or 1 when there is no entry, and later ones add 1 to
     * the map value. Example: unread 4 and three type-101 announcements in one push give totals 5,
     * 6 and 7.
     */
    private LastBusiness buildLastBusiness(Announcement announcement, Map<String, Integer> tempSessionsUnreadCountMap) {
        if (announcement == null) {
            Debugger.d(TAG, "push Announcement is null");
            return null;
        }
        LastBusiness lastBusiness = new LastBusiness();
        lastBusiness.content = announcement.content;
        lastBusiness.coverImg = announcement.coverImage == null ? "" : announcement.coverImage;
        lastBusiness.typeName = announcement.typeName == null ? "" : announcement.typeName;
        lastBusiness.switchImage = announcement.switchImage == null ? "" : announcement.switchImage;
        lastBusiness.createdOn = "" + announcement.startTime;
        lastBusiness.businessId = announcement.uuid;
        lastBusiness.total = 0;
        lastBusiness.todoTotal = 0;
        lastBusiness.typeId = announcement.type;
        lastBusiness.title = announcement.title;
        String typeName = "";
        if (TextUtils.isEmpty(announcement.typeName)) {
            if (announcement.type.intValue() == 101) {
                typeName = context.getString(R.string.common_le_ke_net);
            } else if (announcement.type.intValue() == 102) {
                typeName = context.getString(R.string.common_school_announce);
            }
        } else {
            typeName = announcement.typeName;
        }

        lastBusiness.typeName = typeName;
        String sessionKey = SessionKeyBuilder.buildSessionKey(UnreadMsgManager.NOTICE_PEER_ID, lastBusiness.typeId);
        if (tempSessionsUnreadCountMap.containsKey(sessionKey)) {
            int oldCount = tempSessionsUnreadCountMap.get(sessionKey);
            lastBusiness.total = oldCount + 1;
            tempSessionsUnreadCountMap.put(sessionKey, lastBusiness.total);
        } else {
            GroupMemberInfo groupMemberInfo = UnreadMsgManager.getInstance().getUnreadEntity(sessionKey);
            if (groupMemberInfo == null) {
                lastBusiness.total = 1;
            } else {
                lastBusiness.total = groupMemberInfo.getUnreadCnt() + 1;
            }
            tempSessionsUnreadCountMap.put(sessionKey, lastBusiness.total);
        }
        return lastBusiness;
    }

    /**
     * Copies the fields the announcement lists show into an AfficheSummary, taking the type from
     * businessType rather than type.
     */
    private AfficheSummary buildAfficheSummary(Announcement announcement) {
        if (announcement == null) {
            Debugger.d(TAG, "push Announcement is null");
            return null;
        }

        AfficheSummary afficheSummary = new AfficheSummary();
        afficheSummary.content = announcement.content;
        afficheSummary.id = announcement.uuid;
        afficheSummary.start = announcement.startTime;
        afficheSummary.title = announcement.title;
        afficheSummary.type = announcement.businessType;
        afficheSummary.typeImage = announcement.typeImage;
        return afficheSummary;
    }

    /**
     * Applies pushed read and delete states for system messages, but only when the push names the
     * login user. Summaries with level 2 go to the read map and level 3 to the delete map, grouped
     * by their count field, which is used as the type. Each group is then handled once.
     */
    public void onWebMessageStatusNotify(ProtoMessages.Roster webMessageStatusNotify) {
        if (webMessageStatusNotify == null) {
            return;
        }
        long userId = webMessageStatusNotify.version;
        if (IMLoginManager.getInstance().getPeerId() != userId) {
            return;
        }
        List<MessageSummary> messageSummaries = MessageConverter.getWebMessageStatusList(webMessageStatusNotify);
        if (messageSummaries == null || messageSummaries.isEmpty()) {
            return;
        }
        Map<Integer, Set<String>> readMaps = new HashMap<>();
        Map<Integer, Set<String>> deleteMaps = new HashMap<>();
        MessageSummary messageSummary;
        int count;
        int level;
        for (int i = 0; i < messageSummaries.size(); i++) {
            messageSummary = messageSummaries.get(i);
            count = messageSummary.count;
            level = messageSummary.level;
            switch (level) {
                case 2:
                    if (readMaps.containsKey(count)) {
                        Set<String> ids = readMaps.get(count);
                        ids.add(messageSummary.text);
                    } else {
                        Set<String> ids = new HashSet<>();
                        ids.add(messageSummary.text);
                        readMaps.put(count, ids);
                    }
                    break;
                case 3:
                    if (deleteMaps.containsKey(count)) {
                        Set<String> ids = deleteMaps.get(count);
                        ids.add(messageSummary.text);
                    } else {
                        Set<String> ids = new HashSet<>();
                        ids.add(messageSummary.text);
                        deleteMaps.put(count, ids);
                    }
                    break;
                default:
                    break;
            }
        }
        Debugger.d(TAG, "onWebMessageStatusNotify readMaps size " + readMaps.size());
        if (readMaps.size() > 0) {
            for (Map.Entry<Integer, Set<String>> entry : readMaps.entrySet()) {
                int type = entry.getKey();
                // The cast holds because every set in these maps is created as a HashSet above.
                HashSet<String> readList = (HashSet<String>) entry.getValue();
                handlePushMessageRead(type, readList);
            }
        }
        Debugger.d(TAG, "onWebMessageStatusNotify deleteMaps size " + deleteMaps.size());
        if (deleteMaps.size() > 0) {
            for (Map.Entry<Integer, Set<String>> entry : deleteMaps.entrySet()) {
                int type = entry.getKey();
                HashSet<String> deleteList = (HashSet<String>) entry.getValue();
                handlePushMessageDelete(type, deleteList);
            }
        }
    }

    /**
     * Same rule as for announcements: unread minus read ids is stored when it is not negative.
     * Below 0, the last message of that type is fetched instead and the count is left as it is.
     */
    private void handlePushMessageRead(int type, HashSet<String> readList) {
        if (readList == null || readList.size() == 0) {
            Debugger.d(TAG, "handlePushMessageRead id list is null");
            return;
        }
        Debugger.d(TAG, "handlePushMessageRead type:" + type + ":readList size:" + readList.size());
        String sessionKey = SessionKeyBuilder.buildSessionKey(UnreadMsgManager.NOTICE_PEER_ID, type);
        GroupMemberInfo groupMemberInfo = UnreadMsgManager.getInstance().getUnreadEntity(sessionKey);
        if (groupMemberInfo != null) {
            int unreadCount = groupMemberInfo.getUnreadCnt() - readList.size();
            if (unreadCount < 0) {
                getLastMessageTodoOrNotify(type);
            } else {
                groupMemberInfo.setUnreadCnt(unreadCount);
                postEvent(new RecentSessionEvent(RecentSessionEvent.Type2.RECENT_SESSION_LIST_UPDATE));
            }
        }
    }

    /**
     * Refetches the type's last message only when its session exists. It then always posts the
     * deleted ids with the type as count.
     */
    private void handlePushMessageDelete(int type, HashSet<String> readList) {
        if (readList == null || readList.size() == 0) {
            Debugger.d(TAG, "handlePushMessageDelete id list is null");
            return;
        }
        Debugger.d(TAG, "handlePushMessageDelete type:" + type + ":deletes size:" + readList.size());
        String sessionKey = SessionKeyBuilder.buildSessionKey(UnreadMsgManager.NOTICE_PEER_ID, type);
        SessionEntity2 sessionEntity = IMSessionManager.getInstance().getSessionByKey(sessionKey);
        if (sessionEntity != null) {
            getLastMessageTodoOrNotify(type);
        }
        MessageState event = new MessageState(MessageState.MessageAction.PUSH_DELETE_MESSAGE_LIST, readList);
        event.setCount(type);
        postEvent(event);
    }

    /**
     * Handles pushed system messages and to-dos for the login user. Items of kind 205 only raise a
     * flag, which produces one PUSH_ADD_MESSAGE_TO_DO event after the loop. Every other item
     * becomes a LastBusiness for the session batch and a MessageNotify posted at once with its
     * kind as count. An empty item list returns early.
     */
    public void onPushSysMsgAndTodoNotify(ProtoMessages.ContactList imMsgSysNoticeGroup) {
        if (imMsgSysNoticeGroup == null) {
            return;
        }
        long userId = imMsgSysNoticeGroup.version;
        if (IMLoginManager.getInstance().getPeerId() != userId) {
            return;
        }
        ProtoMessages.ContactInfo[] messageTodos = imMsgSysNoticeGroup.items;
        if (messageTodos.length == 0) {
            return;
        }

        List<LastBusiness> pushDatas = new ArrayList<>();
        MessageNotify messageNotify;
        LastBusiness lastBusiness;
        ProtoMessages.ContactInfo todoNotify;
        boolean hasToDo = false;
        Debugger.d(TAG, "onPushSysMsgAndTodoNotify list size:" + imMsgSysNoticeGroup.items.length);
        HashMap<String, Integer> tempNoReadMap = new HashMap<>();
        for (int i = 0, len = imMsgSysNoticeGroup.items.length; i < len; i++) {
            todoNotify = imMsgSysNoticeGroup.items[i];
            if (todoNotify.kind == 205) {
                hasToDo = true;
                Debugger.d(TAG, "onPushSysMsgAndTodoNotify has to do message of new");
            } else {
                lastBusiness = buildLastBusinessFromMessage(todoNotify, tempNoReadMap);
                messageNotify = buildMessageNotify(todoNotify);
                if (lastBusiness != null) {
                    pushDatas.add(lastBusiness);
                }
                if (messageNotify != null) {
                    List<MessageNotify> sysNotifies = new ArrayList<>();
                    sysNotifies.add(messageNotify);
                    MessageState event = new MessageState(MessageState.MessageAction.PUSH_ADD_MESSAGE_LIST, sysNotifies);
                    event.setCount(todoNotify.kind);
                    postEvent(event);
                }
            }
        }

        if (hasToDo) {
            //有待办消息
            postEvent(new MessageState(MessageState.MessageAction.PUSH_ADD_MESSAGE_TO_DO));
        }
        if (pushDatas.size() > 0) {
            IMSessionManager.getInstance().updateSessionsByBusiness(pushDatas, true);
        }
    }

    /**
     * Maps push fields onto a LastBusiness and counts total as buildLastBusiness does, with one
     * difference. When the session's latest msg id, as a string, equals this item's nickname
     * field, the item is taken as already counted and total stays at the unread count. Example:
     * unread 3 with latest id 77 gives 3 for nickname "77" and 4 for "78".
     */
    private LastBusiness buildLastBusinessFromMessage(ProtoMessages.ContactInfo todoNotify, Map<String, Integer> tempNoReadMap) {
        if (todoNotify == null) {
            Debugger.d(TAG, "push buildLastBusiness is null");
            return null;
        }
        LastBusiness lastBusiness = new LastBusiness();
        lastBusiness.content = todoNotify.email;
        lastBusiness.coverImg = todoNotify.avatarUrl == null ? "" : todoNotify.avatarUrl;
        lastBusiness.typeName = todoNotify.company == null ? "" : todoNotify.company;
        lastBusiness.switchImage = todoNotify.title == null ? "" : todoNotify.title;
        lastBusiness.createdOn = "" + todoNotify.birthday;
        lastBusiness.businessId = todoNotify.nickname;
        lastBusiness.todoTotal = 0;
        lastBusiness.typeId = todoNotify.kind;
        lastBusiness.title = todoNotify.phone;
        String sessionKey = SessionKeyBuilder.buildSessionKey(UnreadMsgManager.NOTICE_PEER_ID,
                lastBusiness.typeId);
        if (tempNoReadMap.containsKey(sessionKey)) {
            int oldCount = tempNoReadMap.get(sessionKey);
            lastBusiness.total = oldCount + 1;
            tempNoReadMap.put(sessionKey, lastBusiness.total);
        } else {
            GroupMemberInfo groupMemberInfo = UnreadMsgManager.getInstance().getUnreadEntity(sessionKey);
            Debugger.d(TAG, "unreadEntity:" + (groupMemberInfo == null ? -1 : groupMemberInfo.getUnreadCnt()));
            if (groupMemberInfo == null) {
                lastBusiness.total = 1;
            } else {
                if (String.valueOf(groupMemberInfo.getLatestMsgId()).equals(todoNotify.nickname)) {
                    lastBusiness.total = groupMemberInfo.getUnreadCnt();
                } else {
                    lastBusiness.total = groupMemberInfo.getUnreadCnt() + 1;
                }
            }
            tempNoReadMap.put(sessionKey, lastBusiness.total);
            Debugger.d(TAG, "business :" + lastBusiness.toString());
        }
        return lastBusiness;
    }

    /**
     * Builds the MessageNotify shown in the lists. relKeys wraps the tags array through
     * Arrays.asList. A non-empty remark or signature adds a MessageContentHtmlInfo with the button
     * name and HTML body.
     */
    private MessageNotify buildMessageNotify(ProtoMessages.ContactInfo todoNotify) {
        if (todoNotify == null) {
            Debugger.d(TAG, "buildMessageNotify todoNotify is null");
            return null;
        }
        MessageNotify messageNotify = new MessageNotify();
        messageNotify.notifyId = todoNotify.nickname;
        messageNotify.createdOn = "" + todoNotify.birthday;
        messageNotify.title = todoNotify.phone;
        messageNotify.content = todoNotify.email;
        messageNotify.startTime = "" + todoNotify.createdAt;
        messageNotify.type = todoNotify.vip;
        messageNotify.mobileHref = todoNotify.website;
        if (todoNotify.tags != null) {
            messageNotify.relKeys = Arrays.asList(todoNotify.tags.values);
        }

        if (!TextUtils.isEmpty(todoNotify.remark) || !TextUtils.isEmpty(todoNotify.signature)) {
            MessageContentHtmlInfo messageContentHtmlInfo = new MessageContentHtmlInfo();
            messageContentHtmlInfo.setButtonName(todoNotify.remark);
            messageContentHtmlInfo.setContextHtml(todoNotify.signature);
            messageNotify.extra = messageContentHtmlInfo;
        }
        Debugger.d(TAG, "buildMessageNotify todoNotify is:" + messageNotify.toString());
        return messageNotify;
    }

    /**
     * Decides whether the current user may chat with a member inside the group session. Both
     * users' schools are bucketed by role: 100, 102, and every other role under 1000. Children
     * with status 1 or 2 add their school to bucket 102. A current user with no 1000 school
     * triggers a group-creator level request and gets NOT_CAN_CHAT. Otherwise a peer with group
     * role 2 gets CAN_CHAT, and the rest depends on the forbidden-group list, the whitelist and
     * whether both details are the same user. Null details give INIT_CHAT.
     */
    public ChatPermission resolveChatPermission(SessionEntity sessionEntity, UserDetail peerDetail, UserDetail currentUser) {
        ChatPermission permission = ChatPermission.INIT_CHAT;

        if (peerDetail == null || currentUser == null) {
            return permission;
        }
        Map<Integer, Set<Long>> peerRole = new HashMap<>();

        peerRole.put(100, new HashSet<Long>());
        peerRole.put(102, new HashSet<Long>());
        peerRole.put(1000, new HashSet<Long>());

        if (peerDetail.nowRoleSchoolList != null) {
            for (RoleSchoolInfo info : peerDetail.nowRoleSchoolList) {
                // Peer entries with school 0 are skipped. For the current user, such entries are
                // collected below for the fallback.
                if (info.schoolId == 0) {
                    continue;
                }
                if (info.roleId == 100) {
                    if (peerRole.containsKey(100)) {
                        peerRole.get(100).add(info.schoolId);
                    }
                } else if (info.roleId == 102) {
                    if (peerRole.containsKey(102)) {
                        peerRole.get(102).add(info.schoolId);
                    }
                } else {
                    if (peerRole.containsKey(1000)) {
                        peerRole.get(1000).add(info.schoolId);
                    }
                }
            }
        }

        if (peerDetail.childrenList != null) {
            for (UserChildInfo child : peerDetail.childrenList) {
                if (child.schoolId == 0) {
                    continue;
                }
                if (child.status.longValue() == 1L || child.status.longValue() == 2L) {
                    peerRole.get(102).add(child.schoolId);
                }
            }
        }

        List<Long> roleSchoolInfoZeros = new ArrayList<>();
        Map<Integer, Set<Long>> currentUserRole = new HashMap<>();
        currentUserRole.put(100, new HashSet<Long>());
        currentUserRole.put(102, new HashSet<Long>());
        currentUserRole.put(1000, new HashSet<Long>());

        if (currentUser.nowRoleSchoolList != null) {
            for (RoleSchoolInfo info : currentUser.nowRoleSchoolList) {
                if (info.schoolId == 0) {
                    roleSchoolInfoZeros.add(info.roleId);
                    continue;
                }
                if (info.roleId == 100) {
                    if (currentUserRole.containsKey(100)) {
                        currentUserRole.get(100).add(info.schoolId);
                    }
                } else if (info.roleId == 102) {
                    if (currentUserRole.containsKey(102)) {
                        currentUserRole.get(102).add(info.schoolId);
                    }
                } else {
                    if (currentUserRole.containsKey(1000)) {
                        currentUserRole.get(1000).add(info.schoolId);
                    }
                }
            }
        }

        if (currentUser.childrenList != null) {
            for (UserChildInfo child : currentUser.childrenList) {
                if (child.schoolId == 0) {
                    continue;
                }
                if (child.status.longValue() == 1L || child.status.longValue() == 2L) {
                    currentUserRole.get(102).add(child.schoolId);
                }
            }
        }

        // 没有学校的角色时，取最大的角色id
        if (currentUserRole.get(100).isEmpty()
                && currentUserRole.get(102).isEmpty()
                && currentUserRole.get(1000).isEmpty()
                && roleSchoolInfoZeros.size() > 0) {
            // Fallback traced: zero-school roles 100 and 102 sort to 102, which gets school 0.
            // Roles 100 and 105 sort to 105, which is neither 100 nor 102, so school 0 goes into
            // bucket 1000.
            Collections.sort(roleSchoolInfoZeros, Collections.reverseOrder());
            int roleId = roleSchoolInfoZeros.get(0).intValue();
            if (roleId != 100 && roleId != 102) {
                currentUserRole.get(1000).add(0L);
            } else {
                currentUserRole.get(roleId).add(0L);
            }
        }

        if (currentUserRole.get(1000).isEmpty()) {
            // The creator level is only requested here; NOT_CAN_CHAT is returned at once rather
            // than that request's answer.
            GroupManager.getInstance().reqGroupCreatorChatLevel(currentUser, sessionEntity.getPeerId());
            permission = ChatPermission.NOT_CAN_CHAT;
        } else {
            GroupEntity groupEntity = GroupManager.getInstance().getGroup(sessionEntity.getPeerId());
            if (groupEntity != null) {
                List<GroupMemberEntity> groupMembers = groupEntity.getMemberList();
                for (GroupMemberEntity item : groupMembers) {
                    // A peer membership with group role 2 returns CAN_CHAT before any
                    // forbidden-group or whitelist check.
                    if (peerDetail.userId == item.getPeerId() && item.getGroupRole() == 2) {
                        return ChatPermission.CAN_CHAT;
                    }
                }
            }

            List<Long> forbiddenGroupIds = GroupManager.getInstance().getForbiddenGroupIds();
            if (!forbiddenGroupIds.isEmpty()) {
                //代表在禁言群
                if (forbiddenGroupIds.contains(sessionEntity.getPeerId())) {
                    if (getInstance().checkPermissionWhiteList()) {
                        //在白名单里
                        return ChatPermission.CAN_CHAT;
                    } else {
                        if (!currentUserRole.get(1000).isEmpty()) {
                            return ChatPermission.CAN_CHAT;
                        }
                        if (checkPermissionWhiteList()
                                && currentUser.userId == peerDetail.userId) {
                            return ChatPermission.CAN_CHAT;
                        }
                        return ChatPermission.NOT_CAN_CHAT;
                    }
                } else {
                    // The group is not in the forbidden list. Chatting with oneself passes when
                    // the peer has a 1000-bucket school or the whitelist holds; everything else
                    // gets GROUP_LIMIT_CHAT.
                    if (!peerRole.get(1000).isEmpty() && currentUser.userId == peerDetail.userId) {
                        return ChatPermission.CAN_CHAT;
                    }
                    if (checkPermissionWhiteList()
                            && currentUser.userId == peerDetail.userId) {
                        return ChatPermission.CAN_CHAT;
                    }
                    return ChatPermission.GROUP_LIMIT_CHAT;
                }
            } else {
                // An empty forbidden list leads to the same two checks and the same
                // GROUP_LIMIT_CHAT result.
                if (!peerRole.get(1000).isEmpty() && currentUser.userId == peerDetail.userId) {
                    return ChatPermission.CAN_CHAT;
                }
                if (checkPermissionWhiteList()
                        && currentUser.userId == peerDetail.userId) {
                    return ChatPermission.CAN_CHAT;
                }
                return ChatPermission.GROUP_LIMIT_CHAT;
            }

        }

        return permission;
    }

    /**
     * Decides whether two users may chat directly. It buckets both users' schools by role (100,
     * 102, and the rest as 1000) with the school-0 fallbacks. It gathers class ids and the current
     * user's linked children and parents. A linked pair gets CAN_CHAT unless the restricted class
     * ids block it. Other pairs need a shared school across role buckets, a shared class, the
     * whitelist, or the peer being in the message service's user map. Null details give INIT_CHAT.
     */
    public ChatPermission checkChatPermission(final UserDetail currentUser, final UserDetail peerUser) {
        ChatPermission permission = ChatPermission.INIT_CHAT;

        if (peerUser == null || currentUser == null) {
            return permission;
        }
        // Refreshes the cached whitelist flag once; every branch below reads this copy.
        inPermissionWhiteList = getInstance().checkPermissionWhiteList();

        List<Long> roleSchoolInfoZeros = new ArrayList<>();
        Map<Integer, Set<Long>> peerRole = new HashMap<>();

        peerRole.put(100, new HashSet<Long>());
        peerRole.put(102, new HashSet<Long>());
        peerRole.put(1000, new HashSet<Long>());
        if (peerUser.nowRoleSchoolList != null) {
            for (RoleSchoolInfo info : peerUser.nowRoleSchoolList) {
                if (info.schoolId == 0) {
                    roleSchoolInfoZeros.add(info.roleId);
                    continue;
                }
                if (info.roleId == 100) {
                    if (peerRole.containsKey(100)) {
                        peerRole.get(100).add(info.schoolId);
                    }
                } else if (info.roleId == 102) {
                    if (peerRole.containsKey(102)) {
                        peerRole.get(102).add(info.schoolId);
                    }
                } else {
                    if (peerRole.containsKey(1000)) {
                        peerRole.get(1000).add(info.schoolId);
                    }
                }
            }
        }
        // currentClassIds and peerClassIds collect teaching and managed class ids. The
        // StudentClassIds lists collect the classes of each user's children.
        List<Long> currentClassIds = new ArrayList<>();
        List<Long> currentStudentClassIds = new ArrayList<>();
        List<Long> peerClassIds = new ArrayList<>();
        List<Long> peerStudentClassIds = new ArrayList<>();

        List<UserClass> currentUserTeachClass = currentUser.teachClassList;
        List<UserClass> peerTeachClass = peerUser.teachClassList;
        if (currentUserTeachClass != null && currentUserTeachClass.size() > 0) {
            for (UserClass uc : currentUserTeachClass) {
                currentClassIds.add(uc.id);
            }
        }

        if (currentUser.childrenList != null && currentUser.childrenList.size() > 0) {
            for (UserChildInfo info : currentUser.childrenList) {
                currentStudentClassIds.add(info.classId);
            }
        }
        if (peerTeachClass != null && peerTeachClass.size() > 0) {
            for (UserClass uc : peerTeachClass) {
                peerClassIds.add(uc.id);
            }
        }

        if (peerUser.childrenList != null && peerUser.childrenList.size() > 0) {
            for (UserChildInfo info : peerUser.childrenList) {
                peerStudentClassIds.add(info.classId);
            }
        }

        if (currentUser.manageClassList != null && currentUser.manageClassList.size() > 0) {
            for (UserClass uc : currentUser.manageClassList) {
                currentClassIds.add(uc.id);
            }
        }

        if (peerUser.manageClassList != null && peerUser.manageClassList.size() > 0) {
            for (UserClass uc : peerUser.manageClassList) {
                peerClassIds.add(uc.id);
            }
        }

        // Children with status 1 or 2 and a non-zero school count as a role-102 school for the
        // peer. This happens before the zero-school fallback below inspects the buckets.
        if (peerUser.childrenList != null) {
            for (UserChildInfo child : peerUser.childrenList) {
                if (child.schoolId == 0) {
                    continue;
                }
                if (child.status.longValue() == 1L || child.status.longValue() == 2L) {
                    peerRole.get(102).add(child.schoolId);
                }
            }
        }

        // 没有学校的角色时，取最大的角色id
        if (peerRole.get(100).isEmpty()
                && peerRole.get(102).isEmpty()
                && peerRole.get(1000).isEmpty()
                && roleSchoolInfoZeros.size() > 0) {
            // Same fallback as the one for the current user below. It fires only when all three
            // peer buckets are still empty.
            Collections.sort(roleSchoolInfoZeros, Collections.reverseOrder());
            int roleId = roleSchoolInfoZeros.get(0).intValue();
            if (roleId != 100 && roleId != 102) {
                peerRole.get(1000).add(0L);
            } else {
                peerRole.get(roleId).add(0L);
            }
        }

        List<Long> currentRoleSchoolInfoZeros = new ArrayList<>();
        Map<Integer, Set<Long>> currentUserRole = new HashMap<>();
        currentUserRole.put(100, new HashSet<Long>());
        currentUserRole.put(102, new HashSet<Long>());
        currentUserRole.put(1000, new HashSet<Long>());

        if (currentUser.nowRoleSchoolList != null) {
            for (RoleSchoolInfo info : currentUser.nowRoleSchoolList) {
                if (info.schoolId == 0) {
                    currentRoleSchoolInfoZeros.add(info.roleId);
                    continue;
                }
                if (info.roleId == 100) {
                    if (currentUserRole.containsKey(100)) {
                        currentUserRole.get(100).add(info.schoolId);
                    }
                } else if (info.roleId == 102) {
                    if (currentUserRole.containsKey(102)) {
                        currentUserRole.get(102).add(info.schoolId);
                    }
                } else {
                    if (currentUserRole.containsKey(1000)) {
                        currentUserRole.get(1000).add(info.schoolId);
                    }
                }
            }
        }

        if (currentUser.childrenList != null) {
            for (UserChildInfo child : currentUser.childrenList) {
                if (child.schoolId == 0) {
                    continue;
                }
                if (child.status.longValue() == 1L || child.status.longValue() == 2L) {
                    currentUserRole.get(102).add(child.schoolId);
                }
            }
        }

        if (currentUserRole.get(100).isEmpty()
                && currentUserRole.get(102).isEmpty()
                && currentUserRole.get(1000).isEmpty()
                && currentRoleSchoolInfoZeros.size() > 0) {
            Collections.sort(currentRoleSchoolInfoZeros, Collections.reverseOrder());
            int roleId = currentRoleSchoolInfoZeros.get(0).intValue();
            if (roleId != 100 && roleId != 102) {
                currentUserRole.get(1000).add(0L);
            } else {
                currentUserRole.get(roleId).add(0L);
            }
        }

        // 当前用户的子女和家长
        Set<Long> schoolStudent = new HashSet<>();
        // Only children and parents with status 1 or 2 count as linked, and their user ids are
        // collected.
        if (currentUser.childrenList != null) {
            for (UserChildInfo child : currentUser.childrenList) {
                if (child.status.longValue() != 1L && child.status.longValue() != 2L) {
                    continue;
                }
                schoolStudent.add(child.childId);
            }
        }

        if (currentUser.parentList != null) {
            for (UserParentInfo parent : currentUser.parentList) {
                if (parent.status != 1L && parent.status != 2L) {
                    continue;
                }
                schoolStudent.add(parent.id);
            }
        }

        // Linked peer. The whitelist together with an empty restriction set allows the chat at
        // once. When neither side has a 1000-bucket school, the restriction checks run by the
        // current user's role. Otherwise, a shared school between one side's 100 bucket and the
        // other's 1000 bucket skips those checks. Getting past every check gives CAN_CHAT.
        if (schoolStudent.contains(peerUser.userId)) {
            if (inPermissionWhiteList && limitedChatIds.isEmpty()) {
                return ChatPermission.CAN_CHAT;
            }
            if (currentUserRole.get(1000).isEmpty()
                    && peerRole.get(1000).isEmpty()) {
                if (!currentUserRole.get(100).isEmpty()) {
                    List<RoleSchoolInfo> peerRoleList = peerUser.nowRoleSchoolList;
                    // A peer whose only role is 100 cannot chat with a role-100 current user, even
                    // when the two are linked.
                    if (peerRoleList != null && peerRoleList.size() == 1 && peerRoleList.get(0).roleId == 100L) {
                        return ChatPermission.NOT_CAN_CHAT;
                    }
                    List<UserClass> userClassList = currentUser.studentClassList;
                    if (userClassList != null) {
                        int len = userClassList.size();
                        for (int i = 0; i < len; i++) {
                            // For role 100, any of the current user's studentClassList ids in
                            // limitedChatIds gives STUDENT_PARENT_LIMIT_CHAT. Role 102 checks the
                            // peer's studentClassList instead and gives PARENT_STUDENT_LIMIT_CHAT.
                            // When the current user has both roles, the role-100 check runs first.
                            if (limitedChatIds.contains(userClassList.get(i).id)) {
                                return ChatPermission.STUDENT_PARENT_LIMIT_CHAT;
                            }
                        }
                    }
                }
                if (!currentUserRole.get(102).isEmpty()) {
                    List<UserClass> studentClassList = peerUser.studentClassList;
                    if (studentClassList != null) {
                        int len = studentClassList.size();
                        for (int i = 0; i < len; i++) {
                            if (limitedChatIds.contains(studentClassList.get(i).id)) {
                                return ChatPermission.PARENT_STUDENT_LIMIT_CHAT;
                            }
                        }
                    }
                }
            } else {
                boolean isCanChat = false;
                if (currentUserRole.containsKey(100)) {
                    for (Long currentSchoolId : currentUserRole.get(100)) {
                        if (peerRole.get(1000).contains(currentSchoolId)) {
                            isCanChat = true;
                            break;
                        }
                    }
                }
                if (!isCanChat && peerRole.containsKey(100)) {
                    for (Long peerSchoolId : peerRole.get(100)) {
                        if (currentUserRole.get(1000).contains(peerSchoolId)) {
                            isCanChat = true;
                            break;
                        }
                    }
                }
                if (!isCanChat) {
                    if (!currentUserRole.get(100).isEmpty()) {
                        List<UserClass> userClassList = currentUser.studentClassList;
                        if (userClassList != null) {
                            int len = userClassList.size();
                            for (int i = 0; i < len; i++) {
                                if (limitedChatIds.contains(userClassList.get(i).id)) {
                                    return ChatPermission.STUDENT_PARENT_LIMIT_CHAT;
                                }
                            }
                        }
                    }
                    if (!currentUserRole.get(102).isEmpty()) {
                        List<UserClass> studentClassList = peerUser.studentClassList;
                        if (studentClassList != null) {
                            int len = studentClassList.size();
                            for (int i = 0; i < len; i++) {
                                if (limitedChatIds.contains(studentClassList.get(i).id)) {
                                    return ChatPermission.PARENT_STUDENT_LIMIT_CHAT;
                                }
                            }
                        }
                    }
                }
            }
            return ChatPermission.CAN_CHAT;
        } else {
            // Unlinked peer. canChatByDepositId is true when the peer's user id is a key in the
            // message service's user map. It is the last resort here, and in the mixed
            // role-100/102 cases it counts only together with the whitelist.
            boolean canChatByDepositId = IMProxy.getInstance().getMsgService().getUserMap().containsKey(peerUser.userId);

            // A peer with role 102 but no 1000 bucket, facing a role-100 current user (or the
            // mirror case below), is allowed only with both the whitelist and the user-map entry.
            if (peerRole.get(1000).isEmpty()
                    && !peerRole.get(102).isEmpty()
                    && !currentUserRole.get(100).isEmpty()) {
                return (inPermissionWhiteList && canChatByDepositId) ? ChatPermission.CAN_CHAT : ChatPermission.NOT_CAN_CHAT;
            }
            if (currentUserRole.get(1000).isEmpty()
                    && !currentUserRole.get(102).isEmpty()
                    && !peerRole.get(100).isEmpty()) {
                return (inPermissionWhiteList && canChatByDepositId) ? ChatPermission.CAN_CHAT : ChatPermission.NOT_CAN_CHAT;
            }

            // A current role-100 school that the peer holds in bucket 1000 allows the chat.
            if (currentUserRole.containsKey(100)) {
                for (Long currentSchoolId : currentUserRole.get(100)) {
                    if (peerRole.get(1000).contains(currentSchoolId)) {
                        return ChatPermission.CAN_CHAT;
                    }
                }
            }

            // For each current 1000-bucket school, sharing it with the peer's 1000 or 100 bucket
            // allows the chat. Sharing it with the peer's 102 bucket also needs one of the current
            // user's teaching or managed classes among the peer's children's classes. Example:
            // current {1000: {7}} teaching class 31, and peer {102: {7}} with a child in class 31,
            // gives CAN_CHAT.
            if (currentUserRole.containsKey(1000)) {
                for (Long currentSchoolId : currentUserRole.get(1000)) {
                    if (peerRole.get(1000).contains(currentSchoolId)) {
                        return ChatPermission.CAN_CHAT;
                    }
                    if (peerRole.get(100).contains(currentSchoolId)) {
                        return ChatPermission.CAN_CHAT;
                    }
                    if (peerRole.get(102).contains(currentSchoolId)) {
                        if (!currentClassIds.isEmpty() && currentClassIds.size() > 0) {
                            for (Long id : currentClassIds) {
                                if (peerStudentClassIds.contains(id)) {
                                    return ChatPermission.CAN_CHAT;
                                }
                            }
                        }
                    }
                }
            }

            // Mirror case: a current role-102 school in the peer's 1000 bucket also needs one of
            // the current user's children's classes among the peer's teaching or managed classes.
            if (currentUserRole.containsKey(102)) {
                for (Long currentSchoolId : currentUserRole.get(102)) {
                    if (peerRole.get(1000).contains(currentSchoolId)) {
                        if (!currentStudentClassIds.isEmpty() && currentStudentClassIds.size() > 0) {
                            for (Long id : currentStudentClassIds) {
                                if (peerClassIds.contains(id)) {
                                    return ChatPermission.CAN_CHAT;
                                }
                            }
                        }
                    }
                }
            }

            // When both users have role 100, a shared school allows the chat only with the
            // whitelist. Without one, the whitelist and the user-map entry together decide.
            if (!currentUserRole.get(100).isEmpty()
                    && !peerRole.get(100).isEmpty()) {
                for (Long id : currentUserRole.get(100)) {
                    if (peerRole.get(100).contains(id) && inPermissionWhiteList) {
                        return ChatPermission.CAN_CHAT;
                    }
                }
                return (inPermissionWhiteList && canChatByDepositId) ? ChatPermission.CAN_CHAT : ChatPermission.NOT_CAN_CHAT;
            }
            // No rule matched, so only the user-map entry can still allow the chat.
            return canChatByDepositId ? ChatPermission.CAN_CHAT : ChatPermission.NOT_CAN_CHAT;
        }
    }

    /**
     * Forwards a message into the given session by building a new outgoing message of the same
     * display type from the login info. Images and videos are first reloaded from the database by
     * row id. Unknown display types are ignored here, whereas resendMessage throws on them. Type
     * 134 is handled here but not in resendMessage, and 45055 the other way round.
     */
    public void dispatchMessageWithGroup(ChatMessage message, SessionEntity sessionEntity) {
        switch (message.getDisplayType()) {
            case 1:
                sendText(TextMessage3.buildForSend(message.getContent(), IMLoginManager.getInstance().getLoginInfo(), sessionEntity));
                break;
            case 2:
                ImageMessage imageMessage = (ImageMessage) message;
                ImageMessage img = (ImageMessage) database.getMessageById(imageMessage.getId().longValue());
                //自己发的图片url为空时先上传图片
                if (img.getFromId() == IMLoginManager.getInstance().getLoginInfo().getPeerId() && TextUtils.isEmpty(img.getUrl())) {
                    ImageMessage imageMessage2 = ImageMessage.buildForTranspond(img, IMLoginManager.getInstance().getLoginInfo(), sessionEntity, true);
                    queueImageMessage(imageMessage2);
                } else {
                    ImageMessage imageMessage2 = ImageMessage.buildForTranspond(img, IMLoginManager.getInstance().getLoginInfo(), sessionEntity, false);
                    sendImageMessage(imageMessage2);

                }
                break;
            case 134:
                sendRemindMessage(RemindMessage.buildForSend(message.getContent(), IMLoginManager.getInstance().getLoginInfo(), sessionEntity.getPeerId()));
                break;
            case 1009:
                sendNoticeMessage(NoticeMessage.buildForSend(message, IMLoginManager.getInstance().getLoginInfo(), sessionEntity));
                break;
            case 1010:
                sendTextMessage(TextMessage.buildForSend(message, IMLoginManager.getInstance().getLoginInfo(), sessionEntity));
                break;
            case 1011:
                // Both video branches go through uploadVideoMessage and differ only in the flag
                // passed to buildForTranspond. uploadVideoMessage sends at once when the rebuilt
                // message's load status is 3.
                VideoMessage videoMessage = (VideoMessage) message;
                VideoMessage video = (VideoMessage) database.getMessageById(videoMessage.getId().longValue());
                VideoMessageEntity videoMessageEntity = video.getVideoMessageEntity();
                if (video.getFromId() == IMLoginManager.getInstance().getLoginInfo().getPeerId() && TextUtils.isEmpty(videoMessageEntity.videoUrl)) {
                    VideoMessage videoMessage2 = VideoMessage.buildForTranspond(video, IMLoginManager.getInstance().getLoginInfo(), sessionEntity, true);
                    uploadVideoMessage(videoMessage2);
                } else {
                    VideoMessage videoMessage2 = VideoMessage.buildForTranspond(video, IMLoginManager.getInstance().getLoginInfo(), sessionEntity, false);
                    uploadVideoMessage(videoMessage2);
                }
                break;
            case 40961:
            case 40962:
            case 40963:
            case 40964:
                sendShareMessage(ShareMessage.buildForSend(message, IMLoginManager.getInstance().getLoginInfo(), sessionEntity));
                break;
            default:
                break;
        }
    }

    // 撤销消息，本质上来说就是发送通知
    public void recallMessage(final ChatMessage message) {
        final ChatMessage recalled = message; // inside the request, "message" is the request's own field
        // The request carries the proto session type, the to-id as session id, and the server msg
        // id of the message to recall.
        int msgId = message.getMsgId();
        long sessionId = message.getToId();
        int sessionType = PbSessionTypes.getProtoSessionType(message.getSessionType());
        GroupStatusRequest req = new GroupStatusRequest(sessionType, sessionId, msgId) {
            @Override
            public int parseResponse(byte[] data, Bundle bundle, Handler handler) {
                try {
                    ProtoMessages.Profile rsp = ProtoMessages.Profile.parseFrom(data);
                    onRecallResult(rsp, recalled);
                } catch (InvalidProtocolBufferNanoException e) {
                    e.printStackTrace();
                }
                return super.parseResponse(data, bundle, handler);
            }

            @Override
            public void onError(int baseCode, int errorCode, Bundle bundle) {
                super.onError(baseCode, errorCode, bundle);
                // baseCode 0 is reported as RECALL_MESSAGE_TIMEOUT and 1 as
                // RECALL_MESSAGE_FAILURE. Other codes post nothing.
                switch (baseCode) {
                    case 0:
                        postEvent(new ImageUploadEvent(ChatSyncAction.RECALL_MESSAGE_TIMEOUT, recalled));
                        break;
                    case 1:
                        postEvent(new ImageUploadEvent(ChatSyncAction.RECALL_MESSAGE_FAILURE, recalled));
                        break;
                    default:
                        break;
                }
            }
        };

        IMProxy.sendTask(req);
    }

    /**
     * Kind 0 sets status 7 and posts RECALL_MESSAGE_OK before the save. The session is updated
     * only when the recalled message is its latest one. Any other kind posts
     * RECALL_MESSAGE_FAILURE, with the server's name field as the error text.
     */
    private void onRecallResult(ProtoMessages.Profile rsp, ChatMessage message) {
        if (rsp.kind == 0) {
            message.setStatus(7);
            postEvent(new ImageUploadEvent(ChatSyncAction.RECALL_MESSAGE_OK, message));
            database.saveMessage(message);
            // 撤回成功之后，会话管理器更新会话
            SessionEntity2 sessionEntity = IMSessionManager.getInstance().findSessionByMessage(message);
            if (sessionEntity != null && sessionEntity.getLatestMsgId() == message.getMsgId()) {
                IMSessionManager.getInstance().updateSessionByMessage(message);
            }
        } else {
            ImageUploadEvent event = new ImageUploadEvent(ChatSyncAction.RECALL_MESSAGE_FAILURE);
            event.setErrorMessage(rsp.name);
            postEvent(event);
        }
    }

    /**
     * Applies a recall made elsewhere. The session key uses the start field as peer for groups
     * (type 2) and the first field otherwise, and the count field is the msg id. A message not
     * found locally is ignored. A found message gets status 7, is saved and reported, and is
     * passed to the unread and session managers.
     */
    public void onRecallNotify(ProtoMessages.Setting serverUpdateNotify) {
        int sessionType = MessageConverter.getJavaSessionType(serverUpdateNotify.level);
        int msgId = serverUpdateNotify.count;
        long peerId = sessionType == 2 ? serverUpdateNotify.start : serverUpdateNotify.first;
        String sessionKey = SessionKeyBuilder.buildSessionKey(peerId, sessionType);

        ChatMessage message = database.getMessageByMsgId(msgId, sessionKey);
        if (message != null) {
            message.setStatus(7);
            database.saveMessage(message);
            postEvent(new ImageUploadEvent(ChatSyncAction.RECALL_MESSAGE_NOTIFY, message));
            UnreadMsgManager.getInstance().onMessageRecalled(message);
            IMSessionManager.getInstance().onMessageReceived(message);
        }
    }

    /**
     * Loads the restricted class ids for the login user. PARENT_STUDENT_CHAT_LIMIT is posted and
     * the set is cleared before the request. The event is posted again after a parsed answer
     * refills the set. A failed request leaves the set empty.
     */
    private void getStudentParentChatRule() {
        Debugger.d(TAG, "getStudentParentChatRule start");
        postEvent(new ImageUploadEvent(ChatSyncAction.PARENT_STUDENT_CHAT_LIMIT));
        limitedChatIds.clear();
        Map<String, Object> params = new HashMap<>();
        params.put("type", "");
        params.put("", "user");
        params.put("", "findStudentParentChatRule");
        params.put("device", "android");
        params.put("vercode", appVersion);
        params.put("ticket", IMLoginManager.getInstance().getToken());
        Map<String, Object> data = new HashMap<>();
        data.put("userId", IMLoginManager.getInstance().getPeerId());
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("data", HttpJsonUtils.toJson(data));
        FormBody body = builder.build();
        ApiService apiService = HttpManager.getInstance().apiRetrofit
                .create(ApiService.class);
        apiService.postForm("https://api.school-im.example/api/w/invoke.htm", params, body)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            ChatRuleResponse result;
                            String str;
                            try {
                                str = new String(response.body().bytes(), Charset.defaultCharset());
                                result = HttpJsonUtils.parseResponse(str, ChatRuleResponse.class);
                                if (result != null) {
                                    List<Long> classIds = result.getClassIds();
                                    if (classIds != null && !classIds.isEmpty()) {
                                        limitedChatIds.addAll(classIds);
                                    }
                                    postEvent(new ImageUploadEvent(ChatSyncAction.PARENT_STUDENT_CHAT_LIMIT));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
    }

    /**
     * Replaces the restricted class ids with the pushed list and posts PARENT_STUDENT_CHAT_LIMIT.
     * An empty push leaves the set empty.
     */
    public void onPermissionWhiteListPush(ChatProto.IdList limitingClass) {
        limitedChatIds.clear();
        int len = limitingClass.ids.length;
        for (int i = 0; i < len; i++) {
            limitedChatIds.add(limitingClass.ids[i]);
        }
        postEvent(new ImageUploadEvent(ChatSyncAction.PARENT_STUDENT_CHAT_LIMIT));
    }

    /**
     * Takes the chat level from the first entry whose time field is 2, using its mode; with no
     * such entry the level is 99. A level that differs from getCurrentChatLevel is stored, in
     * LoginPrefs too, and posted as a plain, non-sticky ChatLevelEvent. Example: current 100 and
     * an entry with time 2 and mode 50 store 50 and post it.
     */
    public void onReceiveChatPermissionChangeNotify(ProtoMessages.Envelope adjustChatLevelNotifyNotify) {
        if (adjustChatLevelNotifyNotify == null) {
            Debugger.e(TAG, "onReceiveChatPermissionChangeNotify notify is null");
            return;
        }
        Debugger.d(TAG, "onReceiveChatPermissionChangeNotify start");
        ProtoMessages.Flags[] items = adjustChatLevelNotifyNotify.entries;
        if (items == null || items.length == 0) {
            return;
        }
        int chatLevel = 99;
        for (ProtoMessages.Flags item : items) {
            if (item.time == 2L) {
                chatLevel = item.mode;
                break;
            }
        }
        int currentChatLevel = getInstance().getCurrentChatLevel();
        Debugger.d(TAG, "onReceiveChatPermissionChangeNotify notify chatLevel:" + chatLevel + ";currentChatLevel:" + currentChatLevel);
        if (chatLevel != currentChatLevel) {
            getInstance().setCurrentChatLevel(chatLevel);
            EventBus.getDefault().post(new ChatLevelEvent(ChatLevelEvent.ChatLevelAction.UPDATE_CHAT_LEVEL_SHOW_DIALOG, chatLevel));

        }
        Debugger.d(TAG, "onReceiveChatPermissionChangeNotify end");
    }

    /**
     * Implemented by an open chat screen. getSessionKey is compared with each dispatched message's
     * key. onNewMessage runs on the dispatching thread, and after it the message is acked and
     * marked read when it has a server id.
     */
    public interface SessionListener {
        String getSessionKey();

        void onNewMessage(ChatMessage msg);
    }

    /**
     * Each trigger value pops the head of mediaQueue on an io thread and subscribes to a
     * VideoDownloader observable for that item. Because flatMap merges these inner observables,
     * several items can run at the same time. Results arrive on the main thread, where the holder
     * is removed if still queued and UPDATE_VIDEO_MESSAGE is posted with its entity. A trigger
     * that finds the queue empty gives VideoDownloader a null holder.
     */
    private void setupVideoPipeline() {
        disposables.add(
                mediaTrigger
                        .getObservable()
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .flatMap(new Function<Object, ObservableSource<MediaItemHolder>>() {
                            @Override
                            public ObservableSource<MediaItemHolder> apply(Object o) throws Exception {
                                MediaItemHolder holder = null;
                                if (mediaQueue != null && mediaQueue.size() > 0) {
                                    Debugger.d(TAG, "mQueue: " + mediaQueue.size());
                                    holder = mediaQueue.getFirst();
                                    mediaQueue.remove(holder);
                                }

                                return Observable.create(new VideoDownloader(holder));
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                MediaItemHolder holder = (MediaItemHolder) o;
                                if (holder != null) {
                                    if (mediaQueue.contains(holder)) {
                                        mediaQueue.remove(holder);
                                    }
                                    EventBus.getDefault().post(new ImageUploadEvent(ChatSyncAction.UPDATE_VIDEO_MESSAGE, holder.getEntity()));
                                }
                            }
                        }));
    }

    /**
     * Queues one video item and posts one trigger value. initStreams must have run first, since
     * mediaTrigger is created there. A null message is ignored.
     */
    public void enqueueVideoUpload(VideoMessage videoMessage, View view) {
        if (videoMessage == null) {
            return;
        }
        MediaItemHolder mediaItemHolder = new MediaItemHolder(videoMessage, view);
        mediaQueue.add(mediaItemHolder);
        mediaTrigger.post(Long.valueOf(nextIdCounter.getAndIncrement()));
    }

    /**
     * Drops the queued items. Triggers already posted then find the queue empty.
     */
    public void clearMediaQueue() {
        mediaQueue.clear();
    }

    /**
     * clear() disposes the current subscriptions. Setting the field to null makes the next
     * initStreams build a new relay and a new pipeline.
     */
    private void disposeSubscriptions() {
        if (disposables != null && !disposables.isDisposed()) {
            disposables.clear();
            disposables = null;
        }
    }

    /**
     * 读取本地缓存的同步时间并请求同步
     */
    private void loadLastSyncTime() {
        // onMsgSyncNotify writes this file as an 8-byte long. It is read back as a long and cast
        // to int. A missing file or a read error sends 0.
        File file = new File(getCacheDir2(), IMLoginManager.getInstance().getPeerId() + "_time.txt");
        BufferedSource source = null;
        int timeSeq = 0;
        if (file.exists()) {
            try {
                source = Okio.buffer(Okio.source(file));
                timeSeq = (int) source.readLong();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (source != null) {
                    try {
                        source.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        GroupIdRequest request = new GroupIdRequest(timeSeq);
        IMProxy.sendTask(request);
    }

    /**
     * 将数据库中未发送成功的消息置为失败
     */
    private void markUnsentAsFailed() {
        // Runs on an io thread and does nothing without a positive login id. Otherwise it stores
        // the app version as name_code and opens the login user's database if needed. Every unsent
        // message gets status 2. Images also get load status 4 unless they are already at 3, so a
        // resend uploads again only images whose upload didn't finish.
        Observable.create(new ValueObserver<Void, Void>(null) {

            @Override
            public void subscribe(ObservableEmitter<Void> o) throws Exception {
                if (IMLoginManager.getInstance().getPeerId() <= 0L) {
                    return;
                }

                String version = AppInfo.getVersionName(LeTalkApplication.getInstance()) + "_" + AppInfo.getVersionCode(LeTalkApplication.getInstance());
                LoginPrefs.getInstance().setAppVersion(version);
                if (!DatabaseManager.getInstance().isInitialized()) {
                    DatabaseManager.getInstance().init(LeTalkApplication.getInstance(), IMLoginManager.getInstance().getPeerId());
                }
                List<ChatMessage> list = DatabaseManager.getInstance().getUnsentMessages();
                if (list == null || list.isEmpty()) {
                    return;
                }

                for (ChatMessage message : list) {
                    if (message.getDisplayType() == 2) {
                        ImageMessage imageMessage = (ImageMessage) message;
                        imageMessage.setStatus(2);
                        if (imageMessage.getLoadStatus() != 3) {
                            imageMessage.setLoadStatus(4);
                        }
                    } else {
                        message.setStatus(2);
                    }
                }
                DatabaseManager.getInstance().saveMessages(list);
            }
        }).subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * 将撤回的消息标记为已撤回，并保存同步时间
     *
     * @param msgSyncNotify
     */
    public void onMsgSyncNotify(ProtoMessages.Envelope msgSyncNotify) {
        // Each entry gives a user id (time), a session type (mode) and msg ids (codes). Messages
        // found for that key get status 7 and are saved and reported in one event per entry. Ids
        // with no local message are skipped.
        for (ProtoMessages.Flags item : msgSyncNotify.entries) {
            long userId = item.time;
            int beginSessionId = item.mode;
            int[] msgIds = item.codes;
            String sessionKey = SessionKeyBuilder.buildSessionKey(userId, beginSessionId);
            List<ChatMessage> recallMessages = new ArrayList<>();
            // 收到通知后，找到本地消息进行修改
            for (int id : msgIds) {
                ChatMessage message = database.getMessageBySessionAndMsgId(sessionKey, id);
                if (message != null) {
                    message.setStatus(7);
                    recallMessages.add(message);
                }
            }
            if (recallMessages.size() > 0) {
                database.saveMessages(recallMessages);
                ImageUploadEvent event = new ImageUploadEvent(ChatSyncAction.RECALL_MESSAGE_NOTIFY);
                event.setMessageList(recallMessages);
                postEvent(event);
            }
        }
        // The kind field is saved as the next sync time for loadLastSyncTime, even when no entry
        // matched. writeLong writes 8 bytes, and opening the sink replaces the file's old
        // contents.
        int time = msgSyncNotify.kind;
        File file = new File(getCacheDir2(), IMLoginManager.getInstance().getPeerId() + "_time.txt");
        BufferedSink sink = null;
        try {
            sink = Okio.buffer(Okio.sink(file));
            sink.writeLong(time);
            sink.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (sink != null) {
                try {
                    sink.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void addSessionListener(SessionListener sessionListener) {
        sessionListeners.add(sessionListener);
    }

    public void removeSessionListener(SessionListener sessionListener) {
        // Null is ignored, and removing a listener that was never added has no effect.
        if (sessionListener != null) {
            sessionListeners.remove(sessionListener);
        }
    }

    /**
     * 阅读公告界面的全部公告
     */
    public void readAffiche(final int sessionType) {
        int type;
        // Session type 101 becomes 1 and every other value becomes 2. getLatestAfficheByType
        // differs: it sends -1 for values other than 101 and 102. The response is only logged.
        type = sessionType == 101 ? 1 : 2;
        Map<String, Object> params = new HashMap<>();
        params.put("type", "");
        params.put("", "notice");
        params.put("", "afficheRead");
        params.put("device", "android");
        params.put("vercode", appVersion);
        params.put("ticket", IMLoginManager.getInstance().getToken());
        Map<String, Object> data = new HashMap<>();
        data.put("type", String.valueOf(type));
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("data", HttpJsonUtils.toJson(data));
        FormBody body = builder.build();
        ApiService apiService = HttpManager.getInstance().apiRetrofit
                .create(ApiService.class);
        apiService.postForm("https://api.school-im.example/api/w/invoke.htm", params, body)
                .enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Debugger.d(TAG, "read all message success of sessionType:" + sessionType);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Debugger.d(TAG, "readAffiche, onFailure, Throwable is  " + t);
                    }
                });
    }

    /**
     * 获取平台公告列表
     */
    public void getPlatformAfficheList(int pageSize, String pageNumberFlag) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "");
        params.put("", "notice");
        params.put("", "getLekeAfficheList");
        params.put("device", "android");
        params.put("vercode", appVersion);
        params.put("ticket", IMLoginManager.getInstance().getToken());
        Map<String, Object> data = new HashMap<>();
        data.put("pageSize", String.valueOf(pageSize));
        data.put("flag", pageNumberFlag);
        // Unlike the form posts, the JSON data goes into the parameter map. A parsed page is
        // posted as LE_KE_ANNOUNCE_LIST. A parse error is only logged, while a network failure
        // posts ERROR_POINT.
        params.put("data", HttpJsonUtils.toJson(data));
        ApiService apiService = HttpManager.getInstance().apiRetrofit
                .create(ApiService.class);
        apiService.post("https://api.school-im.example/api/w/invoke.htm", params)
                .enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            Debugger.d(TAG, "getPlatformAfficheList success");
                            try {
                                String str = new String(response.body().bytes(), Charset.defaultCharset());
                                AfficheListResponse r = HttpJsonUtils.parseResponse(str, AfficheListResponse.class);
                                List<AfficheSummary> afficheSummaries = r.getAfficheSummaries();
                                AfficheEvent event = new AfficheEvent();
                                event.updateAction(AfficheEvent.AfficheAction.LE_KE_ANNOUNCE_LIST, afficheSummaries);
                                postEvent(event);
                            } catch (Exception e) {
                                Debugger.e(TAG, "getPlatformAfficheList, Exception = " + e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Debugger.e(TAG, "getPlatformAfficheList, onFailure, Throwable is  " + t);
                        AfficheEvent event = new AfficheEvent(AfficheEvent.AfficheAction.ERROR_POINT, "");
                        postEvent(event);
                    }
                });
    }


    /**
     * 获取校内公告列表
     */
    public void getSchoolAfficheList(int pageSize, String pageNumberFlag) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "");
        params.put("", "notice");
        params.put("", "getSchoolAfficheList");
        params.put("device", "android");
        params.put("vercode", appVersion);
        params.put("ticket", IMLoginManager.getInstance().getToken());
        Map<String, Object> data = new HashMap<>();
        data.put("pageSize", String.valueOf(pageSize));
        data.put("flag", pageNumberFlag);
        // Same flow as getPlatformAfficheList for the school list, posted as SCHOOL_ANNOUNCE_LIST,
        // with ERROR_POINT on network failure.
        params.put("data", HttpJsonUtils.toJson(data));
        ApiService apiService = HttpManager.getInstance().apiRetrofit.create(ApiService.class);
        apiService.post("https://api.school-im.example/api/w/invoke.htm", params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            Debugger.d(TAG, "getSchoolAfficheList success");
                            try {
                                String str = new String(response.body().bytes(), Charset.defaultCharset());
                                AfficheListResponse r = HttpJsonUtils.parseResponse(str, AfficheListResponse.class);
                                List<AfficheSummary> afficheSummaries = r.getAfficheSummaries();
                                AfficheEvent event = new AfficheEvent();
                                event.updateAction(AfficheEvent.AfficheAction.SCHOOL_ANNOUNCE_LIST, afficheSummaries);
                                postEvent(event);
                                Debugger.d(TAG, "getSchoolAfficheList, afficheSummaries is " + afficheSummaries);
                            } catch (Exception e) {
                                Debugger.e(TAG, "getSchoolAfficheList, Exception = " + e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Debugger.e(TAG, "getSchoolAfficheList, onFailure, Throwable is  " + t);
                        AfficheEvent event = new AfficheEvent(AfficheEvent.AfficheAction.ERROR_POINT, "");
                        postEvent(event);
                    }
                });
    }

    /**
     * 根据类型获取最新的公告
     */
    public void getLatestAfficheByType(final int sessionType) {
        // 101 maps to 1, 102 maps to 2, and anything else stays -1.
        int type = -1;
        if (sessionType == 101) {
            type = 1;
        } else if (sessionType == 102) {
            type = 2;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("type", "");
        params.put("", "notice");
        params.put("", "getlatestAfficheByType");
        params.put("device", "android");
        params.put("vercode", appVersion);
        params.put("ticket", IMLoginManager.getInstance().getToken());
        Map<String, Object> data = new HashMap<>();
        data.put("type", String.valueOf(type));
        params.put("data", HttpJsonUtils.toJson(data));
        ApiService apiService = HttpManager.getInstance().apiRetrofit
                .create(ApiService.class);
        apiService.post("https://api.school-im.example/api/w/invoke.htm", params)
                .enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            Debugger.d(TAG, "getLatestAfficheByType success");
                            try {
                                String str = new String(response.body().bytes(), Charset.defaultCharset());
                                LastAfficheSummaryResponse r = HttpJsonUtils.parseResponse(str, LastAfficheSummaryResponse.class);
                                AfficheSummary afficheSummary = r.getSummary();
                                Debugger.d(TAG, "getLatestAfficheByType afficheSummary\uff1a" + afficheSummary);
                                // A missing summary, or one with both id and content empty, is
                                // replaced by one with empty id, the no-announcement text as title
                                // and content, total 0 and start 0. The session is therefore still
                                // updated and shows the empty text.
                                if (afficheSummary == null || (TextUtils.isEmpty(afficheSummary.id) && TextUtils.isEmpty(afficheSummary.content))) {
                                    if (afficheSummary == null) {
                                        afficheSummary = new AfficheSummary();
                                    }
                                    afficheSummary.id = "";
                                    afficheSummary.content = context.getString(R.string.empty_no_announcement);
                                    afficheSummary.total = 0;
                                    afficheSummary.title = context.getString(R.string.empty_no_announcement);
                                    afficheSummary.start = 0L;
                                }
                                IMSessionManager.getInstance().updateSessionByAffiche(afficheSummary, sessionType);
                                Debugger.d(TAG, "getLatestAfficheByType, afficheSummary is " + afficheSummary);
                            } catch (Exception e) {
                                Debugger.e(TAG, "getLatestAfficheByType, Exception = " + e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Debugger.e(TAG, "getLatestAfficheByType, onFailure, Throwable is  " + t);
                    }
                });
    }


    /**
     * 阅读某一类型的新通知
     */
    public void readNewNotice(int typeValue) {
        // Marks one notice type read on the server. Only the outcome is logged, and the local
        // unread count is not touched here.
        Map<String, Object> params = new HashMap<>();
        params.put("type", "");
        params.put("", "notice");
        params.put("", "readNewNotice");
        params.put("device", "android");
        params.put("vercode", appVersion);
        params.put("ticket", IMLoginManager.getInstance().getToken());
        Map<String, Object> data = new HashMap<>();
        data.put("typeId", String.valueOf(typeValue));
        params.put("data", HttpJsonUtils.toJson(data));
        ApiService apiService = HttpManager.getInstance().apiRetrofit
                .create(ApiService.class);
        apiService.post("https://api.school-im.example/api/w/invoke.htm", params)
                .enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            Debugger.d(TAG, "readMessage success");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Debugger.e(TAG, "readMessage, onFailure, Throwable is  " + t);
                    }
                });
    }

    /**
     * 获取待办消息
     */
    public void getMessageTodoList(int limit, int skip, final int busCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "");
        params.put("", "notice");
        params.put("", "");
        params.put("device", "android");
        params.put("vercode", appVersion);
        params.put("ticket", IMLoginManager.getInstance().getToken());
        Map<String, Object> data = new HashMap<>();
        data.put("limit", String.valueOf(limit));
        data.put("skip", String.valueOf(skip));
        data.put("", String.valueOf(busCode));
        params.put("data", HttpJsonUtils.toJson(data));
        ApiService apiService = HttpManager.getInstance().apiRetrofit
                .create(ApiService.class);
        apiService.post("https://api.school-im.example/api/w/invoke.htm", params)
                .enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            Debugger.d(TAG, "getMessageTodoList success");
                            try {
                                String str = new String(response.body().bytes(), Charset.defaultCharset());
                                MessageTodoListResponse r = HttpJsonUtils.parseResponse(str, MessageTodoListResponse.class);
                                List messageTodos = r.getTodos();
                                // The success event and the failure event below both carry
                                // busCode, so each answer names the list it belongs to.
                                MessageState event = new MessageState(MessageState.MessageAction.MESSAGE_TO_DO_LIST, messageTodos, busCode);
                                postEvent(event);
                                Debugger.d(TAG, "getMessageTodoList, messageTodos is " + messageTodos);
                            } catch (Exception e) {
                                Debugger.e(TAG, "getMessageTodoList, Exception = " + e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Debugger.e(TAG, "getMessageTodoList, onFailure, Throwable is  " + t);
                        MessageState event = new MessageState(MessageState.MessageAction.MESSAGE_ERROR_POINT, busCode);
                        postEvent(event);
                    }
                });
    }


    /**
     * 获取通知消息
     */
    public void getMessageNotifyList(int limit, int skip, int busCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "");
        params.put("", "notice");
        params.put("", "findOneTypeMessage");
        params.put("device", "android");
        params.put("vercode", appVersion);
        params.put("ticket", IMLoginManager.getInstance().getToken());
        Map<String, Object> data = new HashMap<>();
        data.put("limit", String.valueOf(limit));
        data.put("skip", String.valueOf(skip));
        // busCode is sent as typeId. The failure event, unlike getMessageTodoList's, carries no
        // code.
        data.put("typeId", String.valueOf(busCode));
        params.put("data", HttpJsonUtils.toJson(data));
        ApiService apiService = HttpManager.getInstance().apiRetrofit
                .create(ApiService.class);
        apiService.post("https://api.school-im.example/api/w/invoke.htm", params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            Debugger.d(TAG, "getMessageNotifyList success");
                            try {
                                String str = new String(response.body().bytes(), Charset.defaultCharset());
                                MessageNotifyListResponse r = HttpJsonUtils.parseResponse(str, MessageNotifyListResponse.class);
                                List messageNotifyList = r.getNotifies();
                                MessageState event = new MessageState();
                                event.updateNotifies(MessageState.MessageAction.REMIND_MESSAGE_LIST, messageNotifyList);
                                postEvent(event);
                                Debugger.d(TAG, "getMessageNotifyList, messageNotifyList is " + messageNotifyList);
                            } catch (Exception e) {
                                Debugger.e(TAG, "getMessageNotifyList, Exception = " + e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        MessageState event = new MessageState(MessageState.MessageAction.MESSAGE_ERROR_POINT);
                        postEvent(event);
                        Debugger.e(TAG, "getMessageTodoList, onFailure, Throwable is  " + t);
                    }
                });
    }


    /**
     * 获取单个typeId下最后一条消息
     */
    private void getLastMessageTodoOrNotify(final int typeId) {
        // Used by the read and delete push handlers when a count can't be updated locally. An
        // empty result becomes a LastMessage with the no-message text and total 0 before the
        // session is updated.
        Map<String, Object> params = new HashMap<>();
        params.put("type", "");
        params.put("", "notice");
        params.put("", "findOneTypeLatestNotice");
        params.put("device", "android");
        params.put("vercode", appVersion);
        params.put("ticket", IMLoginManager.getInstance().getToken());
        Map<String, Object> data = new HashMap<>();
        data.put("typeId", String.valueOf(typeId));
        params.put("data", HttpJsonUtils.toJson(data));
        ApiService apiService = HttpManager.getInstance().apiRetrofit
                .create(ApiService.class);
        apiService.post("https://api.school-im.example/api/w/invoke.htm", params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            Debugger.d(TAG, "getLastMessageTodoOrNotify success");
                            try {
                                String str = new String(response.body().bytes(), Charset.defaultCharset());
                                LastMessageResponse r = HttpJsonUtils.parseResponse(str, LastMessageResponse.class);
                                LastMessage lastMessage = r.getLastMessage();
                                Debugger.d(TAG, "getLastMessageTodoOrNotify lastMessage\uff1a" + lastMessage);
                                if (lastMessage == null || (TextUtils.isEmpty(lastMessage.messageId) && TextUtils.isEmpty(lastMessage.content))) {
                                    if (lastMessage == null) {
                                        lastMessage = new LastMessage();
                                    }
                                    lastMessage.messageId = "";
                                    lastMessage.businessTypeName = "";
                                    lastMessage.content = context.getString(R.string.chat_no_message);
                                    lastMessage.createdOn = "";
                                    lastMessage.total = 0;
                                }
                                IMSessionManager.getInstance().updateSessionByNotify(lastMessage, typeId);
                            } catch (Exception e) {
                                Debugger.e(TAG, "getLastMessageTodoOrNotify, Exception = " + e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Debugger.e(TAG, "getLastMessageTodoOrNotify, onFailure, Throwable is  " + t);
                    }
                });
    }

    /**
     * 获取最新的通知和公告
     */
    private void getAllLastBusiness() {
        // Fetches the latest business for every notice session during start-up. It passes the list
        // to updateSessionsByBusiness with false, where the push handlers pass true.
        Debugger.d(TAG, "getAllLastBusiness start");
        Map<String, Object> params = new HashMap<>();
        params.put("type", "");
        params.put("", "notice");
        params.put("", "findLatestNoticeAndAffiche");
        params.put("device", "android");
        params.put("vercode", appVersion);
        params.put("ticket", IMLoginManager.getInstance().getToken());
        ApiService apiService = HttpManager.getInstance().apiRetrofit
                .create(ApiService.class);
        apiService.post("https://api.school-im.example/api/w/invoke.htm", params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            Debugger.d(TAG, "getAllLastBusiness success");
                            try {
                                String str = new String(response.body().bytes(), Charset.defaultCharset());
                                LastBusinessResponse r = HttpJsonUtils.parseResponse(str, LastBusinessResponse.class);
                                List<LastBusiness> messageNotifyList = r.getBusinesses();
                                IMSessionManager.getInstance().updateSessionsByBusiness(messageNotifyList, false);
                            } catch (Exception e) {
                                Debugger.e(TAG, "getAllLastBusiness, Exception = " + e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Debugger.e(TAG, "getAllLastBusiness, onFailure, Throwable is  " + t);
                    }
                });
    }


    /**
     * 显示系统故障公告
     */
    public void loadSystemFaultNotice(final Context context) {
        // Shows the system fault dialog. The lookup runs on an io thread, and the result is
        // observed on the main thread. An empty title or content shows nothing. An error resets
        // the stored fetch time to 0, so the next call goes to the network.
        if (!SystemConfig.getInstance().isInitialized()) {
            SystemConfig.getInstance().init(context);
        }
        final File cacheDir = context.getCacheDir();
        Observer<AfficheBody> observer = new Observer<AfficheBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(AfficheBody announcement) {
                Debugger.d(TAG, "getCacheSysFaultNotice SysFaultAnnouncement announcement :" + announcement);
                if (announcement != null) {
                    String title = announcement.getTitle();
                    String content = announcement.getContent();
                    if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                        Debugger.d(TAG, "getCacheSysFaultNotice SysFaultAnnouncement content is empty");
                        return;
                    }
                    ChatUiHelper.showSystemFaultDialog(title, content);
                }
            }

            @Override
            public void onError(Throwable e) {
                Debugger.d(TAG, "getCacheSysFaultNotice e:" + e.getMessage());
                SystemConfig.getInstance().setConfigLong(SystemConfig.SystemConfigKey.SYS_FAULT_ANNOUNCEMENT_TIME, 0L);
            }

            @Override
            public void onComplete() {
            }
        };
        Observable.create(new ObservableOnSubscribe<AfficheBody>() {
            @Override
            public void subscribe(ObservableEmitter<AfficheBody> e) {
                getSystemFaultAnnouncement(cacheDir, e);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Within 900000 ms of the last successful fetch, the cached object is emitted; otherwise the
     * notice is requested. A successful answer stores the fetch time and caches the body. Example:
     * after a fetch at 1,000,000 ms, a call at 1,900,000 uses the cache and one at 1,900,001
     * fetches. The cache path and successful answers emit a non-null AfficheBody, while exceptions
     * and failures emit an error. An unsuccessful HTTP status emits nothing, and the emitter is
     * never completed.
     */
    private void getSystemFaultAnnouncement(final File directory, final ObservableEmitter<AfficheBody> emitter) {
        Debugger.d(TAG, "getSystemFaultAnnouncement start");
        final long nowTime = SystemConfig.getInstance().getCalendar().getTimeInMillis();
        long timeMillis = SystemConfig.getInstance().getRawLong(SystemConfig.SystemConfigKey.SYS_FAULT_ANNOUNCEMENT_TIME.name());
        if (nowTime - timeMillis <= 900000L) {
            Debugger.d(TAG, "getSystemFaultAnnouncement less than 15 minutes");
            //如果15分钟内，用缓存数据
            AfficheBody announcement =
                    FileCacheUtils.readObject("sys_fault_notice", directory, AfficheBody.class, false);

            emitter.onNext(announcement == null ? new AfficheBody() : announcement);
        } else {
            Debugger.d(TAG, "getSystemFaultAnnouncement start req");
            ApiService apiService = HttpManager.getInstance().apiRetrofit
                    .create(ApiService.class);
            apiService.get("http://notice.school-im.example:9501/notice/emergency").enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Debugger.d(TAG, "getSystemFaultAnnouncement response result:" + response.isSuccessful());
                    if (response.isSuccessful()) {
                        try {
                            String str = new String(response.body().bytes(), Charset.defaultCharset());
                            AfficheBodyResponse result = HttpJsonUtils.parseResponse(str, AfficheBodyResponse.class);
                            AfficheBody announcement = null;
                            if (result != null && result.success) {
                                Debugger.d(TAG, "getSystemFaultAnnouncement success");
                                SystemConfig.getInstance().setConfigLong(SystemConfig.SystemConfigKey.SYS_FAULT_ANNOUNCEMENT_TIME, nowTime);
                                announcement = result.getAfficheBody();
                                FileCacheUtils.writeObject(announcement, directory, "sys_fault_notice", false);
                            }
                            emitter.onNext(announcement == null ? new AfficheBody() : announcement);
                        } catch (Exception e) {
                            Debugger.e(TAG, "getSystemFaultAnnouncement, Exception = " + e);
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Debugger.e(TAG, "getSystemFaultAnnouncement, onFailure, Throwable is  " + t);
                    emitter.onError(t);
                }
            });
        }
    }

    /**
     * Loads the service config file and posts a SysConfigEvent. It reports success with the parsed
     * info, and failure when parsing gives null, parsing throws, or the request fails. An
     * unsuccessful HTTP status posts nothing.
     */
    public void getSysServiceConfig() {
        Debugger.d(TAG, "getSysServiceConfig start");
        HttpManager.getInstance().apiRetrofit.create(ApiService.class)
                .get("http://www.school-im.example/down/app_ios.ini").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Debugger.d(TAG, "getSysServiceConfig response result:" + response.isSuccessful());
                if (response.isSuccessful()) {
                    SysServiceConfigInfo info;
                    SysConfigEvent event = new SysConfigEvent();
                    try {
                        String str = new String(response.body().bytes(), Charset.defaultCharset());
                        info = HttpJsonUtils.fromJson(str, SysServiceConfigInfo.class);
                        if (info != null) {
                            event.setStatus(SysConfigEvent.Status.RRQ_SYS_CONFIG_SUCCESS);
                            event.setConfig(info);
                            Debugger.d(TAG, "getSysServiceConfig success;configInfo:" + info.toString());
                        } else {
                            event.setStatus(SysConfigEvent.Status.RRQ_SYS_CONFIG_FAIL);
                        }
                    } catch (Exception e) {
                        Debugger.d(TAG, "getSysServiceConfig:" + e.getMessage());
                        event.setStatus(SysConfigEvent.Status.RRQ_SYS_CONFIG_FAIL);
                    }
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Debugger.e(TAG, "getSysServiceConfig, onFailure, Throwable is  " + t);
                EventBus.getDefault().post(new SysConfigEvent(SysConfigEvent.Status.RRQ_SYS_CONFIG_FAIL));
            }
        });
    }

    /**
     * isLand is the isNeedReq flag from onLocalNetOk. With a cached user detail and the flag set,
     * the whitelist is requested at once. Otherwise the user detail is synced on an io thread, and
     * the whitelist is requested with the fresh detail on the main thread only if the flag is set.
     * lastChatLevel is read from LoginPrefs first, so reqWhiteListData can compare against it.
     */
    private void getPermissionWhiteList(final boolean isLand) {
        lastChatLevel = LoginPrefs.getInstance().getWhiteListLevel();
        UserDetail userDetail = LoginPrefs.getInstance().getUserDetail(IMLoginManager.getInstance().getPeerId());
        Debugger.d(TAG, "getPermissionWhiteList userDetail :" + userDetail);
        if (userDetail == null || !isLand) {
            Observer<UserDetailResponse> observer = new Observer<UserDetailResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(UserDetailResponse r) {
                    Debugger.d(TAG, "getPermissionWhiteList UserDetailResponse :" + r);
                    if (r != null && r.success) {
                        UserDetail userDetail = r.userDetail;
                        if (userDetail != null && isLand) {
                            reqWhiteListData(userDetail);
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
            Observable.create(new ObservableOnSubscribe<UserDetailResponse>() {
                @Override
                public void subscribe(ObservableEmitter<UserDetailResponse> e) {
                    UserDetailResponse userDetailResponse = IMContactManager.getInstance().syncUserDetail(IMLoginManager.getInstance().getPeerId());
                    e.onNext(userDetailResponse);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } else {
            reqWhiteListData(userDetail);
        }
    }

    /**
     * Asks the server for the chat level that covers the user's schools. School ids from
     * nowRoleSchoolList are deduplicated in a set and sent with terminal id 2, with the JSON
     * passed through StringUtils.encodeData. A missing user detail or an empty role-school list
     * means no request. The answer sets currentChatLevel, whiteListLoaded and the stored level.
     */
    private void reqWhiteListData(UserDetail userDetail) {
        Debugger.d(TAG, "reqWhiteListData start");
        Map<String, Object> params = new HashMap<>();
        params.put("type", "");
        params.put("", "");
        params.put("", "checkWhiteList");
        params.put("device", "android");
        params.put("vercode", appVersion);
        params.put("ticket", IMLoginManager.getInstance().getToken());
        if (userDetail == null) {
            Debugger.w(TAG, "reqWhiteListData, UserDetail is null!");
            return;
        }
        List<RoleSchoolInfo> roleSchoolInfos = userDetail.nowRoleSchoolList;
        if (roleSchoolInfos == null || roleSchoolInfos.size() == 0) {
            Debugger.w(TAG, "reqWhiteListData, roleSchoolInfos is null or size 0!");
            return;
        }
        Set<Long> schoolIdSet = new HashSet<>();
        for (int i = 0; i < roleSchoolInfos.size(); i++) {
            schoolIdSet.add(roleSchoolInfos.get(i).schoolId);
        }
        Long[] schoolIds = new Long[schoolIdSet.size()];
        schoolIds = schoolIdSet.toArray(schoolIds);
        Debugger.d(TAG, "reqWhiteListData schoolIds length:" + schoolIds.length);

        Map<String, Object> map = new HashMap<>();
        map.put("schoolIds", schoolIds);
        map.put("terminalId", 2);
        params.put("data", StringUtils.encodeData(HttpJsonUtils.toJson(map)));
        ApiService apiService = HttpManager.getInstance().apiRetrofit
                .create(ApiService.class);
        apiService.post("https://api.school-im.example/api/w/invoke.htm", params)
                .enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            Debugger.d(TAG, "reqWhiteListData success");
                            try {
                                String str = new String(response.body().bytes(), Charset.defaultCharset());
                                PermissionWhiteListResponse whiteListRsp = HttpJsonUtils.parseResponse(str, PermissionWhiteListResponse.class);
                                whiteListInfo = whiteListRsp.getPermissionWhiteList();
                                if (whiteListInfo == null) {
                                    Debugger.d(TAG, "reqWhiteListData mWhiteListInfo is null");
                                    return;
                                }
                                currentChatLevel = whiteListInfo.restrictId;
                                whiteListLoaded = true;
                                //保存起来
                                LoginPrefs.getInstance().setWhiteListLevel(currentChatLevel);
                                Debugger.d(TAG, "reqWhiteListData, currentChatLevel is " + currentChatLevel + ";lastChatLevel:" + lastChatLevel);
                                // Only a change from a known earlier level posts the dialog event.
                                // It is posted sticky, so a subscriber that registers later still
                                // receives it. Example: stored 100 and new 50 posts the event;
                                // stored 0 posts nothing.
                                if (lastChatLevel != 0 && lastChatLevel != currentChatLevel) {
                                    EventBus.getDefault().postSticky(new ChatLevelEvent(ChatLevelEvent.ChatLevelAction.UPDATE_CHAT_LEVEL_SHOW_DIALOG, currentChatLevel));
                                }
                            } catch (Exception e) {
                                Debugger.e(TAG, "reqWhiteListData, Exception = " + e);
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Debugger.e(TAG, "reqWhiteListData, onFailure, Throwable is  " + t);
                    }
                });
    }

    /**
     * Returns true only when the level is exactly 100. The network level is used once loaded, and
     * the LoginPrefs level before that. The result is also written to inPermissionWhiteList.
     */
    public boolean checkPermissionWhiteList() {
        if (whiteListLoaded && whiteListInfo != null) {
            inPermissionWhiteList = currentChatLevel != 100 ? false : true;
            Debugger.d(TAG, "checkPermissionWhiteList mInPermissionWhiteList:" + inPermissionWhiteList);
            return inPermissionWhiteList;
        } else {
            //没有获取到网络数据时 用缓存数据处理白名单
            inPermissionWhiteList = LoginPrefs.getInstance().getWhiteListLevel() != 100 ? false : true;
            Debugger.d(TAG, "checkPermissionWhiteList not get network data mInPermissionWhiteList:" + inPermissionWhiteList);
            return inPermissionWhiteList;
        }
    }

    public void setLastChatLevel(int lastChatLevel) {
        this.lastChatLevel = lastChatLevel;
    }

    public int getLastChatLevel() {
        return lastChatLevel;
    }

    /**
     * Also persists the level, so the LoginPrefs fallbacks in getCurrentChatLevel and
     * checkPermissionWhiteList return it.
     */
    public void setCurrentChatLevel(int currentChatLevel) {
        this.currentChatLevel = currentChatLevel;
        //保存起来
        LoginPrefs.getInstance().setWhiteListLevel(currentChatLevel);
    }

    public int getCurrentChatLevel() {
        //未获取到网络时取缓存数据
        return currentChatLevel == 0 ? LoginPrefs.getInstance().getWhiteListLevel() : currentChatLevel;
    }

    /**
     * Results of resolveChatPermission and checkChatPermission. INIT_CHAT is what both methods
     * return when either user detail is null.
     */
    public enum ChatPermission {
        INIT_CHAT,
        CAN_CHAT,                   //可以聊天
        NOT_CAN_CHAT,               //不能聊天
        NOT_CAN_CHAT_OF_NOT_NETWORK,//没有网络的时候不能聊天
        GROUP_LIMIT_CHAT,           //禁言群不能聊天
        PARENT_STUDENT_LIMIT_CHAT,  //家长与学生班级禁言不能聊天
        STUDENT_PARENT_LIMIT_CHAT,  //学生与家长班级禁言不能聊天
    }
}
