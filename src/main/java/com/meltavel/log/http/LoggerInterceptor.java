/*
 * Receives OkHttp's log lines, masks any ticket value in them and passes them to Debugger,
 * dropping or splitting very long messages.
 */
package com.meltavel.log.http;

import com.meltavel.log.watcher.Debugger;

import okhttp3.logging.HttpLoggingInterceptor;

import java.util.regex.Pattern;

public class LoggerInterceptor implements HttpLoggingInterceptor.Logger {
    private static final String TAG = "LoggerInterceptor";
    private static final int MAX_LENGTH = 20480;
    private static final int MAX_LINE_SIZE = 10000;
    /**
     * Matches "ticket=" followed by its value, up to the next & or whitespace.
     */
    private static final Pattern TICKET = Pattern.compile("ticket=[^&\\s]+");

    @Override
    public void log(String message) {
        if (message == null) {
            return;
        }
        // TicketInterceptor runs first, so each logged url carries the ticket: its value is hidden.
        message = TICKET.matcher(message).replaceAll("ticket=<hidden>");

        // A message over 20480 characters gets only a notice, and one under 10000 goes out as one
        // line. Anything in between is split into 10000-character pieces. A 15000-character
        // message gives pieces 0 to 10000 and 10000 to 15000, and one of exactly 10000 gives a
        // single piece.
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
