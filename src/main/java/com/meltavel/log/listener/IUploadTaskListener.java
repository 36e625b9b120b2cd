/*
 * Callbacks for a DumpUploadTask: one for success, one for failure with an int code.
 */
package com.meltavel.log.listener;

import com.meltavel.log.dump.DumpUploadTask;

public interface IUploadTaskListener {
    public void onUploadSuccess(DumpUploadTask task);

    public void onUploadFailure(DumpUploadTask task, int code);
}
