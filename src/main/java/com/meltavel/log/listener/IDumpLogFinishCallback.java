package com.meltavel.log.listener;

import com.meltavel.log.dump.DumpLogTask;

/**
 * Called once the given dump log task has finished its work.
 */
public interface IDumpLogFinishCallback {
    /**
     * On dump log finish.
     *
     * @param task the task
     */
    public void onDumpLogFinish(DumpLogTask task);
}
