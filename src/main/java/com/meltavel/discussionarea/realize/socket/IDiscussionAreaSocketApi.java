/*
 * Declares the socket call that sends a chat message, with the @Action value tagging the outgoing
 * request.
 */
package com.meltavel.discussionarea.realize.socket;

import android.support.annotation.NonNull;

import com.meltavel.base.lekesocket.annotation.Action;
import com.meltavel.mobilemiddle.socket.socketdata.discussionarea.requset.SendChatRequest;

public interface IDiscussionAreaSocketApi {

    @Action("2")
    void sendMessage(@NonNull SendChatRequest request);
}
