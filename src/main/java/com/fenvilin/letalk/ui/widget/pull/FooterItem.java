/*
 * Holds the footer type and loading flag for the row the pull adapter inserts at position zero of
 * its list.
 */
package com.fenvilin.letalk.ui.widget.pull;

public class FooterItem {

    private int type;

    private boolean loading = false;

    public FooterItem(int type, boolean loading) {
        this.type = type;
        this.loading = loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }
}
