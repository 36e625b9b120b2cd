/*
 * Reports a mode change as current and previous int values, and errors as an int code.
 */
package com.meltavel.log.listener;

public interface IDeveloperManagerListener {
    public void onDeveloperModeChanged(int curMode, int preMode);

    public void onDeveloperError(int code);
}
