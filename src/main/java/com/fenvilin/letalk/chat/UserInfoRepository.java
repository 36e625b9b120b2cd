/*
 * Loads one contact off the main thread and delivers it to a LiveData held only through a
 * WeakReference, so the pending work does not keep a discarded LiveData reachable. The lookup
 * tries IMContactManager's cache or database first, then its loader, and the result arrives on the
 * main thread through the returned observer, which also serves as the handle for disposing the
 * work.
 */
package com.fenvilin.letalk.chat;

import android.arch.lifecycle.MutableLiveData;
import android.support.v4.util.Pair;

import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.rx.ValueDisposableObserver;
import com.fenvilin.letalk.rx.ValueObserver;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.lang.ref.WeakReference;

/**
 * 获取用户信息的操作类
 */
public final class UserInfoRepository {

    /**
     * Returns the subscription; disposing it stops delivery. The result is (TRUE, entity) on
     * success and (FALSE, null) on error.
     */
    @SuppressWarnings("unchecked")
    public static ValueDisposableObserver<Void[], Pair<Boolean, ContactEntity>> loadUserInfoLive(final long studentId, MutableLiveData<Pair<Boolean, ContactEntity>> liveData) {
        // If the LiveData has been collected before the result arrives, the result is dropped
        // without notice.
        final WeakReference<MutableLiveData<Pair<Boolean, ContactEntity>>> liveDataRef = new WeakReference<>(liveData);
        // The observer's own value is an empty array that is never read; setValue is allowed
        // because delivery is on the main thread.
        ValueDisposableObserver<Void[], Pair<Boolean, ContactEntity>> disposable = new ValueDisposableObserver(new Void[0]) {
            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Object value) {
                postResult((Pair<Boolean, ContactEntity>) value);
            }

            public void postResult(Pair<Boolean, ContactEntity> result) {
                MutableLiveData<Pair<Boolean, ContactEntity>> collectionLiveData = liveDataRef.get();
                if (collectionLiveData != null) collectionLiveData.setValue(result);
            }

            @Override
            public void onError(Throwable e) {
                MutableLiveData<Pair<Boolean, ContactEntity>> collectionLiveData = liveDataRef.get();
                // An exception thrown in subscribe is reported as (FALSE, null).
                if (collectionLiveData != null)
                    collectionLiveData.setValue(new Pair<>(Boolean.FALSE, (ContactEntity) null));
            }
        };
        Observable.create(new ValueObserver<Long, Pair<Boolean, ContactEntity>>(studentId) {
            @Override
            public void subscribe(ObservableEmitter<Pair<Boolean, ContactEntity>> emitter) throws Exception {
                ContactEntity entity = null;

                entity = IMContactManager.getInstance().getCachedOrDbUser(value);

                if(entity == null){
                    // If the cache or database has no entry, loadUser is tried, and it is tried
                    // again if it also returns null.
                    entity = IMContactManager.getInstance().loadUser(value);
                }

                if(entity == null){
                    entity = IMContactManager.getInstance().loadUser(value);
                }

                // The flag is TRUE even when every lookup returned null, so callers must check the
                // entity itself.
                emitter.onNext(new Pair<>(Boolean.TRUE, entity));

                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(disposable);
        return disposable;
    }
}
