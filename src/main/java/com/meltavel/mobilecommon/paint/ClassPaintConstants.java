/*
 * Holds the touch mode ids and zoom bounds for the board; the bounds are mutable statics that a
 * layout reads when it is created.
 */
package com.meltavel.mobilecommon.paint;

/**
 * 白板库内的常量
 */

public class ClassPaintConstants {
    /**
     * 绘图动作
     *<p/><ul>
     *<li>{@link #FREE_DRAW}</li>
     *<li>{@link #RUBBER}</li>
     *<li>{@link #SCALE}</li></ul>
     */
    public static final int FREE_DRAW = 0,RUBBER = 2,SCALE = 4;

    public static float BLACKBROAD_MAX_SCALE = 2;
    public static float BLACKBROAD_MIN_SCALE = 1;
    public static float COURSEWARE_MAX_SCALE = 2;
    public static float COURSEWARE_MIN_SCALE = 0.5f;
}
