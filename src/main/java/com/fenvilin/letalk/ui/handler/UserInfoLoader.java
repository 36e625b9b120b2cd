/*
 * Loads profile details for a chat's peer, or a group's creator, and for the logged-in user, first
 * from cached JSON files and then from the network, and posts each result to a UserInfoHandler.
 * The work runs on the looper given to the constructor, and results reach the UI handler as
 * messages on its own looper. For codes 4099 and 4098 there are up to two replies per session key:
 * a cached one only when both profiles were found locally, then a network one that is always sent.
 * Code 4104 updates the stored status of one message.
 */
package com.fenvilin.letalk.ui.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.fenvilin.letalk.LeTalkApplication;
import com.fenvilin.letalk.datebase.DatabaseManager;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.SessionEntity;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.response.UserDetailResponse;
import com.fenvilin.letalk.imservice.entity.AtMessage;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.manager.IMSessionManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.protobuf.helper.SessionKeyBuilder;

import okio.BufferedSource;
import okio.Okio;

import java.io.File;
import java.io.IOException;

/**
 * 读取本地userDetail，
 * 异步请求网络更新（对应于UI userInfoHandler）
 * 更新后再次刷新（给ui）
 */
public class UserInfoLoader extends Handler {
    /**
     * Target of replies 4100 to 4103; obtainMessage ties each reply to it, so sendMessage delivers
     * on its looper.
     */
    private UserInfoHandler replyHandler;

