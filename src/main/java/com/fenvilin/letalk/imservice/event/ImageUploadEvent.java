/*
 * A single event object that carries a ChatSyncAction, the message or messages it concerns and, on
 * failure, an error text. The action and the messages are set through constructors or setters and
 * read back through several alias getters. The single message and the list are kept apart: the
 * two-argument constructor fills both, and getMessageEntity falls back to the list's first element
 * when no single message was set.
 */
package com.fenvilin.letalk.imservice.event;

import com.fenvilin.letalk.datebase.entity.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * A step of sending a chat message with media: upload results, send acknowledgements, recalls
 * and history loads. It carries the message (or messages) concerned and, on failure, the
 * server's message.
 */
public class ImageUploadEvent {

    public enum ChatSyncAction {
        IMAGE_UPLOAD_SUCCESS,
        IMAGE_UPLOAD_FAILED,
        VIDEO_UPLOAD_SUCCESS,
        VIDEO_UPLOAD_FAILED,
        AT_MESSAGE_UPDATE,
        HANDLER_IMAGE_UPLOAD_SUCCESS,
        HANDLER_IMAGE_UPLOAD_FAILED,
        HANDLER_VIDEO_UPLOAD_SUCCESS,
        HANDLER_VIDEO_UPLOAD_FAILED,
        HANDLER_AT_MESSAGE_READ,
        UPDATE_VIDEO_MESSAGE,
        ACK_SEND_MESSAGE_OK,
        ACK_SEND_MESSAGE_FAILURE,
        RECALL_MESSAGE_OK,
        RECALL_MESSAGE_FAILURE,
        RECALL_MESSAGE_TIMEOUT,
        RECALL_MESSAGE_NOTIFY,
        HISTORY_MSG_OBTAIN,
        PARENT_STUDENT_CHAT_LIMIT
    }

    private ChatSyncAction event;
    private ChatMessage messageEntity;
    /**
     * Starts empty rather than null, so getMessages and the fallback in getMessageEntity can be
     * used without a null check.
     */
    private ArrayList<ChatMessage> messages = new ArrayList<>();
    private String errorMessage;

    public ImageUploadEvent() {
    }

    public ImageUploadEvent(ChatSyncAction event) {
        this.event = event;
    }

    public ImageUploadEvent(ChatSyncAction event, ChatMessage message) {
        this.event = event;
        this.messageEntity = message;
        // A null message leaves the list empty, so this constructor never puts a null element in
        // it.
        if (message != null) {
            messages.add(message);
        }
    }

    public ChatSyncAction getEvent() {
        return event;
    }

    /**
     * getEvent, getAction and getType all read the same field; setEvent and setAction both write
     * it.
     */
    public ChatSyncAction getAction() {
        return event;
    }

    public ChatSyncAction getType() {
        return event;
    }

    public void setEvent(ChatSyncAction event) {
        this.event = event;
    }

    public void setAction(ChatSyncAction action) {
        this.event = action;
    }

    /** The message concerned; for an event about several, the first of them. */
    public ChatMessage getMessageEntity() {
        if (messageEntity == null && !messages.isEmpty()) {
            return messages.get(0);
        }
        return messageEntity;
    }

    public ChatMessage getData() {
        return getMessageEntity();
    }

    /**
     * Only the single message changes, not the list. For example, with the list [a, b] and no
     * single message, getMessageEntity gives a; after setMessageEntity(c) it gives c while
     * getMessages still gives [a, b].
     */
    public void setMessageEntity(ChatMessage messageEntity) {
        this.messageEntity = messageEntity;
    }

    public void addMessage(ChatMessage message) {
        messages.add(message);
    }

    public void setMessageList(List<? extends ChatMessage> list) {
        // Copies the elements into a new ArrayList; a null list throws NullPointerException.
        messages = new ArrayList<>(list);
    }

    /** The messages concerned, typed as the caller reads them (image or plain chat messages). */
    @SuppressWarnings("unchecked")
    public <T extends ChatMessage> ArrayList<T> getMessages() {
        // The internal list itself is returned, so a caller's changes show in the event. The cast
        // is not checked, so a wrong T only fails with ClassCastException when an element is read.
        return (ArrayList<T>) messages;
    }

    public <T extends ChatMessage> ArrayList<T> getImageMessages() {
        return getMessages();
    }

    /**
     * Returns the error text from setErrorMessage, not a chat message.
     */
    public String getMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
