/*
 * A favorite plain-text item that holds the raw content string. BaseCollect.create uses it for
 * text types without image markers and as the fallback for unknown types.
 */
package com.fenvilin.letalk.http.entity.collect;

import android.os.Parcel;
import android.os.Parcelable;

public class TextCollect extends BaseCollect implements Parcelable {
    public String text;

    protected TextCollect(Parcel in) {
        text = in.readString();
    }

    public TextCollect() {

    }

    /**
     * 构造 TextCollect 无需解析的方法
     * @param text 普通文本类型或其它类型 TEXT
     * @return BaseCollect 对象
     */
    public static BaseCollect fromText(String text) {
        // Wraps the string as-is with no parsing, so any collect type whose content is shown as
        // text can use it, and a null is stored unchanged.
        TextCollect textCollect = new TextCollect();
        textCollect.text = text;
        return textCollect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(text);
    }

    public static final Parcelable.Creator<TextCollect> CREATOR
            = new Parcelable.Creator<TextCollect>() {
        @Override
        public TextCollect createFromParcel(Parcel in) {
            return new TextCollect(in);
        }

        @Override
        public TextCollect[] newArray(int size) {
            return new TextCollect[size];
        }
    };
}
