package com.fenvilin.libs.common;

/** The library's singleton holder under this name, made through {@link #newInstance()}: see {@link com.fenvilin.libs.util.SingletonHolder}. */
public abstract class SingletonHolder<T> extends com.fenvilin.libs.util.SingletonHolder<T> {

    protected abstract T newInstance();

    @Override
    protected T create() {
        return newInstance();
    }
}
