/*
 * Supplies one Drawable, loaded by ImageRepository for the screen width and height from
 * DensityUtils, as LiveData kept for the ViewModel's lifetime.
 */
package com.fenvilin.letalk.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.fenvilin.letalk.repository.ImageRepository;
import com.fenvilin.libs.utils.DensityUtils;

public class LoginRegisterViewModel extends AndroidViewModel {

    private MutableLiveData<Drawable> drawableData;

    public LoginRegisterViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        drawableData = null;
    }

    /**
     * The first call starts the load and keeps the returned LiveData; later calls return that same
     * instance until onCleared drops it.
     */
    public MutableLiveData<Drawable> getDrawableData() {
        if (drawableData != null)
            return drawableData;
        drawableData = ImageRepository.loadDrawable(DensityUtils.getScreenWidth(getApplication()), DensityUtils
                .getScreenHeight(getApplication()), getApplication());
        return drawableData;
    }
}
