package com.fenvilin.letalk.http.entity.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 代办的消息实体
 */
public class MessageTodo implements Parcelable {

    /**
     * 完成代办时间
     */
    @SerializedName("closedTime")
    public String closedTime;
    /**
     * 代办消息内容
     */
    @SerializedName("content")
    public String content;
    /**
     * 代办消息创建时间
     */
    @SerializedName("createdOn")
    public String createdOn;
    /**
     * 代办消息跳转地址
     */
    @SerializedName("href")
    public String href;
    /**
     * 代办id
     */
    @SerializedName("id")
    public String todoId;
    /**
     * 代办已完成状态
     */
    @SerializedName("ifFinished")
    public boolean ifFinished;
    /**
     * 已读未读状态
     */
    @SerializedName("ifRead")
    public boolean ifRead;

    @SerializedName("mobileHref")
    public String mobileHref;
    /**
     * 代办起始展示时间
     */
    @SerializedName("startTime")
    public String startTime;
    /**
     * 代办消息标题
     */
    @SerializedName("title")
    public String title;
    /**
     * 代办图标
     */
    @SerializedName("typeIdImage")
    public String typeIdImage;
    /**
     * 代办消息类型
     */
    @SerializedName("type")
    public int type;
    /**
     * 代办消息类型id
     */
    @SerializedName("typeId")
    public int typeId;

    @SerializedName("relKeys")
    public List relKeys;

    private MessageTodo(Parcel in) {
        closedTime = in.readString();
        content = in.readString();
        createdOn = in.readString();
        href = in.readString();
        todoId = in.readString();
        // Flags travel as single bytes, 1 or 0, and any non-zero byte reads back as true.
        ifFinished = in.readByte() != 0;
        ifRead = in.readByte() != 0;
        mobileHref = in.readString();
        startTime = in.readString();
        title = in.readString();
        typeIdImage = in.readString();
        // type and typeId are read as ints right after the strings. Their position must match the
        // two writeInt calls that come before writeList.
        type = in.readInt();
        typeId = in.readInt();
        // relKeys is an untyped List. writeList stores each element by its runtime type, and
        // readArrayList rebuilds the elements with the String class loader. It returns null when a
        // null list was written.
        relKeys = in.readArrayList(String.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(closedTime);
        dest.writeString(content);
        dest.writeString(createdOn);
        dest.writeString(href);
        dest.writeString(todoId);
        dest.writeByte((byte) (ifFinished ? 1 : 0));
        dest.writeByte((byte) (ifRead ? 1 : 0));
        dest.writeString(mobileHref);
        dest.writeString(startTime);
        dest.writeString(title);
        dest.writeString(typeIdImage);
        dest.writeInt(type);
        dest.writeInt(typeId);
        dest.writeList(relKeys);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MessageTodo> CREATOR = new Creator<MessageTodo>() {
        @Override
        public MessageTodo createFromParcel(Parcel in) {
            return new MessageTodo(in);
        }

        @Override
        public MessageTodo[] newArray(int size) {
            return new MessageTodo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MessageTodo messageTodo = (MessageTodo) o;

        // Two to-dos whose ids are both null count as equal. Because the check uses getClass, a
        // subclass instance never equals a plain MessageTodo.
        return todoId != null ? todoId.equals(messageTodo.todoId)
                : messageTodo.todoId == null;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null id gives 0, and otherwise the id's own hash is used.
        return todoId != null ? todoId.hashCode() : 0;
    }

    @Override
    public String toString() {
        // In the log text, mHasFinished and mHasRead stand for ifFinished and ifRead. typeIdImage
        // is not included.
        return "MessageTodo{" + "mClosedTime='" + closedTime + '\'' + ", mContent='" + content
                + '\'' + ", mCreatedOn='" + createdOn + '\'' + ", mHref='" + href + '\'' + ", mId='"
                + todoId + '\'' + ", mHasFinished=" + ifFinished + ", mHasRead=" + ifRead
                + ", mMobileHref='" + mobileHref + '\'' + ", mStartTime='" + startTime + '\''
                + ", mTitle='" + title + '\'' + ", mType=" + type + ", mTypeId=" + typeId
                + ", mRelKeys=" + relKeys + '}';
    }
}