    public UserInfoLoader(Looper looper, UserInfoHandler uiHandler) {
        super(looper);
        this.replyHandler = uiHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        // The base Handler's handleMessage does nothing, so calling it first has no effect on the
        // cases below.
        super.handleMessage(msg);
        switch (msg.what) {
            // msg.obj must be a non-empty String session key that splitSessionKey breaks into
            // exactly two numeric parts, a session type and a peer id; anything else ends the case
            // with no reply. For example, if it returns {"1", "42"}, the type is 1, the peer id is
            // 42, and the fallback cache file is user_42 in the user folder under the app cache.
            case 4099: {
                if (msg.obj instanceof String) {
                    final String sessionKey = (String) msg.obj;
                    if (!TextUtils.isEmpty(sessionKey)) {
                        String[] sessionKeyArray = SessionKeyBuilder.splitSessionKey(sessionKey);
                        if (sessionKeyArray.length == 2) {
                            long peerId;
                            try {
                                int sessionType = Integer.parseInt(sessionKeyArray[0]);
                                peerId = Long.parseLong(sessionKeyArray[1]);
                                // Sessions of type 2 are handled by case 4098; this break leaves
                                // the whole switch, so no reply is sent.
                                if (sessionType == 2) {
                                    break;
                                }
                            } catch (NumberFormatException nfe) {
                                // A non-numeric part also leaves the switch without a reply.
                                break;
                            }
                            // Collects the cached profiles, and it is forwarded only if both keys
                            // end up in it.
                            final Bundle bundle = new Bundle();

                            // A local path stored on the contact takes priority; the default cache
                            // file is used only when the contact is missing or its path is empty.
                            final ContactEntity friend = DatabaseManager.getInstance().getFriendByPeerId(peerId);
                            File localFile = null;
                            if (null != friend && !TextUtils.isEmpty(friend.getLocalPath())) {
                                localFile = new File(friend.getLocalPath());
                            }
                            if (localFile == null) {
                                // Builds the user folder under the app cache directory and creates
                                // it if it does not exist yet.
                                File dir = new File(LeTalkApplication.getInstance().getCacheDir() + File.separator + "user");
                                if (!dir.exists()) {
                                    dir.mkdir();
                                }
                                localFile = new File(dir, "user_" + peerId);
                            }
                            UserDetailResponse userDetailResponse = null;
                            // A missing file, a path that is a directory, or an IOException while
                            // reading leaves userDetailResponse null, so DATA_FRIEND is not added.
                            if (localFile.exists() && localFile.isFile()) {
                                /**有本地缓存：*/
                                BufferedSource bufferedSource;
                                try {
                                    bufferedSource = Okio.buffer(Okio.source(localFile));
                                    String result = bufferedSource.readUtf8();
                                    bufferedSource.close();
                                    // The cached response is marked successful by hand; the null
                                    // check below still keeps DATA_FRIEND out if fromJson returns
                                    // null.
                                    UserDetail userDetail = JsonParser.fromJson(result, UserDetail.class);
                                    userDetailResponse = new UserDetailResponse();
                                    userDetailResponse.isSuccess = true;
                                    userDetailResponse.userDetail = userDetail;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (null != userDetailResponse && null != userDetailResponse.userDetail) {
                                bundle.putParcelable("DATA_FRIEND", userDetailResponse.userDetail);
                            }
                            UserDetailResponse myselfDetailResponse = null;

                            final IMLoginManager loginManager = IMProxy.getInstance().getLoginService();

                            // With no login service there is neither an own profile to read nor an
                            // own sync later, so both replies lack DATA_MY.
                            final ContactEntity me = null != loginManager ? DatabaseManager.getInstance().getFriendByPeerId(loginManager.getPeerId()) : null;
                            // Unlike the peer, the own profile has no fallback path: without a
                            // local path stored on the contact, the cache is skipped.
                            localFile = null;
                            if (null != me && !TextUtils.isEmpty(me.getLocalPath())) {
                                localFile = new File(me.getLocalPath());
                            }

                            if (localFile != null && localFile.exists() && localFile.isFile()) {
                                /**有本地缓存：*/
                                BufferedSource bufferedSource;
                                try {
                                    bufferedSource = Okio.buffer(Okio.source(localFile));
                                    String result = bufferedSource.readUtf8();
                                    bufferedSource.close();
                                    UserDetail userDetail = JsonParser.fromJson(result, UserDetail.class);
                                    myselfDetailResponse = new UserDetailResponse();
                                    myselfDetailResponse.isSuccess = true;
                                    myselfDetailResponse.userDetail = userDetail;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (null != myselfDetailResponse && null != myselfDetailResponse.userDetail) {
                                bundle.putParcelable("DATA_MY", myselfDetailResponse.userDetail);
                            }

                            // The cached reply 4103 is sent only when both the peer and own
                            // profiles were read; with just one of them, the UI waits for the
                            // network reply.
                            if (bundle.size() == 2) {
                                Message reply = replyHandler.obtainMessage();
                                reply.what = 4103;
                                reply.obj = sessionKey;
                                reply.setData(bundle);
                                replyHandler.sendMessage(reply);
                            }

                            //开始联网更新
                            try {
                                // Both calls block this thread. If the peer sync throws, the own
                                // sync is skipped too, and both variables keep their cached
                                // values.
                                userDetailResponse = IMContactManager.getInstance().syncUserDetail(peerId);
                                if (null != loginManager) {
                                    myselfDetailResponse = IMContactManager.getInstance().syncUserDetail(loginManager.getPeerId());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Bundle newBundle = new Bundle();
                            // Cached responses were marked isSuccess, so after a thrown sync the
                            // cached profile is sent again in 4101; a response that comes back
                            // unsuccessful drops its key instead.
                            if (null != userDetailResponse && userDetailResponse.isSuccess && null != userDetailResponse.userDetail) {
                                newBundle.putParcelable("DATA_FRIEND", userDetailResponse.userDetail);
                            }
                            if (null != myselfDetailResponse && myselfDetailResponse.isSuccess && null != myselfDetailResponse.userDetail) {
                                newBundle.putParcelable("DATA_MY", myselfDetailResponse.userDetail);
                            }
                            // Reply 4101 is sent even when newBundle is empty, so the UI always
                            // gets a final answer for this session key.
                            Message reply = replyHandler.obtainMessage();
                            reply.what = 4101;
                            reply.obj = sessionKey;
                            reply.setData(newBundle);
                            replyHandler.sendMessage(reply);
                        }
                    }
                }
                break;
            }
            case 4098:
            {
                // Same flow as 4099 for the other session type: type 1 is skipped here, the
                // session entity supplies the peer, and the group creator's profile is sent under
                // DATA_GROUP, with 4102 for the cached reply and 4100 for the network reply.
                if (msg.obj instanceof String) {
                    final String sessionKey = (String) msg.obj;
                    if (!TextUtils.isEmpty(sessionKey)) {
                        String[] sessionKeyArray = SessionKeyBuilder.splitSessionKey(sessionKey);
                        if (sessionKeyArray.length == 2) {
                            try {
                                int sessionType = Integer.parseInt(sessionKeyArray[0]);
                                if (sessionType == 1) {
                                    break;
                                }
                            } catch (NumberFormatException nfe) {
                                break;
                            }
                            final Bundle bundle = new Bundle();
                            // A session key with no known entity gets no reply at all, neither
                            // cached nor from the network.
                            final SessionEntity sessionEntity = IMSessionManager.getInstance().findPeerEntity(sessionKey);
                            if (null != sessionEntity) {
                                File localFile = null;
                                UserDetailResponse userDetailResponse = null;
                                // The contact is looked up by the session's peer id, while the
                                // fallback file name and the network sync use the group's creator
                                // id.
                                final ContactEntity friend = DatabaseManager.getInstance().getFriendByPeerId(sessionEntity.getPeerId());
                                if(null!=friend && !TextUtils.isEmpty(friend.getLocalPath())){
                                    localFile = new File(friend.getLocalPath());
                                }
                                if (localFile == null) {
                                    File dir = new File(LeTalkApplication.getInstance().getCacheDir() + File.separator + "user");
                                    if (!dir.exists()) {
                                        dir.mkdir();
                                    }
                                    // The entity must be a GroupEntity here, as the cast requires.
                                    localFile = new File(dir, "user_" + ((GroupEntity) sessionEntity).getCreatorId());
                                }
                                if (localFile.exists() && localFile.isFile()) {
                                    /**有本地缓存：*/
                                    BufferedSource bufferedSource;
                                    try {
                                        bufferedSource = Okio.buffer(Okio.source(localFile));
                                        String result = bufferedSource.readUtf8();
                                        bufferedSource.close();
                                        UserDetail userDetail = JsonParser.fromJson(result, UserDetail.class);
                                        userDetailResponse = new UserDetailResponse();
                                        userDetailResponse.isSuccess = true;
                                        userDetailResponse.userDetail = userDetail;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // As in 4099, a read or parse failure leaves DATA_GROUP out of the
                                // cached Bundle.
                                if (null != userDetailResponse && null != userDetailResponse.userDetail) {
                                    bundle.putParcelable("DATA_GROUP", userDetailResponse.userDetail);
                                }

                                UserDetailResponse myselfDetailResponse = null;
                                final IMLoginManager loginManager = IMProxy.getInstance().getLoginService();
                                final ContactEntity me = null != loginManager ? DatabaseManager.getInstance().getFriendByPeerId(loginManager.getPeerId()) : null;
                                // The own profile again has no fallback file; it comes only from
                                // the path stored on the user's own contact.
                                localFile=null;
                                if(null!=me && !TextUtils.isEmpty(me.getLocalPath())){
                                    localFile = new File(me.getLocalPath());
                                }

                                if (localFile != null && localFile.exists() && localFile.isFile()) {
                                    /**有本地缓存：*/
                                    BufferedSource bufferedSource;
                                    try {
                                        bufferedSource = Okio.buffer(Okio.source(localFile));
                                        String result = bufferedSource.readUtf8();
                                        bufferedSource.close();
                                        UserDetail userDetail = JsonParser.fromJson(result, UserDetail.class);
                                        myselfDetailResponse = new UserDetailResponse();
                                        myselfDetailResponse.isSuccess = true;
                                        myselfDetailResponse.userDetail = userDetail;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (null != myselfDetailResponse && null != myselfDetailResponse.userDetail) {
                                    bundle.putParcelable("DATA_MY", myselfDetailResponse.userDetail);
                                }

                                // As with 4103, the cached reply 4102 needs both the creator's
                                // profile and the user's own profile.
                                if (bundle.size() == 2) {
                                    Message reply = replyHandler.obtainMessage();
                                    reply.what = 4102;
                                    reply.obj = sessionKey;
                                    reply.setData(bundle);
                                    replyHandler.sendMessage(reply);
                                }
                                //开始联网更新
                                try {
                                    // If the creator sync throws, the own sync is skipped, and
                                    // both cached values carry over into the reply below.
                                    userDetailResponse = IMContactManager.getInstance().syncUserDetail(((GroupEntity) sessionEntity).getCreatorId());
                                    if (null != loginManager) {
                                        myselfDetailResponse = IMContactManager.getInstance().syncUserDetail(loginManager.getPeerId());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Bundle newBundle = new Bundle();
                                if (null != userDetailResponse && userDetailResponse.isSuccess && null != userDetailResponse.userDetail) {
                                    newBundle.putParcelable("DATA_GROUP", userDetailResponse.userDetail);
                                }
                                if (null != myselfDetailResponse && myselfDetailResponse.isSuccess && null != myselfDetailResponse.userDetail) {
                                    newBundle.putParcelable("DATA_MY", myselfDetailResponse.userDetail);
                                }

                                // Reply 4100 always follows, even with an empty Bundle.
                                Message reply = replyHandler.obtainMessage();
                                reply.what = 4100;
                                reply.obj = sessionKey;
                                reply.setData(newBundle);
                                replyHandler.sendMessage(reply);
                            }
                        }
                    }
                }
                break;
            }
            case 4104:
            {
                // Takes the session key and message id from the Bundle rather than msg.obj; if
                // either key is missing, nothing happens.
                final Bundle data = msg.getData();
                if (data.containsKey("chat_session_key") && data.containsKey("MSG_ID")) {
                    String sessionKey = data.getString("chat_session_key");
                    int messageId = data.getInt("MSG_ID");
                    final ChatMessage chatMessage = DatabaseManager.getInstance().getMessageByMsgId(messageId, sessionKey);
                    // Only a message loaded as an AtMessage is changed, so a null or plain message
                    // is left alone. Its status is set to 6 and written back with saveMessage.
                    if (chatMessage instanceof AtMessage) {
                        chatMessage.setStatus(6);
                        DatabaseManager.getInstance().saveMessage(chatMessage);
                    }
                }

                break;
            }
        }
    }
}
