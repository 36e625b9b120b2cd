/*
 * Video chat message whose stored content is a JSON wrapper. The wrapper holds the network entity
 * as a string, plus a local image path, a video path and a load status. parseFromNet builds that
 * wrapper from incoming content, and parseFromDB unpacks it back into fields. getContent rebuilds
 * the wrapper from the fields on every call, so the fields, not the content string, decide what is
 * saved. buildForSend fills in an existing message, while buildForTranspond creates a new one for
 * forwarding.
 */
package com.fenvilin.letalk.imservice.entity;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.SessionEntity;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.http.entity.message.VideoMessageEntity;
import com.fenvilin.letalk.imservice.support.MessageIdGenerator;
import com.fenvilin.letalk.security.Security;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import com.fenvilin.letalk.datebase.cache.SystemConfig;

public class VideoMessage extends ChatMessage implements Serializable {

    /**
     * Parsed network payload; null when the content was empty or malformed.
     */
    public VideoMessageEntity videoMessageEntity;
    private String imagePath;
    private String videoPath;
    /**
     * parseFromDB turns a stored load status of 2 into 1. The send builder sets 1, and the forward
     * builder sets 1 or 3.
     */
    private int loadStatus;


    public VideoMessage() {
        super();
        msgId = MessageIdGenerator.getInstance().nextTimestampId();
    }

    private VideoMessage(ChatMessage msg) {
        super();
        this.id = msg.getId();
        this.msgId = msg.getMsgId();
        this.fromId = msg.getFromId();
        this.toId = msg.getToId();
        this.sessionKey = msg.getSessionKey();
        this.content = msg.getContent();
        this.msgType = msg.getMsgType();
        this.displayType = msg.getDisplayType();
        this.status = msg.getStatus();
        this.created = msg.getCreated();
        this.updated = msg.getUpdated();
        this.uuid = msg.getUuid();
    }

