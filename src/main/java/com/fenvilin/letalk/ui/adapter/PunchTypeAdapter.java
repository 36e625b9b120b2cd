/*
 * Shows selectable sign-in locations as labels in a RecyclerView. Each label shows the location's
 * name and score through the oa_punch_type format and is colored by its checked flag. setTypes
 * replaces the list and refreshes, and taps report the position to an optional listener. The
 * adapter never changes a checked flag itself.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.entity.location.SelectableLocation;

import java.util.ArrayList;
import java.util.List;

public class PunchTypeAdapter extends RecyclerView.Adapter<PunchTypeAdapter.PunchTypeViewHolder> {

    private Context context;

    /**
     * 签到类型
     */
    private List<SelectableLocation> types;

    private OnItemClickListener listener;

    public PunchTypeAdapter(Context context) {
        this.context = context;
        this.types = new ArrayList<>();
    }

    public void setTypes(List<SelectableLocation> types) {
        // A null or empty list is ignored: the previous types stay and no refresh happens.
        if (types == null || types.size() == 0) {
            return;
        }

        if (this.types != null) {
            this.types.clear();
            // The items are copied into the adapter's own list rather than shared with the caller.
            this.types.addAll(types);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PunchTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_punch_type, parent, false);
        return new PunchTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PunchTypeViewHolder holder, final int position) {
        SelectableLocation type = types.get(position);
        if (type == null) {
            return;
        }
        holder.label.setText(String.format(context.getString(R.string.oa_punch_type), type.getName(), type.getScore()));
        // Checked items get color_39b881 and the rest get color_666666. Both branches set a color,
        // so a recycled holder never keeps the previous item's color.
        if (type.isChecked()) {
            holder.label.setTextColor(context.getResources().getColor(R.color.color_39b881));
        } else {
            holder.label.setTextColor(context.getResources().getColor(R.color.color_666666));
        }
        // Set anew on each bind, so the captured position stays current. With no listener
        // registered, taps do nothing.
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    class PunchTypeViewHolder extends RecyclerView.ViewHolder {

        /**
         * 签到类型
         */
        TextView label;

        private PunchTypeViewHolder(View itemView) {
            super(itemView);
            this.label = (TextView) itemView.findViewById(R.id.tv_punch_type);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
