package com.meltavel.media.rtmp;

import android.text.TextUtils;

public abstract class AbstractUrl implements IUrl {

    protected abstract String getScheme();

    protected abstract String getPath();

    @Override
    public final String getBaseUrl(String host, int port) {
        return createBaseUrl(getScheme(),  host, port, getPath());
    }

    public static String createBaseUrl(String scheme, String host, int port, String path) {
        if (TextUtils.isEmpty(host)) {
            throw new IllegalArgumentException("host is empty");
        }
        if (port < 1 || port > 65535) {
            throw new IllegalArgumentException("port is error port{1, 65535}  " + port);
        }
        final StringBuilder url = new StringBuilder(16);
        url.append(scheme)
                .append("://")
                .append(host)
                .append(":")
                .append(port)
                .append("/")
                .append(path)
                .append("/");
        return url.toString();
    }

}
