package com.fenvilin.libs.swapeview;

/** Tells a menu-item listener which item of which row was clicked, and closes the menu. */
public class SwipeMenuBridge {

    private final SwipeMenuLayout layout;
    private final int position;
    private final int adapterPosition;

    SwipeMenuBridge(SwipeMenuLayout layout, int position, int adapterPosition) {
        this.layout = layout;
        this.position = position;
        this.adapterPosition = adapterPosition;
    }

    /** The index of the clicked item in its menu. */
    public int getPosition() {
        return position;
    }

    /** The adapter position of the row. */
    public int getAdapterPosition() {
        return adapterPosition;
    }

    public void closeMenu() {
        layout.close();
    }
}
