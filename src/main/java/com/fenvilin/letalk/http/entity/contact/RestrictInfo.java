/*
 * Holds a single restriction id, which Gson reads from the restrictId key.
 */
package com.fenvilin.letalk.http.entity.contact;

import com.google.gson.annotations.SerializedName;

public class RestrictInfo {
    @SerializedName("restrictId")
    public int restrictId;

}
