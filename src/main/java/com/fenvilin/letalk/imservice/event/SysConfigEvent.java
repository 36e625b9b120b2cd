/*
 * Carries the result of a system config request as a Status and a SysServiceConfigInfo. Both have
 * setters, so the event can be built empty and filled later.
 */
package com.fenvilin.letalk.imservice.event;

import com.fenvilin.letalk.http.entity.setting.SysServiceConfigInfo;

/**
 * 系统相关事件
 */
public class SysConfigEvent {
    public enum Status {
        RRQ_SYS_CONFIG_SUCCESS,
        RRQ_SYS_CONFIG_FAIL
    }


    private SysServiceConfigInfo config;

    public SysConfigEvent() {
    }

    public SysConfigEvent(Status status) {
        this.status = status;
    }

    public SysServiceConfigInfo getConfig() {
        return config;
    }

    public void setConfig(SysServiceConfigInfo config) {
        this.config = config;
    }


    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * The no-argument constructor leaves status null until setStatus runs.
     */
    private Status status;



}
