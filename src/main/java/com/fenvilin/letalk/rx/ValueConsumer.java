package com.fenvilin.letalk.rx;

import io.reactivex.functions.Consumer;

/**
 * Basic abstract {@link Consumer} implementation that
 * takes a value type parameter and holds a value.
 *
 * @param <U> the value type
 * @param <T> the observed type
 */
public abstract class ValueConsumer<U, T> implements Consumer<T> {

    /**
     * Protected and not final, so subclasses can read and replace it.
     */
    protected U value;

    public ValueConsumer(U value) {
        this.value = value;
    }
}
