/*
 * Describes a node in a tree of invitation entries. Gson supplies its id, its parent id from key
 * pId, its name, key id and sort, and the node also holds a list of child nodes of the same type
 * and a checked flag. Only id, sort, parentId, name and keyId cross a Parcel, in that order.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InvitationCodeInfoNoStu implements Parcelable {

    @SerializedName("id")
    public int id;
    @SerializedName("pId")
    public int parentId;
    @SerializedName("name")
    public String name;
    @SerializedName("keyId")
    public int keyId;
    @SerializedName("sort")
    public int sort;
    /**
     * Starts empty. writeToParcel leaves it out, so a copy rebuilt from a Parcel also has an empty
     * list.
     */
    private List<InvitationCodeInfoNoStu> children = new ArrayList<>();

    public boolean checked;

    public InvitationCodeInfoNoStu() {
    }

    public InvitationCodeInfoNoStu(Parcel in) {
        // Sort is read second, between id and parentId, which matches writeToParcel rather than
        // the order the fields are declared in.
        id = in.readInt();
        sort = in.readInt();
        parentId = in.readInt();
        name = in.readString();
        keyId = in.readInt();
    }


    public int getId() {
        return id;
    }

    public int getKeyId() {
        return keyId;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }

    public static final Creator<InvitationCodeInfoNoStu> CREATOR = new Creator<InvitationCodeInfoNoStu>() {
        @Override
        public InvitationCodeInfoNoStu createFromParcel(Parcel in) {
            return parseEntity(in);
        }

        @Override
        public InvitationCodeInfoNoStu[] newArray(int size) {
            return newEntityArray(size);
        }

        public InvitationCodeInfoNoStu parseEntity(Parcel in) {
            return new InvitationCodeInfoNoStu(in);
        }

        public InvitationCodeInfoNoStu[] newEntityArray(int size) {
            return new InvitationCodeInfoNoStu[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(sort);
        dest.writeInt(parentId);
        dest.writeString(name);
        dest.writeInt(keyId);
    }
}
