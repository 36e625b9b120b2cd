/*
 * Socket API that sends the pre-loading login request; the socket layer routes it by the value of
 * its Action annotation.
 */
package com.meltavel.lekemobileclassmainmodule.login.socket;

import android.support.annotation.NonNull;

import com.meltavel.base.lekesocket.annotation.Action;
import com.meltavel.mobilemiddle.socket.socketdata.login.request.SocketPreLoadingRequest;

public interface ISocketLoginApi {

    /**
     * A non-null request is required; the call returns nothing, so any reply comes back through
     * the socket.
     */
    @Action("0")
    void loginSocket(@NonNull SocketPreLoadingRequest request);
}
