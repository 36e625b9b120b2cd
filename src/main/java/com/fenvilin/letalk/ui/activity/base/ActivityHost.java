/*
 * Contract letting callers read an int window flag value from an activity.
 */
package com.fenvilin.letalk.ui.activity.base;

public interface ActivityHost {

    int getWindowFlags();
}
