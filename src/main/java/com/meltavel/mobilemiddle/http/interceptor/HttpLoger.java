/*
 * Receives OkHttp logging lines, masks ticket values, and routes each line to the app Logger by
 * its length. Lines over MAX_LENGTH are dropped with a notice, and lines of MAX_LINE_SIZE or more
 * are printed as plain chunks. Shorter lines are printed as JSON only when they contain a URL or
 * braces; other short lines are not logged.
 */
package com.meltavel.mobilemiddle.http.interceptor;

import android.text.TextUtils;

import com.meltavel.util.Logger;

import okhttp3.logging.HttpLoggingInterceptor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpLoger implements HttpLoggingInterceptor.Logger {
    private static final String TAG = "HttpLoger";
    private static final int MAX_LINE_SIZE = 10000;
    private static final int MAX_LENGTH = 20480; // 超过20k也不看
    /**
     * Matches the whole ticket pair up to the next ampersand or whitespace, so "?ticket=abc&x=1"
     * becomes "?ticket=<hidden>&x=1".
     */
    private static final Pattern TICKET = Pattern.compile("ticket=[^&\\s]+");

    @Override
    public void log(String message) {
        if(!TextUtils.isEmpty(message)) {
            // TicketInterceptor runs first, so each logged url carries the ticket: its value is hidden.
            message = TICKET.matcher(message).replaceAll("ticket=<hidden>");
            int strLength = message.length();
            if (strLength > MAX_LENGTH) {
                Logger.info(TAG, "[log]：内容过长，不显示");
            } else if (strLength < MAX_LINE_SIZE) {
                if(isHttp(message)){
                    Logger.json(TAG, message);
                }else if(isJson(message)){
                    Logger.json(TAG, message);
                }else if(isNeed(message)){
                    Logger.json(TAG, getNeedContent(message));
                }
            } else {
                // For example, a 15000-character line prints as [0,10000) and [10000,15000). A
                // line of exactly 10000 characters also lands here and prints as one chunk.
                for(int i = 0 ;i < strLength;i += MAX_LINE_SIZE){
                    if(i + MAX_LINE_SIZE < strLength) {
                        Logger.info(TAG, "[log]：" + message.substring(i, i + MAX_LINE_SIZE)); //前闭后开。
                    }else{
                        Logger.info(TAG, "[log]：" + message.substring(i, strLength));
                    }
                }
            }
        }
    }

    private static boolean isHttp(String s){
       return s.contains("http://") || s.contains("https://");
    }

    private static boolean isJson(String s){
        return s.startsWith("{")  &&  s.endsWith("}");
    }

    private static boolean isNeed(String s){
        return s.contains("{")  &&  s.contains("}");
    }

    private static String getNeedContent(String s){
        // Takes only the first brace pair with no closing brace inside, so "a {x:1} b" logs
        // "{x:1}", and a nested object is cut at its first }.
        Matcher m = Pattern.compile("\\{([^}]*)\\}").matcher(s);
        return m.find() ? m.group() : "";
    }
}
