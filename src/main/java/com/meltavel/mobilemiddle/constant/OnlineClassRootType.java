/*
 * Defines six integer levels, LEVEL_ONE through LEVEL_SIX, numbered consecutively from 1 to 6.
 */
package com.meltavel.mobilemiddle.constant;

public class OnlineClassRootType {

    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;
    public static final int LEVEL_THREE = 3;
    public static final int LEVEL_FOUR = 4;
    public static final int LEVEL_FIVE = 5;
    public static final int LEVEL_SIX = 6;
}
