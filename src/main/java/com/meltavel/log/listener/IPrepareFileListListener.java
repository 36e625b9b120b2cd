package com.meltavel.log.listener;

import com.meltavel.log.dump.DumpFileTask;

/**
 * Called once the file list of the given task has been prepared.
 */
public interface IPrepareFileListListener {
    /**
     * On prepare file list finish.
     *
     * @param task the task
     */
    public void onPrepareFileListFinish(DumpFileTask task);
}
