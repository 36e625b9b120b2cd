/*
 * Builds a DeviceInfo message from device and app details, declared with serviceId 1, cmdId 259,
 * timeOutSupport true and timeOut 32*1000.
 */
package com.fenvilin.letalk.request.message;

import android.os.Bundle;
import android.os.Handler;

import com.fenvilin.letalk.protobuf.ChatProtos.DeviceInfo;
import com.fenvilin.letalk.request.ProtoRequest;
import com.fenvilin.letalk.request.RequestConfig;

@RequestConfig(serviceId = 1, cmdId = 259, timeOutSupport = true, timeOut = 32*1000)
public class SendChatRequest2 extends ProtoRequest<DeviceInfo>{

    public SendChatRequest2(String deviceId, String model, int platform, int networkType, String osVersion, String channel, boolean debug, String appVersion) {
        super(new DeviceInfo());
        // Each argument is copied into the same-named DeviceInfo field with no checks, so null
        // strings are assigned as well.
        this.message.deviceId = deviceId;
        this.message.model = model;
        this.message.platform = platform;
        this.message.networkType = networkType;
        this.message.osVersion = osVersion;
        this.message.channel = channel;
        this.message.debug = debug;
        this.message.appVersion = appVersion;
    }

    /**
     * Returns whatever ProtoRequest.parseResponse returns for the same body, args and handler.
     */
    @Override
    public int parseResponse(byte[] responseBody, Bundle args, Handler handler) {
        return super.parseResponse(responseBody, args, handler);
    }
}
