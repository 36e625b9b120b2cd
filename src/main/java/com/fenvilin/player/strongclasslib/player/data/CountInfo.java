/*
 * Mutable int holder, default zero, that can be passed and updated by reference.
 */
package com.fenvilin.player.strongclasslib.player.data;

public class CountInfo {
    public int value;
    
    public CountInfo() {
    }
    
    public CountInfo(int value) {
        this.value=value;
    }
    
}
