/*
 * Mutable group and child index pair; both start at -1 until a setter is called, and it is not
 * Serializable.
 */
package com.fenvilin.player.strongclasslib.course.model;

public class PlayPosition {
    private int groupIndex = -1;
    private int childIndex = -1;

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getChildIndex() {
        return childIndex;
    }

    public void setChildIndex(int childIndex) {
        this.childIndex = childIndex;
    }
}
