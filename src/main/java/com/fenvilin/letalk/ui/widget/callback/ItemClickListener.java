/*
 * Callback for a click on a list position, with its checked state.
 */
package com.fenvilin.letalk.ui.widget.callback;

import android.view.View;

public interface ItemClickListener {

    void onClick(View view, int position, boolean isCheck);
 }
