/*
 * Holds three static string keys: a school id key and two guide keys.
 */
package com.fenvilin.player.strongclasslib.common;

public class PrefKeys {

    public static String schoolIdKey = "schoolId";

    public static String isGuideKey = "isguide";

    public static String isGuideOralKey = "isguideoral";

}
