package com.meltavel.log.http;

import com.meltavel.log.watcher.Debugger;

import okhttp3.logging.HttpLoggingInterceptor;

public class LoggerInterceptor implements HttpLoggingInterceptor.Logger {
    private static final String TAG = "LoggerInterceptor";
    private static final int MAX_LENGTH = 20480;
    private static final int MAX_LINE_SIZE = 10000;

    @Override
    public void log(String message) {
        if (message == null) {
            return;
        }
        // TicketInterceptor runs first, so each logged url carries the ticket: its value is hidden.
        message = message.replaceAll("ticket=[^&\\s]+", "ticket=<hidden>");

        int length = message.length();
        if (length > MAX_LENGTH) {
            Debugger.i(TAG, "[log]：内容过长，不显示");
        } else if (length < MAX_LINE_SIZE) {
            Debugger.i(TAG, "[log]：" + message);
        } else {
            int loopTime = message.length();
            for (int i = 0; i < loopTime; i += MAX_LINE_SIZE) {
                if (i + MAX_LINE_SIZE < loopTime) {
                    Debugger.i(TAG, "[log]：" + message.substring(i, i + MAX_LINE_SIZE));
                } else {
                    Debugger.i(TAG, "[log]：" + message.substring(i, loopTime));
                }
            }
        }
    }
}
