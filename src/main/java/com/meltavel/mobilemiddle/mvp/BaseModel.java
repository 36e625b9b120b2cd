/*
 * Base for models that track whether they are attached and that issue HTTP calls through
 * HttpManager, passing the model itself as the key. detached sets the flag and passes this same
 * instance to HttpManager.remove. Only calls made through these http helpers are tied to that
 * instance.
 */
package com.meltavel.mobilemiddle.mvp;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.meltavel.base.http.Http;
import com.meltavel.base.http.HttpManager;

public abstract class BaseModel implements IContract.IModel {
    private boolean isDetached;

    @CallSuper
    @Override
    public void attached() {
        isDetached = false;
    }

    @CallSuper
    @Override
    public void detached() {
        isDetached = true;
        HttpManager.remove(this);
    }

    protected final boolean isDetached() {
        return isDetached;
    }

    protected final boolean checkDetachedAndCallback(IContract.Callback callback) {
        // Returns true only when the model is still attached and the callback is non-null, meaning
        // a result may be delivered.
        return !(isDetached || callback == null);
    }

    protected <SERVICE, REQUEST, RESPONSE> void http(@NonNull Class<SERVICE> service, @NonNull REQUEST request, @NonNull Http.OnOperationInterface<SERVICE, REQUEST, RESPONSE> callback){
        HttpManager.http(this, service, request, callback);
    }

    protected <SERVICE, REQUEST, RESPONSE> void http(@NonNull Class<SERVICE> service, @NonNull REQUEST request, @NonNull Http.OnOriginalInterface<SERVICE, REQUEST, RESPONSE> callback){
        HttpManager.http(this, service, request, callback);
    }

    protected <SERVICE, REQUEST> void http(@NonNull Class<SERVICE> service, @NonNull REQUEST request, @NonNull Http.OnStringInterface<SERVICE, REQUEST> callback){
        HttpManager.http(this, service, request, callback);
    }
}
