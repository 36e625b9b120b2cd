/*
 * Read-only entry in a user's role list, filled by Gson from the id and name JSON keys; it has no
 * setters.
 */
package com.fenvilin.letalk.http.entity.message;

import com.google.gson.annotations.SerializedName;

public class RoleItem {

    @SerializedName("id")
    private long itemId;

    @SerializedName("name")
    private String itemName;

    public long getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }
}
