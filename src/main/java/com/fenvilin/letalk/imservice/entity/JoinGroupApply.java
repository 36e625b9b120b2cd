/*
 * Gson target for join-group request JSON, mapping applicant, applicant_name, checker, source and
 * status; ApplyJoinGroupMessage may overwrite userName afterwards.
 */
package com.fenvilin.letalk.imservice.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JoinGroupApply implements Serializable {
    @SerializedName("applicant")
    public long userId; //申请人id
    @SerializedName("applicant_name")
    public String userName;

    @SerializedName("checker")
    public long grouperId; //管理员id

    @SerializedName("source")
    public int source;//来源

    @SerializedName("status")
    public int status;//状态
}
