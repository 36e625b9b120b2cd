/*
 * Builds a LoginRequest message carrying account, password, token, platform and client details,
 * sent under serviceId 1, cmdId 276 with timeOutSupport and timeOut 32*1000.
 */
package com.fenvilin.letalk.request.message;

import android.os.Bundle;
import android.os.Handler;

import com.fenvilin.letalk.protobuf.ChatProtos.LoginRequest;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

@RequestConfig(serviceId = 1, cmdId = 276, timeOutSupport = true, timeOut = 32*1000)
public class SendMediaRequest extends ProtoRequest<LoginRequest> {

    public SendMediaRequest(int version, String account, int platform, String password, String deviceName, String token, boolean autoLogin, String osVersion) {
        super(new LoginRequest());
        this.message.version = version;
        this.message.account = account;
        this.message.platform = platform;
        this.message.password = password;
        // A null deviceName is skipped, so the field keeps whatever the new LoginRequest holds;
        // every other argument, null or not, is assigned directly.
        if(deviceName != null) {
            this.message.deviceName = deviceName;
        }
        this.message.token = token;
        this.message.autoLogin = autoLogin;
        this.message.osVersion = osVersion;
    }

    /**
     * Delegates to ProtoRequest.parseResponse without changing its result.
     */
    @Override
    public int parseResponse(byte[] responseBody, Bundle args, Handler handler) {
        return super.parseResponse(responseBody, args, handler);
    }
}
