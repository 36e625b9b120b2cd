/*
 * Declares an empty interface with no constants or methods of its own.
 */
package com.meltavel.mobilemiddle.constant;

public interface Constants {
}
