/*
 * Window type 2 gives the small layout and any other value gives the normal layout.
 */
package com.meltavel.media.business;

public class WindowLayoutFactory implements IWindowLayout.Factory {

    @Override
    public IWindowLayout create(int windowType) {
        if (windowType == 2) {
            return new SmallWindowLayout();
        } else {
            return new NormalWindowLayout();
        }
    }

}
