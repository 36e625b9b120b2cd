/*
 * Supplies the user guide screen with a guide configuration and two image lists, loaded through a
 * HomeRepository created on first use. Each getter asks the repository once and caches the
 * LiveData, so later calls return the same instance without reloading. onCleared releases the
 * repository and drops every cached LiveData.
 */
package com.fenvilin.letalk.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.fenvilin.letalk.chat.HomeRepository;
import com.fenvilin.letalk.http.entity.setting.SettingBanner;

import java.util.List;

public class UserGuideViewModel extends AndroidViewModel {

    private HomeRepository repository;
    private LiveData<Pair<Integer, List<Bitmap>>> primaryImages;
    private LiveData<Pair<Integer, List<Bitmap>>> secondaryImages;
    private LiveData<SettingBanner> guideConfigData;

    public UserGuideViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Called at the start of each getter, because the repository is created lazily and set back to
     * null in onCleared.
     */
    public void ensureRepository() {
        if (repository == null) {
            repository = new HomeRepository();
        }
    }

    public LiveData<SettingBanner> getGuideConfig() {
        ensureRepository();
        if (guideConfigData != null) {
            return guideConfigData;
        }
        // getApplication supplies the context, which lives at least as long as this model.
        guideConfigData = repository.loadHomeBanner(getApplication());
        return guideConfigData;
    }

    public LiveData<Pair<Integer, List<Bitmap>>> getPrimaryImages() {
        ensureRepository();
        if (primaryImages != null) {
            return primaryImages;
        }
        primaryImages = repository.checkGuideState(getApplication());
        return primaryImages;
    }

    public LiveData<Pair<Integer, List<Bitmap>>> getSecondaryImages() {
        ensureRepository();
        if (secondaryImages != null) {
            return secondaryImages;
        }
        secondaryImages = repository.loadGuideBitmaps(getApplication());
        return secondaryImages;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (repository != null) {
            repository.release();
        }
        // Nulling the fields after release means a getter called afterwards would build a new
        // repository and load again.
        repository = null;
        primaryImages = null;
        secondaryImages = null;
        guideConfigData = null;
    }
}
