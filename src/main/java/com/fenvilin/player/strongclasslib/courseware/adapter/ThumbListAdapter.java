/*
 * RecyclerView adapter for the landscape thumbnail strip. It binds each path to a thumbnail, a
 * 1-based index label, and a highlight shown only at selectedPosition. The owner sets the
 * selection and calls notifyDataSetChanged to redraw. Clicks go to the registered listener with
 * the cell's bound position.
 */
package com.fenvilin.player.strongclasslib.courseware.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.utils.GlideUtils;

import java.util.ArrayList;

public class ThumbListAdapter extends RecyclerView.Adapter<ThumbViewHolder> {
    /**
     * Starts at 0; changing it does not redraw until the owner notifies the adapter.
     */
    private int selectedPosition;

    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the caller's list reference, so changes the caller makes show after a notify.
     */
    private ArrayList<String> items;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener itemClickListener;

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public ThumbListAdapter(Context context, ArrayList<String> list) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = list;
    }

    @Override
    public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes the parent for layout params but attachToRoot false, since RecyclerView attaches
        // the view itself.
        View view = inflater.inflate(R.layout.courseware_thumb_image_view, parent, false);
        return new ThumbViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ThumbViewHolder holder, final int position) {
        if(this.items != null ){
            String path = items.get(position);
            GlideUtils.loadImage(context, path, holder.thumbImage);
            // Shows the 1-based number; position 0 shows "1".
            holder.indexText.setText("" + (position + 1));
            // Both branches set visibility and colour because holders are recycled; a reused
            // holder would otherwise keep an old highlight.
            if (position == selectedPosition) {
                holder.selectedBg.setVisibility(View.VISIBLE);
                holder.indexText.setBackgroundColor(context.getResources().getColor(
                        R.color.color4ea375));
            } else {
                holder.selectedBg.setVisibility(View.INVISIBLE);
                holder.indexText.setBackgroundColor(context.getResources().getColor(
                        R.color.half_alpha_mask));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(itemClickListener != null){
                        // Reports the position captured when this holder was last bound.
                        itemClickListener.onItemClick(view,position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty strip.
        return  items == null ? 0: items.size();
    }
}
