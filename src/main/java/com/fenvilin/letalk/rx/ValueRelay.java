package com.fenvilin.letalk.rx;

import io.a.k.a_2;
import io.a.n;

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
    private a_2<T> subject = a_2.a();

    public void post(T object) {
        subject.onNext(object);
    }

    public n<T> getObservable() {
        return subject;
    }
}
