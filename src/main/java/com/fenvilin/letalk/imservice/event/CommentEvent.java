/*
 * Describes one step of sending a comment: a Status, plus optional text content, an extra string,
 * a comment id and two int values. Status and extra can only be set through the constructors. The
 * other fields have setters and keep their defaults, null or 0, until set.
 */
package com.fenvilin.letalk.imservice.event;

/**
 * 评论事件
 */
public class CommentEvent {

    public enum Status {

        /** 发送评论*/
        SEND_COMMENT,
        /** 发送评论成功*/
        SEND_COMMENT_SUCCESS,
        /** 发送评论失败*/
        SEND_COMMENT_FAIL
    }


    private Status status;

    private String content;

    private int position;

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    /**
     * commentId reads 0 until setCommentId runs, so 0 looks the same as an id that was never set.
     */
    private long commentId;

    private String extra;

    private int count;

    public int getPosition() {
        return count;
    }

    public void setPosition(int count) {
        this.count = count;
    }

    public int getCount() {
        return position;
    }

    public void setCount(int position) {
        this.position = position;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public Status getStatus() {
        return status;
    }

    public CommentEvent(Status status) {
        this.status = status;
    }

    public CommentEvent(Status status, String extra) {
        this.status = status;
        this.extra = extra;
    }
}
