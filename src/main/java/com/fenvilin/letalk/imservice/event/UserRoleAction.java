package com.fenvilin.letalk.imservice.event;

/**
 * User role event
 */
public enum UserRoleAction {
    /**
     * Bare constants with no payload; any related data must travel separately.
     */
    USER_ROLE_CHANGE,
    USER_ROLE_UP_UI,
    USER_ROLE_OPEN
}
