/*
 * Login request body filled through setters and written out by Gson. Each annotation gives the
 * JSON key, which can differ from the Java name: checked goes out as isCheck and uniqueCode as
 * uniqueId.
 */
package com.fenvilin.letalk.http.entity.message;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {

    @SerializedName("deviceName")
    private String deviceName;

    /**
     * As a primitive, this is still sent as false when setChecked is never called.
     */
    @SerializedName("isCheck")
    private boolean checked;

    @SerializedName("loginName")
    private String loginName;

    @SerializedName("password")
    private String password;

    @SerializedName("uniqueId")
    private String uniqueCode;

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }
}
