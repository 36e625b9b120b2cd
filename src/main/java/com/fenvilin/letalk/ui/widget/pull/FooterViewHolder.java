/*
 * Looks up the spinner and the no-more text in the inflated pull_loading row, so the adapter can
 * toggle their visibility when it binds the footer.
 */
package com.fenvilin.letalk.ui.widget.pull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.libs.spinkit.SpinKitView;

public class FooterViewHolder extends RecyclerView.ViewHolder {

    public SpinKitView progressBar;//加载进度条

    public TextView noMoreText;

    public FooterViewHolder(View view) {
        super(view);
        progressBar = (SpinKitView) view.findViewById(R.id.data_load_progress_bar);
        noMoreText = (TextView) view.findViewById(R.id.no_more_text);
    }
}
