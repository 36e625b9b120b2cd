/*
 * Public static entry points for the socket layer. init stores a Builder, and every other call
 * goes through RealSocketManager.get, which throws until init has run. Connection control and tag
 * registration pass straight through. create builds a dynamic proxy over an annotated interface,
 * so that calling one of its methods sends a frame. The frame's KEY field holds the method's
 * Action value, and its VALUE field holds the first argument serialized by Gson.
 */
package com.meltavel.base.lekesocket;

import android.support.annotation.NonNull;

import com.meltavel.base.lekesocket.annotation.Action;
import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class SocketManager {

    /**
     * These field names are used for outgoing frames built in handleInvoke and for incoming frames
     * parsed by the handler.
     */
    static final String KEY = "m";
    static final String VALUE = "p";

    /**
     * Uses the Builder defaults; only the first init takes effect until unInit is called.
     */
    public static void init(@NonNull OnSocketConnectListener socketConnectListener) {
        init(new Builder(socketConnectListener));
    }

    public static void init(@NonNull Builder builder) {
        RealSocketManager.init(builder);
    }

    public static void unInit() {
        RealSocketManager.unInit();
    }

    public static void connect(@NonNull String ip, int port) {
        RealSocketManager.get().connect(ip, port);
    }

    public static void reconnect(@NonNull String ip, int port) {
        RealSocketManager.get().reconnect(ip, port);
    }

    public static void close() {
        RealSocketManager.get().close();
    }

    public static void refresh() {
        RealSocketManager.get().refresh();
    }

    public static boolean isConnected() {
        return RealSocketManager.get().isConnected();
    }

    public static ISocketHandler.ActionModel register(@NonNull Object tag, @NonNull OnSocketCallback callback) {
        return RealSocketManager.get().register(tag, callback);
    }

    public static void unRegister(@NonNull Object tag) {
        RealSocketManager.get().unRegister(tag);
    }

    public static void removeAction(@NonNull Object tag, String... actions) {
        RealSocketManager.get().removeAction(tag, actions);
    }

    /**
     * The interface must stand alone. Object methods such as toString and equals run on the
     * handler object itself, and every other method is turned into a send by handleInvoke.
     */
    public static <T> T create(@NonNull final Class<T> service) {
        if (!service.isInterface())
            throw new IllegalArgumentException("API declarations must be interfaces.");

        Class<?>[] interfaces = service.getInterfaces();
        if (interfaces.length > 0)
            throw new IllegalArgumentException("API interfaces must not extend other interfaces.");

        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        return method.getDeclaringClass() == Object.class ? method.invoke(this, args) : handleInvoke(method, args);
                    }
                });

    }

    private static Object handleInvoke(Method method, Object[] args) {
        Annotation[] annotations = method.getAnnotations();
        Object result = null;
        for (Annotation annotation : annotations) {
            if (annotation instanceof Action) {
                // 执行socket发送
                String action = ((Action) annotation).value();
                // Only the first argument is sent. With no arguments, the payload is null, which
                // Gson writes as the text null.
                Object param = args == null || args.length == 0 ? null : args[0];
                String data = new Gson().toJson(param);
                // The Action value is spliced in as-is, without added quotes. With value 5 and
                // argument {"id":1}, the frame is {"m":5,"p":{"id":1}}. The call returns the
                // Boolean from sendMsg.
                result = RealSocketManager.get().sendMsg("{\"m\":" + action + ",\"p\":" + data + "}");
                break;
            }
        }
        // Stays null when the method has no Action annotation, and nothing is sent.
        return result;
    }

    /**
     * These settings are read once, when the first socket command creates the socket.
     * writerIdleTime and allIdleTime default to 0, while connectTime and readerIdleTime default to
     * 10000.
     */
    public static class Builder {
        OnSocketConnectListener socketConnectListener;
        int connectTime;
        int readerIdleTime;
        int writerIdleTime;
        int allIdleTime;
        int maxHeartCount;
        DefaultDecoderFactory factory;

        public Builder(@NonNull OnSocketConnectListener socketConnectListener) {
            this.connectTime = 10000;
            this.readerIdleTime = 10000;
            // This is the number of unanswered heartbeat requests allowed before the connection is
            // refreshed.
            this.maxHeartCount = 3;
            this.factory = new DefaultDecoderFactory();
            this.socketConnectListener = socketConnectListener;
        }

        public Builder connectTime(int connectTime) {
            this.connectTime = connectTime;
            return this;
        }

        public Builder readerIdleTime(int readerIdleTime) {
            this.readerIdleTime = readerIdleTime;
            return this;
        }

        public Builder writerIdleTime(int writerIdleTime) {
            this.writerIdleTime = writerIdleTime;
            return this;
        }

        public Builder allIdleTime(int allIdleTime) {
            this.allIdleTime = allIdleTime;
            return this;
        }

        public Builder maxHeartCount(int maxHeartCount) {
            this.maxHeartCount = maxHeartCount;
            return this;
        }

        public Builder factory(@NonNull DefaultDecoderFactory factory) {
            this.factory = factory;
            return this;
        }

    }

}
