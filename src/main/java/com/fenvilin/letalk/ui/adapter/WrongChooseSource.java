/*
 * Declares a source that reports a limit, a count and a string item at each index.
 */
package com.fenvilin.letalk.ui.adapter;

public interface WrongChooseSource {
    int getLimit();

    String getItem(int index);

    int getCount();

}
