package com.meltavel.log.listener;

import com.meltavel.log.dump.DumpMemTask;

/**
 * Called when a memory dump task ends; isZero is passed through unchanged.
 */
public interface IDumpMemFinishCallback {
    /**
     * On dump mem finish.
     *
     * @param task   the task
     * @param isZero the is zero
     */
    public void onDumpMemFinish(DumpMemTask task, boolean isZero);
}
