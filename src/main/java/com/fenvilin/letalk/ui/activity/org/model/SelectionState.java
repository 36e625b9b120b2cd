/*
 * Holds one department's selection status and its member count, which getSelectedCount adds to the
 * total when the status is 1.
 */
package com.fenvilin.letalk.ui.activity.org.model;

public class SelectionState {
    private int status; //0 未选中， 1选中 2部分选中
    private int count;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
