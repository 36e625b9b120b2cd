// Stand-in for Getui push's feedback result (not served).
package com.igexin.sdk.message;

/**
 * Never filled: null or 0, unlike SDK-delivered results.
 */
public class FeedbackCmdMessage extends GTCmdMessage {

    private String taskId;
    private String actionId;
    private String result;
    private long timeStamp;

    public String getTaskId() {
        return taskId;
    }

    public String getActionId() {
        return actionId;
    }

    public String getResult() {
        return result;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
