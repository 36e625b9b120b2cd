/*
 * Manages the single socket connection to the message server and the packets that cross it.
 * requestMsgServerAddrs fetches the server address over HTTP, parseServerAddrs reads it and stores
 * the optional settings, and connectTo opens a new MsgConnection. The connection's callbacks drive
 * onMsgServerConnected, onMsgServerDisconnected and onConnectFailed. sendPacket registers a timed
 * task under a sequence number. dispatchPacket then hands the reply either to that task or to
 * PacketDispatcher by command id. Every state change goes through updateState, which both stores
 * the state and posts it as a sticky EventBus event.
 */
package com.fenvilin.letalk.imservice.manager;

import android.os.SystemClock;
import android.text.TextUtils;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.imservice.callback.TimedTask;
import com.fenvilin.letalk.imservice.callback.TimeoutManager;
import com.fenvilin.letalk.imservice.event.ConnectState;
import com.fenvilin.letalk.imservice.network.MsgConnection;
import com.fenvilin.letalk.imservice.network.MsgConnectionCallback;
import com.fenvilin.letalk.imservice.support.MessageIdGenerator;
import com.fenvilin.letalk.protobuf.packet.BufferReader;
import com.fenvilin.letalk.protobuf.packet.Header;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import com.google.protobuf.nano.CodedInputByteBufferNano;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.jboss.netty.buffer.ChannelBuffer;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 消息socket相关操作
 */
public class MsgSocketManager extends BaseManager {


    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static MsgSocketManager instance = new MsgSocketManager();
    /**
     * Shared counter that gives each MsgConnection its own seq, starting at 0.
     */
    private static AtomicInteger connectionSeq = new AtomicInteger(0);

    private MsgConnection msgConnection;
    private TimeoutManager callbackManager = TimeoutManager.getInstance();
    private MsgServerAddrs currentAddr = null;
    private ConnectState connectState = ConnectState.NONE;

    /**
     * Guards every read and replacement of msgConnection across sendPacket, connectTo, disconnect,
     * isConnected and isCurrentConnection.
     */
    private final Object lock = new Object();


    public static MsgSocketManager getInstance() {
        return instance;
    }

    @Override
    public void onInit() {
        connectState = ConnectState.NONE;
    }


    /**
     * Clearing currentAddr means a later reconnectMsg cannot reuse the old server and goes back
     * through checkLoginParams.
     */
    public void resetAll() {
        disconnect();
        connectState = ConnectState.NONE;
        currentAddr = null;

        StringUtils.setConnectFailedTime(0L);
    }

    /**
     * Posted as sticky, so a subscriber that registers later still receives the most recent
     * ConnectState.
     */
    public void updateState(ConnectState state) {
        setConnectState(state);
        EventBus.getDefault().postSticky(state);
    }


    /**
     * 发送数据包，有回调时登记超时任务
     */
    public boolean sendPacket(byte[] content, int serviceId, int cmdId, TimedTask callback) {
        if (content == null) {
            return false;
        }
        boolean ret = false;
        short seqNo = 0;
        try {
            // The sequence is drawn before the connection check, so a number is used up even when
            // nothing is sent.
            seqNo = MessageIdGenerator.getInstance().nextSequence();
            synchronized (lock) {
                if (msgConnection != null && !msgConnection.isClosed()) {
                    if (callback != null) {
                        // The task is registered before sendData so that a reply arriving at once
                        // can find it in dispatchPacket.
                        callbackManager.addTask(seqNo, callback);
                    }
                    ret = msgConnection.sendData(content, serviceId, cmdId, seqNo);
                }
            }
        } catch (Exception e) {
            // On failure the caller's task is flushed and removed, so it is not left waiting for a
            // timeout.
            e.printStackTrace();
            if (callback != null) {
                callback.onFlush();
            }
            callbackManager.removeTask(seqNo);
        }
        return ret;
    }

