// Stand-in for the AMap search SDK (not served): the result codes its callbacks pass.
package com.amap.api.services.core;

public final class AMapException {
    public static final int CODE_AMAP_SUCCESS = 1000;
    public static final int CODE_AMAP_SERVICE_UNAVAILABLE = 1803;
    public static final int CODE_AMAP_CLIENT_IO_EXCEPTION = 1804;

    private AMapException() {
    }
}
