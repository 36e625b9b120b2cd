/*
 * Holds a background job yielding an integer-bitmap pair and live-data holders, cancelling the job
 * when the view model is cleared.
 */
package com.fenvilin.letalk.ui.viewmodel;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.graphics.Bitmap;
import android.support.v4.util.Pair;

import com.fenvilin.letalk.task.AsyncJob;

public class UserQrCodeViewModel extends ViewModel {

    private AsyncJob<Void[], Pair<Integer, Bitmap>> task;

    private MutableLiveData<Pair<Integer, Bitmap>> bitmapLiveData = new MutableLiveData<>();
    private MutableLiveData<String> textLiveData = new MutableLiveData<>();


    @Override
    protected void onCleared() {
        super.onCleared();
        // Skips cancelling when no job exists or it has already finished.
        if (task != null && task.isRunning()) {
            task.cancel();
        }
    }

}
