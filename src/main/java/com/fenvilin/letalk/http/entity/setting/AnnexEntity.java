/*
 * Describes a file attachment by name, size, type codes, URL and a nested uuid holder, for use
 * with Gson, Parcels and Java serialization. fromAfficheAccessory converts an accessory from the
 * affiche package into this form. The Parcel layout starts with name rather than following the
 * field declaration order, and the Parcel constructor mirrors writeToParcel. equals and hashCode
 * use the same five fields and leave fileUrl out of both.
 */
package com.fenvilin.letalk.http.entity.setting;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.http.entity.affiche.AfficheAccessory;
import com.fenvilin.letalk.utils.StringUtils;

import java.io.Serializable;

public class AnnexEntity implements Parcelable,Serializable {
    @SerializedName("size")    //文件大小
    public long size;

    @SerializedName("file_type") //文件类型
    public int fileType;

    @SerializedName("file_url")  //文件url
    public String fileUrl;

    @SerializedName("file_msg_type") //文件消息类型
    public int fileMsgType;

    /**
     * AnnexData implements Serializable as well, which Java serialization of this class needs
     * because data is a non-transient field.
     */
    @SerializedName("data")
    public AnnexData data; //附件数据

    @SerializedName("name")      //文件名字
    public String name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeLong(this.size);
        dest.writeInt(this.fileType);
        dest.writeString(this.fileUrl);
        dest.writeInt(this.fileMsgType);
        // writeParcelable records the class name before the content, so a null data is written as
        // null and read back as null.
        dest.writeParcelable(this.data, flags);
    }

    /**
     * No-argument constructor that fromAfficheAccessory uses before filling the fields one by one.
     */
    public AnnexEntity() {
    }

    protected AnnexEntity(Parcel in) {
        this.name = in.readString();
        this.size = in.readLong();
        this.fileType = in.readInt();
        this.fileUrl = in.readString();
        this.fileMsgType = in.readInt();
        // AnnexData's class loader lets readParcelable find the nested class's CREATOR.
        this.data = in.readParcelable(AnnexData.class.getClassLoader());
    }

    public static final Creator<AnnexEntity> CREATOR = new Creator<AnnexEntity>() {
        @Override
        public AnnexEntity createFromParcel(Parcel source) {
            return new AnnexEntity(source);
        }

        @Override
        public AnnexEntity[] newArray(int size) {
            return new AnnexEntity[size];
        }
    };

    /**
     * Wraps only the uuid. Its equality and hash code depend on that one string, and two null
     * uuids count as equal.
     */
    public static class AnnexData implements Parcelable,Serializable{

        @SerializedName("uuid")
        public String uuid;

        public AnnexData(String uuid) {
            this.uuid = uuid;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.uuid);
        }

        protected AnnexData(Parcel in) {
            this.uuid = in.readString();
        }

        public static final Creator<AnnexData> CREATOR = new Creator<AnnexData>() {
            @Override
            public AnnexData createFromParcel(Parcel source) {
                return new AnnexData(source);
            }

            @Override
            public AnnexData[] newArray(int size) {
                return new AnnexData[size];
            }
        };

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AnnexData that = (AnnexData) o;

            return uuid != null ? uuid.equals(that.uuid) : that.uuid == null;
        }

        @Override
        public int hashCode() {
            return uuid != null ? uuid.hashCode() : 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AnnexEntity that = (AnnexEntity) o;

        // Primitives are checked first, then name and data, either of which may be null. fileUrl
        // is not compared, so two entities that differ only in URL are equal.
        if (size != that.size) return false;
        if (fileType != that.fileType) return false;
        if (fileMsgType != that.fileMsgType) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return data != null ? data.equals(that.data) : that.data == null;

    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        // Folds the long into an int by XORing its high and low 32 bits, as Long.hashCode does.
        // For example, size 4096 has a zero high half and contributes 4096.
        result = 31 * result + (int) (size ^ (size >>> 32));
        result = 31 * result + fileType;
        result = 31 * result + fileMsgType;
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    /**
     * Returns null for null input. The accessory's fileId becomes the data uuid, its int fileSize
     * widens to long, and its fileType string is mapped through StringUtils.getFileType. cwUrl,
     * cwSuffix and pageCount are not carried over.
     */
    public static AnnexEntity fromAfficheAccessory(AfficheAccessory afficheAccessory){
        if (afficheAccessory == null) {
            return null;
        }
        AnnexEntity attachEntity = new AnnexEntity();
        attachEntity.data = new AnnexData(afficheAccessory.fileId);
        attachEntity.name = afficheAccessory.fileName;
        attachEntity.size = afficheAccessory.fileSize;
        attachEntity.fileType = StringUtils.getFileType(afficheAccessory.fileType);
        attachEntity.fileUrl = afficheAccessory.fileUrl;
        // fileMsgType is set to the fixed value 1 for every converted accessory.
        attachEntity.fileMsgType = 1;
        return attachEntity;
    }
}
