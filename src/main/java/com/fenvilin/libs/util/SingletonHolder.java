package com.fenvilin.libs.util;

/**
 * Holds one lazily made instance: the first {@link #get()} makes it, every later call returns the
 * same one. A subclass makes the instance in {@link #create()} or in {@link #createInstance()}.
 */
public abstract class SingletonHolder<T> {

    private volatile T instance;

    /** Makes the instance; by default through {@link #createInstance()}. */
    protected T create() {
        return createInstance();
    }

    /** Makes the instance, for subclasses that don't override {@link #create()}. */
    protected T createInstance() {
        throw new UnsupportedOperationException("SingletonHolder overrides neither create() nor createInstance()");
    }

    public final T get() {
        T result = instance;
        if (result == null) {
            synchronized (this) {
                result = instance;
                if (result == null) {
                    result = create();
                    instance = result;
                }
            }
        }
        return result;
    }
}
