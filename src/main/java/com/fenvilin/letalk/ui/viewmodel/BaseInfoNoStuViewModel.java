/*
 * Gives a screen two LiveData holders: one for a submit result as a success flag with a message,
 * and one for a bitmap keyed by a string. Each holder is created on first use, then handed to an
 * ApiRequests call that returns the holder to keep.
 */
package com.fenvilin.letalk.ui.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.graphics.Bitmap;
import android.support.v4.util.Pair;

import com.fenvilin.letalk.chat.ApiRequests;

import java.util.Map;

public class BaseInfoNoStuViewModel extends ViewModel{

    private MutableLiveData<Pair<Boolean,String>> resultStatus;
    private MutableLiveData<Pair<String,Bitmap>> bitmapResult;

    public MutableLiveData<Pair<String,Bitmap>> getBitmapResult(){
        if(bitmapResult==null){
            bitmapResult=new MutableLiveData<>();
        }
        // Every call starts a new bitmap load. The field is then replaced by whatever holder
        // loadBitmap returns.
        bitmapResult=ApiRequests.loadBitmap(bitmapResult);
        return  bitmapResult;
    }

    public MutableLiveData<Pair<Boolean,String>> getResultStatus(){
        if(resultStatus==null){
            resultStatus=new MutableLiveData<>();
        }
        return  resultStatus;
    }

    public MutableLiveData<Pair<Boolean,String>> loadInfo(Map<String,Object> reqBody){
        if(resultStatus==null){
            resultStatus=new MutableLiveData<>();
        }
        // This is the same holder getResultStatus hands out, so its observers see the submit
        // result unless submitInfo returns a different holder.
        resultStatus=ApiRequests.submitInfo(reqBody,resultStatus);
        return resultStatus;
    }

    @Override
    protected void onCleared(){
        super.onCleared();
    }
}
