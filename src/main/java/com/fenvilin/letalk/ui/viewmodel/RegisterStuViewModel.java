/*
 * Backs student registration. getResult lazily creates the result LiveData so observers can attach
 * early, and register passes that LiveData and the form params to ApiRequests.registerStudent,
 * keeping the LiveData the call returns.
 */
package com.fenvilin.letalk.ui.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.fenvilin.letalk.chat.ApiRequests;
import com.fenvilin.letalk.http.response.LekeIdResponse;

import java.util.Map;

public class RegisterStuViewModel extends ViewModel {

    private MutableLiveData<LekeIdResponse> registerStuResult;

    public MutableLiveData<LekeIdResponse> getResult(){
        if(registerStuResult==null){
            registerStuResult=new MutableLiveData<>();
        }
        return registerStuResult;
    }

    public MutableLiveData<LekeIdResponse> register(Map<String,Object> params) {
        if(registerStuResult==null){
            registerStuResult=new MutableLiveData<>();
        }
        // The field is reassigned to the returned LiveData, so later getResult calls return that
        // one.
        registerStuResult= ApiRequests.registerStudent(params,registerStuResult);
        return registerStuResult;
    }


    @Override
    protected void onCleared() {
        super.onCleared();
    }
}
