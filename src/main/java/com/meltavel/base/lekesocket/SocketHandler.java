/*
 * Keeps one Entry per tag and fans each incoming JSON frame out to them. A frame is parsed for an
 * action under KEY and a payload under VALUE. Each Entry then checks whether it accepts that
 * action. If it does, it calls its callback with either the raw payload string or the payload
 * converted by Gson to the class registered for the action. Registration returns the Entry so
 * callers can chain addAction calls to declare the actions they want.
 */
package com.meltavel.base.lekesocket;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import com.meltavel.mobilecommon.util.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

class SocketHandler implements ISocketHandler {

    private ConcurrentMap<String, Entry> mMessageObservers = new ConcurrentHashMap<>();

    /**
     * Tags are keyed by their toString result, so distinct objects that print the same share one
     * Entry.
     */
    private String getTag(@NonNull Object tag) {
        return tag.toString();
    }

    @Override
    public ActionModel register(@NonNull Object tag, @NonNull OnSocketCallback callback) {
        // For a tag that is already registered, the existing Entry and its first callback are
        // kept, and the callback passed now is ignored.
        Entry entry = mMessageObservers.get(getTag(tag));
        if (entry == null) {
            entry = new Entry(callback);
        }
        mMessageObservers.put(getTag(tag), entry);
        return entry;
    }

    @Override
    public void unRegister(@NonNull Object tag) {
        mMessageObservers.remove(getTag(tag));
    }

    @Override
    public void removeAction(@NonNull Object tag, String... actions) {
        // Once an Entry has no actions left, the tag is dropped entirely, so a later register for
        // it starts over with the new callback.
        Entry entry = mMessageObservers.get(getTag(tag));
        if (entry != null) {
            entry.removeAction(actions);
            if (entry.isEmpty())
                mMessageObservers.remove(getTag(tag));
        }
    }

    @Override
    public void handleMessage(@NonNull String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // optString returns an empty string for a missing key and the JSON text of a nested
            // value. For example, {"m":"chat","p":{"id":1}} gives action chat and value {"id":1}.
            // A frame that lacks either key reaches no Entry.
            String action = jsonObject.optString(SocketManager.KEY);
            String value = jsonObject.optString(SocketManager.VALUE);
            if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(value)) {
                for (Entry entry : mMessageObservers.values()) {
                    entry.notify(action, value);
                }
            }
        } catch (JSONException e) {
            // A malformed frame is only logged and then skipped.
            e.printStackTrace();
        }

    }

    /**
     * Holds one tag's default callback, the actions it accepts each with an optional target class,
     * and per-action callbacks that take precedence over the default.
     */
    private static class Entry extends ActionModel {

        private OnSocketCallback callback;
        private Map<String, Class> actions;
        private Map<String, OnSocketCallback> callbacks;

        Entry(OnSocketCallback callback) {
            this.callback = callback;
            actions = new HashMap<>();
            callbacks = new HashMap<>();
        }

        @Override
        public ActionModel addAction(@NonNull String action, @Nullable Class type, OnSocketCallback callback) {
            // A null callback, or one equal to the default, only registers the action, and any
            // override already stored for that action stays in place.
            if (callback != null && callback != this.callback) {
                addAction(action, type);
                callbacks.put(action, callback);
            } else
                addAction(action, type);
            return this;
        }

        @Override
        public ActionModel addAction(@NonNull String action, @Nullable Class type) {
            actions.put(action, type);
            return this;
        }

        @Override
        public ActionModel addAction(@NonNull String action) {
            addAction(action, null);
            return this;
        }

        void removeAction(@NonNull String... actions) {
            for (String action : actions) {
                this.actions.remove(action);
            }
        }

        boolean isEmpty() {
            return actions.isEmpty();
        }

        void notify(@NonNull String action, @NonNull String value) {
            OnSocketCallback target;
            // A per-action callback is looked up first, then the default. With actions {chat:
            // Foo.class}, the payload is converted to Foo. A null class or String.class delivers
            // the raw string, and a null Gson result falls back to the raw string. Actions absent
            // from the map are only logged, even if a per-action callback remains stored for them.
            if (callbacks.get(action) == null) {
                target = this.callback;
            } else {
                target = callbacks.get(action);
            }
            if (target != null) {
                Class type = actions.get(action);
                if (actions.containsKey(action)) {
                    if (type == null || type == String.class) {
                        LogUtils.i("原始数据 action = %s", action);
                        target.onCallback(action, value);
                    } else {
                        LogUtils.i("处理数据 action = %s", action);
                        Object gsonObj = GsonUtils.jsonToObject(value, type);
                        if (gsonObj != null)
                            target.onCallback(action, gsonObj);
                        else
                            target.onCallback(action, value);
                    }
                } else {
                    LogUtils.i("没有注册 action = %s  value = %s", action, value);
                }
            } else {
                LogUtils.i("没有设置监听器 action = %s  value = %s", action, value);
            }
        }
    }

}
