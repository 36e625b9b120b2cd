package com.meltavel.base.lekesocket;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Routes each received {"m":action,"p":value} message to the callbacks registered under a tag.
 */
public interface ISocketHandler {

    ActionModel register(@NonNull Object tag, @NonNull OnSocketCallback callback);

    void unRegister(@NonNull Object tag);

    void removeAction(@NonNull Object tag, String... actions);

    void handleMessage(@NonNull String msg);

    /**
     * The actions of one tag: a type given here is the class the value is parsed into (null or
     * String.class hands on the raw text); a callback given here overrides the tag's one.
     */
    abstract class ActionModel {

        public abstract ActionModel addAction(@NonNull String action, @Nullable Class type, OnSocketCallback callback);

        public abstract ActionModel addAction(@NonNull String action, @Nullable Class type);

        public abstract ActionModel addAction(@NonNull String action);
    }
}
