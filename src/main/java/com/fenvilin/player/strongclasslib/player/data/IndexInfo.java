/*
 * Mutable int holder whose only constructor requires an initial value.
 */
package com.fenvilin.player.strongclasslib.player.data;

public class IndexInfo {
    public int value;
    
    public IndexInfo(int value) {
        this.value=value;
    }
}
