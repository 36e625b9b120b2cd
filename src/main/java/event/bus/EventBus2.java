/*
 * Process-wide bus keyed by integer: post moves to the main thread, then scans each registered
 * subscriber's public methods for a matching Subscribe value and invokes them with no arguments.
 */
package event.bus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Numbered events: post(n) calls every registered subscriber's methods marked @Subscribe(n), on
 * the main thread.
 */
public class EventBus2 {

    private static final EventBus2 DEFAULT = new EventBus2();

    private final List<Object> mSubscribers = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static EventBus2 getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        // Registering an equal object twice is ignored, so each matching method runs once per
        // post.
        if (!mSubscribers.contains(subscriber)) {
            mSubscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        mSubscribers.remove(subscriber);
    }

    public void post(final int event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    post(event);
                }
            });
            return;
        }
        // Iterates a snapshot, and the contains check below skips a subscriber that an earlier
        // handler unregistered during the same post.
        for (Object subscriber : new ArrayList<>(mSubscribers)) {
            for (Method method : subscriber.getClass().getMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe != null && subscribe.value() == event && mSubscribers.contains(subscriber)) {
                    try {
                        method.invoke(subscriber);
                    } catch (Exception e) {
                        // Any failure, including an exception the handler throws, is rethrown
                        // unchecked and stops the rest of the dispatch.
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
