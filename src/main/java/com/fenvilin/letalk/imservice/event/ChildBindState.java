/*
 * Two outcomes of a child link change: bound or unbound successfully.
 */
package com.fenvilin.letalk.imservice.event;

public enum ChildBindState {
    BIND_CHILD_SUCCESS,
    UNBIND_CHILD_SUCCESS,;
}
