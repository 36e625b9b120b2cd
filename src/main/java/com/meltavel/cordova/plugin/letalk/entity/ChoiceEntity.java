/*
 * Wraps a choiceType code and its ChoiceContentEntity for passing as JSON or as a Parcelable. The
 * nested content is written with writeParcelable, so its class name goes into the parcel ahead of
 * its fields.
 */
package com.meltavel.cordova.plugin.letalk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Description: 选择通讯录
 */
public class ChoiceEntity implements Parcelable {

    @SerializedName(value = "choiceType")
    public int choiceType;

    @SerializedName(value = "choiceContent")
    public ChoiceContentEntity choiceContent;

    protected ChoiceEntity(Parcel in) {
        choiceType = in.readInt();
        // The class loader lets readParcelable find ChoiceContentEntity's CREATOR from the stored
        // class name. A null choiceContent that is written out comes back as null.
        choiceContent = in.readParcelable(ChoiceContentEntity.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(choiceType);
        dest.writeParcelable(choiceContent, flags);
    }

    public static final Parcelable.Creator<ChoiceEntity> CREATOR = new Parcelable.Creator<ChoiceEntity>() {
        // 将Parcel对象反序列化为ChoiceEntity
        @Override
        public ChoiceEntity createFromParcel(Parcel in) {
            return new ChoiceEntity(in);
        }

        @Override
        public ChoiceEntity[] newArray(int size) {
            return new ChoiceEntity[size];
        }
    };

}
