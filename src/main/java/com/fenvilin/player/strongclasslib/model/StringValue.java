/*
 * Read-only holder for a single string. No null check is made.
 */
package com.fenvilin.player.strongclasslib.model;

public class StringValue {
    public final String value;

    public StringValue(String value) {
        this.value = value;
    }
}
