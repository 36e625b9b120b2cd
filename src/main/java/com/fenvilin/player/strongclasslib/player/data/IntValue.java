/*
 * Mutable int wrapper with an optional initial value, default zero.
 */
package com.fenvilin.player.strongclasslib.player.data;

public class IntValue {
    public int value;

    public IntValue() {
    }
    
    public IntValue(int value) {
        this.value=value;
    }

}
