/*
 * Mutable pair of a TimedElement and an int level; the element starts null.
 */
package com.fenvilin.player.strongclasslib.player.data;

import com.fenvilin.player.strongclasslib.player.model.TimedElement;

public class ElementInfo {
    public TimedElement element;
    public int level;

    public ElementInfo() {
    }
    
    public ElementInfo(int level) {
        this.level=level;
    }
}
