/*
 * Describes one picture or video as a MediaItem of item type 2, with its media type, path,
 * selection state and pixel size. It is parcelled field by field and compared by value.
 */
package com.fenvilin.letalk.ui.entity.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 说明：多图、单图、视频消息
 */

public class PictureAndVideoEntity extends MediaItem implements Parcelable {
    public int mediaType; //是图片文件还是视频文件
    public String path;  //路径
    public boolean selected;
    public int width;
    public int height;

    public PictureAndVideoEntity(int mediaType, String path, boolean selected, int width, int height) {
        this.mediaType = mediaType;
        this.path = path;
        this.selected = selected;
        this.width = width;
        this.height = height;
    }


    @Override
    public int getItemType() {
        return 2;
    }

    protected PictureAndVideoEntity(Parcel in) {
        mediaType = in.readInt();
        path = in.readString();
        selected = in.readByte() != 0;
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mediaType);
        dest.writeString(path);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Parcelable.Creator<PictureAndVideoEntity> CREATOR = new Parcelable.Creator<PictureAndVideoEntity>() {
        @Override
        public PictureAndVideoEntity createFromParcel(Parcel in) {
            return new PictureAndVideoEntity(in);
        }

        @Override
        public PictureAndVideoEntity[] newArray(int size) {
            return new PictureAndVideoEntity[size];
        }
    };

    /**
     * Two entities are equal when item type, selected flag, width, height and path all match, with
     * null paths equal to each other. mediaType is not compared, so a picture and a video with the
     * same path and size count as equal. Because selected takes part, toggling it changes both
     * equality and the hash.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o instanceof PictureAndVideoEntity) {
            PictureAndVideoEntity entity = (PictureAndVideoEntity) o;
            return this.getItemType() == entity.getItemType()
                    && this.selected == entity.selected
                    && this.width == entity.width
                    && this.height == entity.height
                    && (this.path != null ? this.path.equals(entity.path) : entity.path == null);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts from the item type times 31 and adds the path hash, then folds each later field
        // in by multiplying by 31. For type 2, a null path, selected true, width 10 and height 20,
        // the steps give 62, then 62, then 1923, then 59623, then 1848333.
        int result = this.getItemType()*31;
        result = result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (selected ? 1 : 0);
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }

}
