/*
 * Backs registration without an invite code. loadQrCode and register pass their lazily created
 * LiveData to ApiRequests and keep whatever it returns, and getRegisterResult lets observers
 * attach to the register result before register runs.
 */
package com.fenvilin.letalk.ui.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.graphics.Bitmap;
import android.support.v4.util.Pair;

import com.fenvilin.letalk.chat.ApiRequests;

import java.util.Map;

public class NoInviteCodeResiterViewModel extends ViewModel {

    private MutableLiveData<Pair<String, Bitmap>> qrCodeData;
    private MutableLiveData<Pair<Boolean, String>> registerResult;

    public MutableLiveData<Pair<String, Bitmap>> loadQrCode() {
        if (qrCodeData == null) {
            qrCodeData = new MutableLiveData<>();
        }
        qrCodeData = ApiRequests.loadQrCode(qrCodeData);
        return qrCodeData;
    }

    /**
     * Creates the result LiveData if needed, so an observer attached here receives what a later
     * register call posts, as long as ApiRequests hands back the same instance.
     */
    public MutableLiveData<Pair<Boolean, String>> getRegisterResult() {
        if (registerResult == null) {
            registerResult = new MutableLiveData<>();
        }
        return registerResult;
    }

    public MutableLiveData<Pair<Boolean, String>> register(final Map<String, Object> params) {
        if (registerResult == null) {
            registerResult = new MutableLiveData<>();
        }
        registerResult = ApiRequests.registerWithoutInviteCode(params, registerResult);
        return registerResult;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }
}
