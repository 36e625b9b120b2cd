/*
 * Read-only Gson model of a bound parent: Gson fills the private fields by their JSON names and
 * callers read them through getters, with no setters.
 */
package com.fenvilin.letalk.http.entity.relationship;

import com.google.gson.annotations.SerializedName;

/**
 * A parent bound to the current student account.
 */
public class RelatedParent {

    @SerializedName("lekeId")
    private String lekeId;
    @SerializedName("userName")
    private String userName;
    @SerializedName("picture")
    private String picture;
    /**
     * Unlike RelatedChild, sex arrives here as a String rather than an Integer.
     */
    @SerializedName("sex")
    private String sex;
    @SerializedName("relation")
    private int relation;

    public String getLekeId() {
        return lekeId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPicture() {
        return picture;
    }

    public String getSex() {
        return sex;
    }

    public int getRelation() {
        return relation;
    }
}
