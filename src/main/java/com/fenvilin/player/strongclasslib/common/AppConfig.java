package com.fenvilin.player.strongclasslib.common;

/**
 * Player switches: isLocal is set by CMakePlayerActivity when the course plays from its
 * downloaded package; the debug ones stay off in this build.
 */
public class AppConfig {

    public static boolean isLocal = false;
    public static final boolean DEBUG = false;
    public static final boolean isDebug = false;
    public static final boolean skipPptResLoad = false;
    public static final boolean useTestCourseware = false;
    public static final long testCwId = 0;
    public static final long studentRoleId = 100;
    public static final long microLearnRoleId = 100;
    public static final ClientBuildMode BUILD_MODE = ClientBuildMode.MICRO_LEARN;

    public static long getUserId() {
        return CmakeGlobalData.getUserId();
    }
}
