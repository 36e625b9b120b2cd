/*
 * Gson-mapped record of a group invitation: the group and user IDs, the user's name, and the
 * invited members. It implements java.io Serializable so it can be passed as a whole object.
 */
package com.fenvilin.letalk.http.entity.message;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.http.entity.contact.InviteMember;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupInvite implements Serializable {

    @SerializedName("group_id")
    public long groupId;                   //群的ID

    @SerializedName("user_id")
    public long userId;                   //用户的ID

    @SerializedName("user_name")
    public String userName;                   //用户的名字

    /**
     * Starts as an empty list, so an instance built in code has a list to add to; Gson replaces it
     * when the key is present.
     */
    @SerializedName("invite_list")
    public List<InviteMember> inviteMembers = new ArrayList<InviteMember>();                  //被邀请的成员
}
