/*
 * Wraps a single text string that is set once, at construction.
 */
package com.fenvilin.letalk.imservice.event;

public class TextEvent {

    private String text;

    public TextEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
