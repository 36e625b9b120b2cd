/*
 * Holds the LiveData for an invite-code registration screen. loadQrCode and register pass their
 * lazily created LiveData to ApiRequests and keep whatever it returns, while getRegisterResult
 * exposes the register LiveData so observers can attach before register is called.
 */
package com.fenvilin.letalk.ui.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.graphics.Bitmap;
import android.support.v4.util.Pair;

import com.fenvilin.letalk.chat.ApiRequests;
import com.fenvilin.letalk.http.response.RegisterInvitationResponse;

import java.util.Map;

public class InviteCodeResiterViewModel extends ViewModel {

    private MutableLiveData<Pair<String, Bitmap>> qrCodeData;
    private MutableLiveData<RegisterInvitationResponse> registerResult;

    public MutableLiveData<Pair<String, Bitmap>> loadQrCode() {
        if (qrCodeData == null) {
            qrCodeData = new MutableLiveData<>();
        }
        // The field is replaced by the returned LiveData, so callers should observe the value this
        // method returns.
        qrCodeData = ApiRequests.loadQrCode(qrCodeData);
        return qrCodeData;
    }

    public MutableLiveData<RegisterInvitationResponse> getRegisterResult() {
        if (registerResult == null) {
            registerResult = new MutableLiveData<>();
        }
        return registerResult;
    }

    public MutableLiveData<RegisterInvitationResponse> register(final Map<String, Object> params) {
        if (registerResult == null) {
            registerResult = new MutableLiveData<>();
        }
        // The LiveData that getRegisterResult created is passed in, and the field then takes
        // whatever ApiRequests returns.
        registerResult = ApiRequests.registerWithInviteCode(params, registerResult);
        return registerResult;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }
}