    /**
     * 解析收到的数据包并分发
     */
    public void dispatchPacket(ChannelBuffer packet) {
        // The header is parsed first; the protobuf stream below starts at the buffer's current
        // reader index and covers only the bytes still readable.
        BufferReader header = new BufferReader(packet);
        Header headerModule = new Header();
        headerModule.parse(header);
        //finally to get command id/service id/sequence id
        short cmdId = headerModule.getCommandId();
        short serviceId = headerModule.getServiceId();
        short seqNo = headerModule.getSeq();

        CodedInputByteBufferNano codedInputStream = CodedInputByteBufferNano.newInstance(packet.array(), packet.readerIndex(), packet.readableBytes());

        // 取消超时任务
        TimedTask timeoutTask = callbackManager.removeTask(seqNo);
        // A matching timed task takes the raw body as a copied array, and the command switch is
        // skipped, so a reply is handled either by its task or by PacketDispatcher, never by both.
        if (timeoutTask != null) {
            byte[] buffer = new byte[packet.readableBytes()];
            packet.getBytes(packet.readerIndex(), buffer);
            timeoutTask.onData(buffer);
            return;
        }


        // Command ids other than 1, 2, 3, 4 and 9 are dropped without any action.
        switch (cmdId) {

            case 1: {
                PacketDispatcher.handleLoginRsp(serviceId, codedInputStream);
            }
            break;

            case 2: {
                PacketDispatcher.handleLogoutRsp(serviceId, codedInputStream);
            }
            break;

            case 3: {
                PacketDispatcher.handleKickMessage(serviceId, codedInputStream);
            }
            break;

            case 4: {
                PacketDispatcher.handleMessagePush(serviceId, codedInputStream);
            }
            break;
            case 9: {
                PacketDispatcher.handleErrorMessage(serviceId, codedInputStream);
            }
            break;
        }
    }


    /**
     * 请求MsgServerAddrs
     */
    public void requestMsgServerAddrs() {
        Debugger.d("IMSocketManager", "reqMsgServerAddrs START");
        // Without a context no request is sent and no state is posted.
        if (context == null) {
            return;
        }

        Request request = new Request.Builder()
                .header("http.useragent", "Android-LeTalk")
                .url("http://login.messenger.example:8080/msg_server").build();

        Callback callBack = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                int tryCount = GroupManager2.getInstance().getReconnectCount();
                Debugger.d("IMSocketManager", "reqMsgServerAddrs tryCount：" + tryCount);
                // The count grows only on this failure path and is reset after a successful parse.
                // From counts 0 to 3, four failures each post REQ_MSG_SERVER_ADDRS_FAILED; the
                // fifth, seeing 4, posts CONNECT_DIS_BREAK.
                if (tryCount > 3) {
                    updateState(ConnectState.CONNECT_DIS_BREAK);
                } else {
                    GroupManager2.getInstance().incrementReconnectCount();
                    updateState(ConnectState.REQ_MSG_SERVER_ADDRS_FAILED);
                }

            }

