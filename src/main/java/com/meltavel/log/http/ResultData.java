/*
 * Plain data holder for the file details in an upload reply, filled by Gson by field name.
 */
package com.meltavel.log.http;

/**
 * 日志返回结果的实体类
 */
public class ResultData {
    public String ext;
    public String path;
    public String name;
    public String url;

    @Override
    public String toString() {
        return "ResultData{" +
                "ext='" + ext + '\'' +
                ", path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
