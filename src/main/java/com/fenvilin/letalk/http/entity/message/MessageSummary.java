/*
 * Plain mutable holder pairing a text with count and level numbers.
 */
package com.fenvilin.letalk.http.entity.message;

public class MessageSummary{

    public String text;
    public int count;
    public int level;

}
