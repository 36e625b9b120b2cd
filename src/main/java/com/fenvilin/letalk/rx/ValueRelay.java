package com.fenvilin.letalk.rx;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observable;

/**
 * A relay that emits values to the observers subscribed to the relay.
 *
 * @param <T> The type of values transmitted
 */
public class ValueRelay<T> {

    /**
     * Created once per relay; getObservable hands out this same instance, so every caller shares
     * it.
     */
    private PublishSubject<T> subject = PublishSubject.create();

    public void post(T object) {
        subject.onNext(object);
    }

    public Observable<T> getObservable() {
        return subject;
    }
}
