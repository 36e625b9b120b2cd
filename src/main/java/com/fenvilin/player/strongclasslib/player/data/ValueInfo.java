/*
 * Mutable pair of an int number and a String text; number is public, while text is reached only
 * through its getter and setter.
 */
package com.fenvilin.player.strongclasslib.player.data;

public class ValueInfo {
    public int number;
    private String text;
    public int getNumber() {
        return number;
    }
    
    public void setNumber(int number) {
        this.number=number;
    }
    
    public String getText() {
        return text;
    }
    
    public void setText(String text) {
        this.text=text;
    }
}
