/*
 * Server configuration read by Gson: a version name, a force-update flag taken from the JSON key
 * "isForceUpdate", and a privacy policy version. Only the policy version has a getter, and the
 * other two fields show up only in toString.
 */
package com.fenvilin.letalk.http.entity.setting;

import com.google.gson.annotations.SerializedName;

public class SysServiceConfigInfo {

    /**
     * 版本号
     */
    @SerializedName("versionName")
    private String versionName;

    /**
     * 是否强制升级
     */
    @SerializedName("isForceUpdate")
    private boolean forceUpdate;

    /**
     * 服务端隐私协议版本号
     */
    @SerializedName("privacyPolicyVersion")
    private int privacyPolicyVersion;

    public int getPrivacyPolicyVersion() {
        return privacyPolicyVersion;
    }

    @Override
    public String toString() {
        return "SysServiceConfigInfo{" +
                "versionName='" + versionName + '\'' +
                ", isForceUpdate=" + forceUpdate +
                ", privacyPolicyVersion=" + privacyPolicyVersion +
                '}';
    }
}
