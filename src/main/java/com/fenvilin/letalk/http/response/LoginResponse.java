/*
 * Parses a login result: error code, user record, phone, device name, login time, and the
 * questionExist and pwdValid flags. Each value is read only when its key is present and not JSON
 * null; unread fields keep null, 0 or false. The phone is read only when errorCode is "12" and is
 * then copied into the parsed UserInfo. So the order matters: errorCode before phone, and phone
 * before user.
 */
package com.fenvilin.letalk.http.response;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.message.UserInfo;

/**
 * Describe : 登录响应
 */

public class LoginResponse extends BaseResponse {

    public String errorCode;

    private boolean questionExist;
    private boolean pwdValid;
    private UserInfo user;
    private String phone;
    private String deviceName;
    private long loginTime;

    @Override
    public void parseJson(JsonElement jsonElement) {
        // A JsonNull prints as the text null, so this check also returns for a JSON null body, not
        // only a Java null.
        if (jsonElement == null || jsonElement.toString().equals("null")) {
            return;
        }

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (jsonObject == null) {
            return;
        }

        // errorCode is set only inside this block. If the key is absent it stays null, and the
        // phone step is skipped. If the value is JSON null or the string "null", it becomes "0".
        // For example, {"errorCode":null} leaves error's text as null, skips the read, and then
        // sets "0".
        if (jsonObject.has("errorCode")) {
            JsonElement error = jsonObject.get("errorCode");
            if (error != null && !error.toString().equals("null")) {
                errorCode = error.getAsString();
            }
            //errorCode 缺失时默认为 "0"
            if (errorCode == null || errorCode.equals("null")) {
                errorCode = "0";
            }
        }

        //errorCode 为 "12" 时读取手机号
        if (!TextUtils.isEmpty(errorCode) && errorCode.equals("12")) {
            // The phone is kept only if the value is a non-null JSON element. It stays unset when
            // "phone" is absent even with code "12".
            if (jsonObject.has("phone")) {
                JsonElement phoneData = jsonObject.get("phone");
                if (phoneData != null && !phoneData.isJsonNull())
                    phone = phoneData.getAsString();
            }
        }

        if (jsonObject.has("deviceName")) {
            JsonElement devName = jsonObject.get("deviceName");
            if (devName != null && !devName.toString().equals("null")) {
                deviceName = devName.getAsString();
            }
        }

        if (jsonObject.has("loginTime")) {
            JsonElement timeData = jsonObject.get("loginTime");
            if (timeData != null && !timeData.toString().equals("null")) {
                loginTime = timeData.getAsLong();
            }
        }

        if (jsonObject.has("questionExist")) {
            JsonElement question = jsonObject.get("questionExist");
            if (question != null && !question.toString().equals("null")) {
                questionExist = question.getAsBoolean();
            }
        }

        if (jsonObject.has("pwdValid")) {
            JsonElement pwd = jsonObject.get("pwdValid");
            if (pwd != null && !pwd.toString().equals("null")) {
                pwdValid = pwd.getAsBoolean();
            }
        }

        if (jsonObject.has("user")) {
            JsonElement userinfo = jsonObject.get("user");
            if (userinfo != null && !userinfo.toString().equals("null")) {
                user = JsonParser.parseObject(userinfo, UserInfo.class);
                // phone can be non-empty only after the code "12" path above, so only then does it
                // overwrite the phone inside the parsed user.
                if (user != null && !TextUtils.isEmpty(phone)) {
                    user.setPhone(phone);
                }
            }
        }
    }

    public String getPhone() {
        return phone;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public UserInfo getUser() {
        return user;
    }
}
