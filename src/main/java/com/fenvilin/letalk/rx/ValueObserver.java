package com.fenvilin.letalk.rx;

import io.reactivex.ObservableOnSubscribe;

/**
 * Basic abstract {@link ObservableOnSubscribe} implementation that
 * takes a value type parameter and holds a value.
 *
 * @param <U> the value type
 * @param <T> the observed type
 */
public abstract class ValueObserver<U, T> implements ObservableOnSubscribe<T> {

    /**
     * Protected and not final, so subclasses can read and replace it.
     */
    protected U value;

    public ValueObserver(U value) {
        this.value = value;
    }
}
