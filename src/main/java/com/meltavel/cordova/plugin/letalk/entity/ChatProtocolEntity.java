/*
 * Holds one message of the chat protocol: a peer id, a protocol type, the content text and a
 * content type code. It is read from JSON and passed between components as a Parcelable. The
 * Parcel constructor reads int, int, string, int in the order writeToParcel writes them, so a new
 * field must be added to both methods in step.
 */
package com.meltavel.cordova.plugin.letalk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Description: 与聊客协议实体类
 */
public class ChatProtocolEntity implements Parcelable {

    @SerializedName(value = "peerId")
    public int peerId;
    /**
     * The JSON key is type, while the Java name is protocolType.
     */
    @SerializedName(value = "type")
    public int protocolType;
    @SerializedName(value = "content")
    public String content;
    @SerializedName(value = "contentType")
    public int contentType;

    private ChatProtocolEntity(Parcel in) {
        peerId = in.readInt();
        protocolType = in.readInt();
        content = in.readString();
        contentType = in.readInt();
    }


    public static final Parcelable.Creator<ChatProtocolEntity> CREATOR = new Parcelable.Creator<ChatProtocolEntity>() {
        // 将Parcel对象反序列化为ChatProtocolEntity
        @Override
        public ChatProtocolEntity createFromParcel(Parcel in) {
            return new ChatProtocolEntity(in);
        }

        @Override
        public ChatProtocolEntity[] newArray(int size) {
            return new ChatProtocolEntity[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * 序列化ChatProtocolEntity对象
     *
     * @see Parcelable#writeToParcel(android.os.Parcel, int)
     */
    public void writeToParcel(Parcel out, int flags) {
        // 写入需要保存的数据
        out.writeInt(peerId);
        out.writeInt(protocolType);
        out.writeString(content);
        out.writeInt(contentType);
    }

}
