/*
 * Holds the three child views of one thumbnail cell so ThumbListAdapter binds them without
 * repeated findViewById lookups.
 */
package com.fenvilin.player.strongclasslib.courseware.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;

class ThumbViewHolder extends RecyclerView.ViewHolder{
    public ImageView thumbImage;// 缩略图
    public TextView indexText;// 对应的序号
    /**
     * Highlight overlay, made visible only for the selected position.
     */
    public RelativeLayout selectedBg;

    public ThumbViewHolder(View itemView) {
        super(itemView);
        thumbImage = (ImageView) itemView.findViewById(R.id.img_thumb);
        indexText = (TextView) itemView.findViewById(R.id.txt_thumb_index);
        selectedBg = (RelativeLayout) itemView.findViewById(R.id.selected_bg);
    }
}
