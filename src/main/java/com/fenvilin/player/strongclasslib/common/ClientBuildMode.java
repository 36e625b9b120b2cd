package com.fenvilin.player.strongclasslib.common;

/** Which client the player library is built into; AppConfig.BUILD_MODE names this one. */
public enum ClientBuildMode {
    MICRO_LEARN
}
