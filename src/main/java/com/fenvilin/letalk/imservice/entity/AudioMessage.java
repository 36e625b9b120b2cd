/*
 * Turns a voice message between three forms: a database row (parseFromDB reads the JSON envelope),
 * bytes from the network (parseFromNet saves the recording to a cache file), and outgoing bytes
 * (getSendContent reads that file back behind the length). getContent rebuilds the envelope from
 * the three fields, so changing path, length or read status changes what is stored.
 */
package com.fenvilin.letalk.imservice.entity;

import com.fenvilin.letalk.datebase.entity.ChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

import com.fenvilin.letalk.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Voice message (display type 3). Stored content is a JSON envelope {audioPath, audiolength,
 * readStatus}; readStatus 2 means it has been played. On the wire (message type 2, in a group 18):
 * the length in seconds as a 4-byte int, then the recording.
 */
public class AudioMessage extends ChatMessage implements Serializable {

    private String audioPath = "";
    private int audiolength;
    private int readStatus;

    /**
     * Copies every shared column from the source row; the audio fields are left to the factory
     * methods.
     */
    private AudioMessage(ChatMessage msg) {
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

    public static AudioMessage parseFromDB(ChatMessage msg) {
        // Rejects rows of any other display type, so a caller must check the type before choosing
        // this parser.
        if (msg.getDisplayType() != 3) {
            throw new RuntimeException("#AudioMessage# parseFromDB,not AUDIO_TYPE");
        }
        AudioMessage audioMessage = new AudioMessage(msg);
        try {
            JSONObject object = new JSONObject(msg.getContent());
            audioMessage.audioPath = object.optString("audioPath");
            audioMessage.audiolength = object.optInt("audiolength");
            audioMessage.readStatus = object.optInt("readStatus");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return audioMessage;
    }

    /**
     * A received voice (the wire form above): the recording is saved in the cache as "audio_" + uuid
     * and the message becomes display type 3.
     */
    public static AudioMessage parseFromNet(ChatMessage msg, byte[] data) {
        AudioMessage audioMessage = new AudioMessage(msg);
        audioMessage.setStatus(3);
        audioMessage.setDisplayType(3);
        try {
            // DataInputStream reads the first four bytes big-endian; for a 7-second clip they are
            // 00 00 00 07, and everything after them is the recording.
            audioMessage.audiolength = new DataInputStream(new ByteArrayInputStream(data)).readInt();
            File file = new File(StringUtils.getCacheFilePath("audio_" + msg.getUuid()));
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Skips the four length bytes: a 1004-byte payload yields a 1000-byte file.
                out.write(data, 4, data.length - 4);
            } finally {
                out.close();
            }
            // Set only after the write finished; if saving fails the path stays empty while the
            // length may already have been read.
            audioMessage.audioPath = file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return audioMessage;
    }

    @Override
    public String getContent() {
        try {
            JSONObject object = new JSONObject();
            object.put("audioPath", audioPath);
            object.put("audiolength", audiolength);
            object.put("readStatus", readStatus);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public byte[] getSendContent() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            DataOutputStream out = new DataOutputStream(bytes);
            // Written big-endian, the same layout parseFromNet reads, so the receiver gets the
            // length first and the recording after it.
            out.writeInt(audiolength);
            FileInputStream in = new FileInputStream(new File(audioPath));
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable file gives null instead of a partial payload.
            return null;
        }
        return bytes.toByteArray();
    }

    public String getAudioPath() {
        return audioPath;
    }

    public int getAudiolength() {
        return audiolength;
    }

    public int getReadStatus() {
        return readStatus;
    }

    /** 2 once the recording has been played. */
    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }
}
