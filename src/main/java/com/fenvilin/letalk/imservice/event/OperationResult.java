/*
 * Two-state result, NONE or SUCCESS, with no failure value.
 */
package com.fenvilin.letalk.imservice.event;

public enum OperationResult {
    NONE,
    SUCCESS
}
