package com.fenvilin.letalk.ui.viewmodel;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.k;
import android.graphics.Bitmap;
import android.support.v4.util.Pair;

import com.fenvilin.letalk.task.AsyncJob;

public class UserQrCodeViewModel extends ViewModel {

    private AsyncJob<Void[], Pair<Integer, Bitmap>> task;

    private k<Pair<Integer, Bitmap>> bitmapLiveData = new k<>();
    private k<String> textLiveData = new k<>();


    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancel only a job that is still running; a finished or never-started task is left alone
        // when the ViewModel is cleared.
        if (task != null && task.isRunning()) {
            task.cancel();
        }
    }

}
