// Stand-in for OPPO push's subscription result (not served).
package com.coloros.mcssdk.mode;

public class SubscribeResult {

    private String content;

    public String getContent() {
        return content;
    }
}
