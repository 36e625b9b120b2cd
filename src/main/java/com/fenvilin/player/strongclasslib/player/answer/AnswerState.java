/*
 * Declares three answer states: NONE, RIGHT and WRONG.
 */
package com.fenvilin.player.strongclasslib.player.answer;

public enum AnswerState {
    NONE, RIGHT, WRONG
}
