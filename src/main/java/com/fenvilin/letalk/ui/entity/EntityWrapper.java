/*
 * Wraps one response as a success flag, a message and a payload of any type T, each with a plain
 * getter and setter.
 */
package com.fenvilin.letalk.ui.entity;

/**
 * 对返回结果的封装
 */

public class EntityWrapper<T> {
    private boolean success;  // 对应成功字段
    private String  message;  // 对应失败字段
    private T       data;     // 具体对业务数据字段

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setSuccess(boolean isSuccess) {
        this.success = isSuccess;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "EntityWrapper{" +
                "mIsSuccess=" + success +
                ", mMessage='" + message + '\'' +
                ", mData=" + data +
                '}';
    }
}
