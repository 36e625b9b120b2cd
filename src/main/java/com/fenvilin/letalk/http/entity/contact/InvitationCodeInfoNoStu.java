/*
 * Holds one entry of RegisterInvitationInfo.depList: an id, a keyId, a name, a parent id (pId) and
 * a sort key from JSON, plus a local checked flag and a children list. Only five values cross a
 * parcel, in the order id, sort, pId, name, keyId. The Parcel constructor mirrors that order, and
 * the remaining fields are left at their initial values.
 */
package com.fenvilin.letalk.http.entity.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InvitationCodeInfoNoStu implements Parcelable {


    @SerializedName("id")
    public int id;
    @SerializedName("keyId")
    public int keyId;

    public int getId() {
        return this.id;
    }

    public int getKeyId() {
        return this.keyId;
    }

    public String getName() {
        return this.name;
    }

    public int getPId() {
        return this.pId;
    }

    @SerializedName("name")
    public String name;
    @SerializedName("pId")
    public int pId;
    @SerializedName("sort")
    public int sort;
    /**
     * Raw list with no element type, and not written to the parcel. Field initializers run in
     * every constructor, so a copy rebuilt from a parcel starts with a new empty list here.
     */
    private List children = new ArrayList();
    /**
     * Not parcelled, so a copy read back from a parcel has checked false whatever the sender held.
     */
    public boolean checked;

    public InvitationCodeInfoNoStu() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.sort);
        dest.writeInt(this.pId);
        dest.writeString(this.name);
        dest.writeInt(this.keyId);
    }

    /**
     * Reads the five values in the order writeToParcel wrote them; a change to one of the two
     * methods must be mirrored in the other.
     */
    public InvitationCodeInfoNoStu(Parcel in) {
        this.id = in.readInt();
        this.sort = in.readInt();
        this.pId = in.readInt();
        this.name = in.readString();
        this.keyId = in.readInt();
    }

    public static final Parcelable.Creator<InvitationCodeInfoNoStu> CREATOR = new Parcelable
            .Creator<InvitationCodeInfoNoStu>() {
        public InvitationCodeInfoNoStu createFromParcel(Parcel source) {
            return new InvitationCodeInfoNoStu(source);
        }

        public InvitationCodeInfoNoStu[] newArray(int size) {
            return new InvitationCodeInfoNoStu[size];
        }
    };
}