            @Override
            public void onResponse(Call call, Response response) {
                Debugger.d("loginTrycatch", "reqMsgServerAddrs onResponse(Call");
                try {

                    // A missing "code" field or a body that is not JSON throws JSONException,
                    // which ends in REQ_MSG_SERVER_ADDRS_FAILED.
                    JSONObject rspObj = new JSONObject(response.body().string());
                    MsgServerAddrs addrs = parseServerAddrs(rspObj);
                    if (addrs == null) {
                        updateState(ConnectState.REQ_MSG_SERVER_ADDRS_FAILED);
                    } else {
                        GroupManager2.getInstance().resetReconnectCount();
                        connectTo(addrs);
                        // Posted after connectTo has posted CONNECTING_MSG_SERVER, so both
                        // connectState and the sticky event end on REQ_MSG_SERVER_ADDRS_SUCCESS.
                        updateState(ConnectState.REQ_MSG_SERVER_ADDRS_SUCCESS);
                    }
                } catch (IOException | JSONException e) {
                    updateState(ConnectState.REQ_MSG_SERVER_ADDRS_FAILED);
                }

            }
        };

        HttpManager2.getInstance().enqueue(request, callBack);

    }


    /**
     * 连接msg server
     */
    private void connectTo(MsgServerAddrs addrs) {
        // Only priorIP is used to connect; backupIP is stored but not read here.
        updateState(ConnectState.CONNECTING_MSG_SERVER);
        currentAddr = addrs;
        String connectIp = currentAddr.priorIP;
        int connectPort = currentAddr.port;

        synchronized (lock) {
            if (msgConnection != null) {
                msgConnection.close();
                msgConnection = null;
            }
            // Any previous connection is closed before the new one starts, and it receives a fresh
            // seq so the two can be told apart through isCurrentConnection.
            int seq = connectionSeq.getAndIncrement();
            msgConnection = new MsgConnection(connectIp, connectPort, new MsgConnectionCallback(seq), seq);
            msgConnection.start();
        }

    }

    /**
     * 重连
     */
    public void reconnectMsg() {
        Debugger.d("IMSocketManager", "reconnectMsg, mCurrentMsgAddress is " + currentAddr);

        synchronized (MsgSocketManager.class) {
            // A known address is reused directly; otherwise any open connection is dropped and the
            // login parameters are checked again.
            if (currentAddr != null) {
                connectTo(currentAddr);
            } else {
                disconnect();
                IMLoginManager.getInstance().checkLoginParams();
            }
        }
    }


    /**
     * 关闭连接
     */
    public void disconnect() {
        // The timeout timer is stopped before the socket closes, and onMsgServerConnected starts
        // it again.
        callbackManager.stopTimer();
        synchronized (lock) {
            if (msgConnection != null) {
                msgConnection.close();
                msgConnection = null;
            }
        }
    }

    /**
     * 是否已经连接
     */
    public boolean isConnected() {
        synchronized (lock) {
            return msgConnection != null && !msgConnection.isClosed();
        }
    }

    /**
     * 接口回调---连接server端
     * 登陆流程
     */
    public void onMsgServerConnected() {
        // The order is timer, then state event, then login, so packets sent during login already
        // have timeout tracking.
        callbackManager.startTimer();
        updateState(ConnectState.CONNECT_MSG_SERVER_SUCCESS);
        IMLoginManager.getInstance().startLogin();
    }

    /**
     * 网络服务器断开连接
     */
    public void onMsgServerDisconnected() {
        disconnect();
        updateState(ConnectState.MSG_SERVER_DISCONNECTED);
    }

    /**
     * Returns true when no connection exists; otherwise true only for the live connection's seq.
     * For example, after connections 0 and 1, only 1 matches.
     */
    public boolean isCurrentConnection(int currConnectionSeq) {
        synchronized (lock) {
            return msgConnection == null || currConnectionSeq == msgConnection.getSeq();
        }
    }

    /**
     * The failure time is recorded only while the network is reported available; otherwise it is
     * reset to 0.
     */
    public void onConnectFailed() {
        if (context != null && NetworkUtils.isNetworkAvailable(this.context.getApplicationContext())) {
            StringUtils.setConnectFailedTime(SystemClock.elapsedRealtime());
        } else {
            StringUtils.setConnectFailedTime(0L);
        }
        updateState(ConnectState.CONNECT_MSG_SERVER_FAILED);
    }


    private MsgServerAddrs parseServerAddrs(JSONObject rspObj) throws JSONException {
        // A non-zero code yields null; a missing priorIP, backupIP or port throws JSONException
        // instead.
        if (rspObj == null || rspObj.getInt("code") != 0) {
            return null;
        }

        String priorIp = rspObj.getString("priorIP");
        String backupIp = rspObj.getString("backupIP");
        int port = rspObj.getInt("port");
        SystemConfig.getInstance().init(context.getApplicationContext());
        // weburl and mobileHbInterval are optional, and are saved to SystemConfig only when
        // present (weburl only when non-empty).
        if (rspObj.has("weburl")) {
            String webUrl = rspObj.getString("weburl");
            if (!TextUtils.isEmpty(webUrl))
                SystemConfig.getInstance().setConfigString(SystemConfig.SystemConfigKey.WEB_URL, webUrl);
        }

        if (rspObj.has("mobileHbInterval")) {
            int heartBeatTime = rspObj.getInt("mobileHbInterval");
            Debugger.d("IMSocketManager", "onRepLoginServerAddrs, heartBeatTime is " + heartBeatTime);
            SystemConfig.getInstance().setConfigInt(SystemConfig.SystemConfigKey.HEART_BEAT_TIME, heartBeatTime);
        }
        MsgServerAddrs entity = new MsgServerAddrs();
        entity.priorIP = priorIp;
        entity.backupIP = backupIp;
        entity.port = port;

        return entity;
    }


    public ConnectState getConnectState() {
        return connectState;
    }

    public void setConnectState(ConnectState state) {
        connectState = state;
    }


    /**
     * Holds the parsed server address; only priorIP, backupIP and port are filled by
     * parseServerAddrs.
     */
    private class MsgServerAddrs {

        int code;
        String msg;
        String priorIP;
        String backupIP;
        int port;


        @Override
        public String toString() {
            return "LoginServerAddrsEntity{" +
                    "code=" + code +
                    ", msg='" + msg + '\'' +
                    ", priorIP='" + priorIP + '\'' +
                    ", backupIP='" + backupIP + '\'' +
                    ", port=" + port +
                    '}';
        }
    }


}
