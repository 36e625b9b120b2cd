/*
 * Declares one pause operation so callers can pause a player element.
 */
package com.fenvilin.player.strongclasslib.player.control.core;

/**
 * 暂停视频播放
 */
public interface Pausable {
    void pause();
}
