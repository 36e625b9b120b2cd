/*
 * Moves an image message between its forms: parseFromNet unwraps the URL from between the markers,
 * parseFromDB reads the stored JSON envelope, and getSendContent wraps the URL again and encrypts
 * it for sending. buildForTranspond makes a fresh outgoing copy of an existing image. A static
 * list shared by every instance collects images for the preview, and all three methods that touch
 * it hold the class lock.
 */
package com.fenvilin.letalk.imservice.entity;

import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.SessionEntity;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.imservice.support.MessageIdGenerator;
import com.fenvilin.letalk.security.Security;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Image message (display type 2). On the wire the image is its URL between the image markers
 * that MsgAnalyzeEngine splits on; stored content is a JSON envelope {path, url, loadStatus}.
 * loadStatus: 1 not uploaded, 2 uploading, 3 uploaded, 4 upload failed.
 */
public class ImageMessage extends ChatMessage implements Serializable {

    /**
     * The URL is whatever sits between these two strings; parseFromNet and getSendContent must use
     * the same pair.
     */
    static final String IMAGE_START = "&$#@~^@[{:";
    static final String IMAGE_END = ":}]&$~@#@";

    /** The images of the conversation on screen, for the full-screen preview. */
    private static final ArrayList<ImageMessage> imageMessageList = new ArrayList<>();

    private String path = "";
    private String url = "";
    private int loadStatus;

    public ImageMessage() {
        super();
        // Each new outgoing image gets its own timestamp-based id; the copy constructor instead
        // keeps the source row's id.
        msgId = MessageIdGenerator.getInstance().nextTimestampId();
    }

    /** A local image not uploaded yet. */
    public ImageMessage(String path) {
        this();
        this.path = path;
        this.loadStatus = 1;
        setDisplayType(2);
    }

    private ImageMessage(ChatMessage msg) {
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

    /** The content is the image URL between the image markers. */
    public static ImageMessage parseFromNet(ChatMessage msg) throws JSONException {
        String content = msg.getContent();
        // The length test rejects markers that overlap in a short string: without it, substring's
        // end would fall before its start and throw.
        if (content == null || !content.startsWith(IMAGE_START) || !content.endsWith(IMAGE_END)
                || content.length() < IMAGE_START.length() + IMAGE_END.length()) {
            throw new JSONException("not an image: " + content);
        }
        ImageMessage imageMessage = new ImageMessage(msg);
        imageMessage.setStatus(3);
        imageMessage.setDisplayType(2);
        // Strips the markers: for IMAGE_START + "a.jpg" + IMAGE_END the url is "a.jpg".
        imageMessage.url = content.substring(IMAGE_START.length(), content.length() - IMAGE_END.length());
        imageMessage.path = "";
        imageMessage.loadStatus = 3;
        // Replaces the wire form with the JSON envelope, so the row saved from this message parses
        // back through parseFromDB.
        imageMessage.content = imageMessage.getContent();
        return imageMessage;
    }

    /** An upload cut short (stored as uploading) comes back as not uploaded. */
    public static ImageMessage parseFromDB(ChatMessage msg) {
        if (msg.getDisplayType() != 2) {
            throw new RuntimeException("#ImageMessage# parseFromDB,not IMAGE_TYPE");
        }
        ImageMessage imageMessage = new ImageMessage(msg);
        try {
            JSONObject object = new JSONObject(msg.getContent());
            imageMessage.path = object.optString("path");
            imageMessage.url = object.optString("url");
            int loadStatus = object.optInt("loadStatus");
            // Example: a stored loadStatus of 2 reads back as 1, so the image can be uploaded
            // again; 3 and 4 pass through unchanged.
            imageMessage.loadStatus = loadStatus == 2 ? 1 : loadStatus;
        } catch (JSONException e) {
            // Bad JSON is only logged; path and url stay empty and loadStatus stays 0.
            e.printStackTrace();
        }
        return imageMessage;
    }

    /**
     * A forwarded copy with a new msgId. With fromForward the local file is sent again (not
     * uploaded yet); otherwise the uploaded URL is reused.
     */
    public static ImageMessage buildForTranspond(ImageMessage message, ContactUser loginContact,
                                                 SessionEntity session, boolean fromForward) {
        ImageMessage imageMessage = new ImageMessage();
        // Seconds since the epoch from the configured calendar, cast to int for the created and
        // updated columns.
        int now = (int) (SystemConfig.getInstance().getCalendar().getTimeInMillis() / 1000);
        imageMessage.setFromId(loginContact.getPeerId());
        imageMessage.setToId(session.getPeerId());
        imageMessage.setUpdated(now);
        imageMessage.setCreated(now);
        imageMessage.setDisplayType(2);
        // Session type 2 gets message type 17; every other session type gets 1.
        imageMessage.setMsgType(session.getType() == 2 ? 17 : 1);
        imageMessage.setStatus(1);
        if (fromForward) {
            imageMessage.loadStatus = 1;
            imageMessage.path = message.getPath();
        } else {
            imageMessage.loadStatus = 3;
            imageMessage.url = message.getUrl();
        }
        imageMessage.buildSessionKey(true);
        // A fresh random uuid, separate from the source message's.
        imageMessage.setUuid(UUID.randomUUID().toString());
        return imageMessage;
    }

    /** Rebuilt from the fields, so path, url and loadStatus changes are what gets stored. */
    @Override
    public String getContent() {
        try {
            JSONObject object = new JSONObject();
            object.put("path", path);
            object.put("url", url);
            object.put("loadStatus", loadStatus);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public byte[] getSendContent() {
        try {
            // Wraps the URL in the markers, encrypts it, and passes the result through a UTF-8
            // string back to bytes; only the url field goes on the wire, while path stays local.
            return new String(Security.getInstance().EncryptMsg(IMAGE_START + url + IMAGE_END), "utf-8")
                    .getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static synchronized void addToImageMessageList(ImageMessage message) {
        if (message == null) {
            return;
        }
        // Duplicates are found by msgId, so adding the same message twice keeps one entry.
        for (ImageMessage image : imageMessageList) {
            if (image.getMsgId() == message.getMsgId()) {
                return;
            }
        }
        imageMessageList.add(message);
    }

    public static synchronized void removeImageFromMessageList(ImageMessage message) {
        for (int i = 0; i < imageMessageList.size(); i++) {
            // Removes only the first entry with a matching msgId.
            if (imageMessageList.get(i).getMsgId() == message.getMsgId()) {
                imageMessageList.remove(i);
                return;
            }
        }
    }

    public static synchronized ArrayList<ImageMessage> getImageMessageList() {
        // Returns a copy so callers can iterate without holding the class lock while others add or
        // remove.
        return new ArrayList<>(imageMessageList);
    }

    public String getPath() {
        return path;
    }

    /**
     * Same value as getPath; getImageUrl likewise returns url.
     */
    public String getLocalPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getLoadStatus() {
        return loadStatus;
    }

    /**
     * Takes the codes 1 to 4 from the class comment; getContent stores whatever is set here.
     */
    public void setLoadStatus(int loadStatus) {
        this.loadStatus = loadStatus;
    }
}
