/*
 * Holds an ERP identifier and an expiry time that Gson reads from the "erp_id" and "expire_time"
 * JSON keys. Both stay plain strings, and the time is never parsed into a date.
 */
package com.fenvilin.letalk.http.entity.setting;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ErpInfo implements Serializable {

    @SerializedName("erp_id")
    private String erpId;

    @SerializedName("expire_time")
    private String expireTime;

    public String getErpId() {
        return erpId;
    }

    public String getExpireTime() {
        return expireTime;
    }

    @Override
    public String toString() {
        return "ErpInfo{" +
                "erpId='" + erpId + '\'' +
                ", expireTime='" + expireTime + '\'' +
                '}';
    }
}
