package com.fenvilin.letalk.rx;

import io.reactivex.observers.DisposableObserver;

/**
 * Basic abstract {@link DisposableObserver} implementation that
 * takes a value type parameter and holds a value.
 *
 * @param <U> the value type
 * @param <T> the observed type
 */
public abstract class ValueDisposableObserver<U, T> extends DisposableObserver<T> {

    /**
     * Protected and not final, so subclasses can read and replace it.
     */
    protected U value;

    public ValueDisposableObserver(U value) {
        this.value = value;
    }
}
