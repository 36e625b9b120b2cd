/*
 * Endpoint variant with an empty prefix whose URL is built from its host plus a fixed path; folder
 * names come unchanged from Endpoint.
 */
package com.h.analytics;

/**
 * 备份节点
 */
final class SecondaryEndpoint extends Endpoint {
    SecondaryEndpoint(String name, int ordinal) {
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
        return "av1.analytics.example";
    }

    @Override
    public String getUrl() {
        // Built from getHost, so changing the host also changes the URL, unlike the primary
        // endpoint's fixed string.
        return "https://" + getHost() + "/u/a/v1";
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
