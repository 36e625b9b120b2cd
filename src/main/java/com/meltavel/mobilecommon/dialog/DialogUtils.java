/*
 * Declares an empty final utility class with no members.
 */
package com.meltavel.mobilecommon.dialog;

public final class DialogUtils {
}
