/*
 * Common reply envelope from the log server, filled by Gson. The payload type T comes from the
 * service method's declared return type.
 */
package com.meltavel.log.http;

import com.google.gson.annotations.SerializedName;

/**
 * 返回数据类
 */
public class ResultWrapper<T> {
    public boolean success;
    public String message;
    public String code;
    public String ticket;
    public String jsessionid;
    public long currentTime;
    /**
     * Read from either a "datas" or a "data" key, and written back as "datas".
     */
    @SerializedName(value = "datas", alternate = {"data"})
    public T datas;

    @Override
    public String toString() {
        return "ResultWrapper{" +
                "success=" + success +
                ", message='" + message + '\'' +
                ", code='" + code + '\'' +
                ", ticket='" + ticket + '\'' +
                ", jsessionid='" + jsessionid + '\'' +
                ", currentTime=" + currentTime +
                ", datas=" + datas +
                '}';
    }
}
