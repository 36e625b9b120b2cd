package com.fenvilin.letalk.ui.entity.setting;

import com.google.gson.annotations.SerializedName;

/**
 * The content of a PC-login QR code (type 4): until when the code may be used.
 */
public class SettingItem {

    @SerializedName("expireTime")
    private String expireTime;

    public String getExpireTime() {
        return expireTime;
    }
}
