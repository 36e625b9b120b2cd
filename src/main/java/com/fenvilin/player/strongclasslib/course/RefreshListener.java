/*
 * Single-method Serializable callback. Both download activities supply one that refreshes storage
 * info and edit-button visibility.
 */
package com.fenvilin.player.strongclasslib.course;

import java.io.Serializable;

public interface RefreshListener extends Serializable {
    public void refesh();
}
