/*
 * Endpoint variant with an empty prefix whose host and URL point at the primary collection server;
 * folder names come unchanged from Endpoint.
 */
package com.h.analytics;

/**
 * 主节点
 */
final class PrimaryEndpoint extends Endpoint {
    PrimaryEndpoint(String name, int ordinal) {
        super(name, ordinal);
    }

    /**
     * 获取前缀
     */
    @Override
    public String getPrefix() {
        return "";
    }

    /**
     * 获取主机地址
     */
    @Override
    public String getHost() {
        // EventSender matches targetUrl against this host to leave successful sends here
        // unreported.
        return "me.analytics.example";
    }

    @Override
    public String getUrl() {
        return "https://me.analytics.example";
    }

    @Override
    public String getFolder() {
        return super.getFolder();
    }

    @Override
    public String getSubFolder() {
        return super.getSubFolder();
    }
}
