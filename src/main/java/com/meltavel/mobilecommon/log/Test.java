/*
 * Declares an empty public class with no fields or methods.
 */
package com.meltavel.mobilecommon.log;

public class Test {
}
