/*
 * Splits a stream address into a host-and-port base and a relative part.
 */
package com.meltavel.media.rtmp;

/**
 * 用来定义推送地址或拉取地址
 */
public interface IUrl {

    String getBaseUrl(String host, int port);

    String getRelativeUrl();
}
