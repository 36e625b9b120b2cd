/*
 * Contract for an outgoing call: its encoded body, its settings bundle and id, and callbacks for
 * response bytes or an error code.
 */
package com.fenvilin.letalk.request;

import android.os.Bundle;
import android.os.Handler;

public interface Request {

    byte[] encode();

    int parseResponse(byte[] responseData, Bundle parameter, Handler requestHandler);

    Bundle getParams();

    void onError(int errorCode, int serviceId, Bundle parameter);

    Integer getRequestId();
}
