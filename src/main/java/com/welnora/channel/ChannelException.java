/*
 * Checked exception carrying a reason message and, optionally, the underlying cause of a channel
 * failure.
 */
package com.welnora.channel;

public class ChannelException extends Exception {

    private static final long serialVersionUID = 1L;

    public ChannelException(String reason) {
        super(reason);
    }

    public ChannelException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