    public static VideoMessage parseFromNet(ChatMessage msg) {
        VideoMessage videoMessage = new VideoMessage(msg);

        // 1.status
        videoMessage.setStatus(3);

        // 2.displayType
        videoMessage.setDisplayType(1011);

        // Read from the source, because the wrapper built below replaces the content of the new
        // message.
        String content = msg.getContent();
        if (!TextUtils.isEmpty(content)) {
            try {
                videoMessage.videoMessageEntity = JsonParser.fromJson(content, VideoMessageEntity.class);
            } catch (JsonSyntaxException e) {
                // no-op
            }
        }
        try {
            // 重组Content
            JSONObject object = new JSONObject();
            object.put("entity", content);
            object.put("imagePath", "");
            object.put("videoPath", "");
            object.put("loadStatus", 1);
            videoMessage.setContent(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return videoMessage;
    }

    public static VideoMessage parseFromDB(ChatMessage msg) {
        if (msg.getDisplayType() != 1011) {
            throw new RuntimeException("#TextMessage# parseFromDB,not SHOW_ORIGIN_TEXT_TYPE");
        }
        VideoMessage videoMessage = new VideoMessage(msg);
        String content = msg.getContent();

        // Invalid JSON or a missing "entity" key throws a JSONException, which is printed. Fields
        // set before the failure keep their values.
        try {
            JSONObject object = new JSONObject(content);
            String entity = object.getString("entity");
            if (!TextUtils.isEmpty(entity)) {
                videoMessage.videoMessageEntity = JsonParser.fromJson(entity, VideoMessageEntity.class);
            }
            // These keys may be absent because JSONObject.put drops a key given a null value,
            // which getContent passes for unset paths.
            if (object.has("imagePath"))
                videoMessage.setImagePath(object.getString("imagePath"));
            if (object.has("videoPath"))
                videoMessage.setVideoPath(object.getString("videoPath"));
            if (object.has("loadStatus")) {
                int loadStatus = object.getInt("loadStatus");
                // A stored value of 2 is reloaded as 1; for example, {"loadStatus":2} gives 1,
                // while {"loadStatus":3} stays 3.
                if (loadStatus == 2) {
                    videoMessage.setLoadStatus(1);
                } else {
                    videoMessage.setLoadStatus(loadStatus);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return videoMessage;
    }

    /**
     * Mutates and returns the given instance, keeping its msgId, entity and paths. Only the
     * sender, target, times, types, status, load status, session key and UUID are set.
     */
    public static VideoMessage buildForSend(VideoMessage videoMessage, ContactUser loginContact,
                                            SessionEntity session) {

        int now = (int) (SystemConfig.getInstance().getCalendar().getTimeInMillis() / 1000);
        videoMessage.setFromId(loginContact.getPeerId());
        videoMessage.setToId(session.getPeerId());
        videoMessage.setUpdated(now);
        videoMessage.setCreated(now);

        videoMessage.setDisplayType(1011);
        videoMessage.setGIfEmo(true);
        // Session type 2 gives message type 112; any other session type gives 6.
        int msgType = session.getType() == 2 ? 112
                : 6;
        videoMessage.setMsgType(msgType);

        videoMessage.setStatus(1);
        videoMessage.loadStatus = 1;
        // build sessionKey
        videoMessage.buildSessionKey(true);
        // 03  uuid
        videoMessage.setUuid(UUID.randomUUID().toString());
        return videoMessage;
    }

    /**
     * Always makes a new message with a fresh msgId. With fromForward, the source's local video
     * and image paths are reused and the load status is 1. Otherwise the load status is 3 and the
     * source's entity object is shared, not copied.
     */
    public static VideoMessage buildForTranspond(VideoMessage message, ContactUser loginContact,
                                                 SessionEntity session, boolean fromForward) {
        VideoMessage videoMessage = new VideoMessage();
        int now = (int) (SystemConfig.getInstance().getCalendar().getTimeInMillis() / 1000);
        videoMessage.setFromId(loginContact.getPeerId());
        videoMessage.setToId(session.getPeerId());
        videoMessage.setUpdated(now);
        videoMessage.setCreated(now);

        videoMessage.setDisplayType(1011);
        videoMessage.setGIfEmo(true);
        int msgType = session.getType() == 2 ? 112
                : 6;
        videoMessage.setMsgType(msgType);
        videoMessage.setStatus(1);
        if (fromForward) {
            videoMessage.setLoadStatus(1);
            videoMessage.setVideoPath(message.getVideoPath());
            videoMessage.setImagePath(message.getImagePath());
        } else {
            videoMessage.setLoadStatus(3);
            videoMessage.setVideoMessageEntity(message.getVideoMessageEntity());
        }
        videoMessage.buildSessionKey(true);
        videoMessage.setUuid(UUID.randomUUID().toString());
        return videoMessage;
    }

    @Override
    public String getContent() {
        // Built from the fields on each call, so a value passed to setContent is not what comes
        // back. A JSONException yields null.
        String ret = null;
        try {
            JSONObject object = new JSONObject();
            object.put("entity", JsonParser.toJson(videoMessageEntity));
            object.put("imagePath", imagePath);
            object.put("videoPath", videoPath);
            object.put("loadStatus", loadStatus);
            ret = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public byte[] getSendContent() {
        byte[] dataBody = null;
        try {
            dataBody = new String(
                    Security.getInstance().EncryptMsg(JsonParser
                            .toJson(videoMessageEntity)),
                    "utf-8").getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return dataBody;
    }

    @Override
    public String getCollectContent() {
        return JsonParser.toJson(videoMessageEntity);
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public int getLoadStatus() {
        return loadStatus;
    }

    public void setLoadStatus(int loadStatus) {
        this.loadStatus = loadStatus;
    }

    public VideoMessageEntity getVideoMessageEntity() {
        return videoMessageEntity;
    }

    public void setVideoMessageEntity(VideoMessageEntity videoMessageEntity) {
        this.videoMessageEntity = videoMessageEntity;
    }
}
