/*
 * Callbacks for an ArchiveZipTask: one for success, one for failure with an int code.
 */
package com.meltavel.log.listener;

import com.meltavel.log.dump.ArchiveZipTask;

public interface IArchiveZipListListener {
    public void onArchiveZipSuccess(ArchiveZipTask task);

    public void onArchiveZipFailure(ArchiveZipTask task, int code);
}
