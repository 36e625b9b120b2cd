/*
 * Lists attendance day records in a RecyclerView, each row showing a date and a work-day count
 * from a WorkDayInfo. createHolder and bindHolder do the inflating and filling for
 * onCreateViewHolder and onBindViewHolder. Tapping a row passes its position to an optional
 * AttendanceClickListener.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.oa.WorkDayInfo;
import com.fenvilin.letalk.utils.DateHelper;

import java.util.ArrayList;
import java.util.List;

public class PunchAttendanceAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Owned by the adapter; setItems copies into it, so later changes to the caller's list are not
     * seen.
     */
    private List<WorkDayInfo> items;
    private AttendanceClickListener clickListener;

    /**
     * Can be set at any time, because the row handler checks the listener only when a tap happens.
     */
    public void setClickListener(AttendanceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public PunchAttendanceAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Null or empty input clears the rows; otherwise the contents are replaced. Then every row
     * redraws.
     */
    public void setItems(List<WorkDayInfo> items) {
        if (items == null || items.size() == 0) {
            if (this.items != null) {
                this.items.clear();
            }
        } else {
            if (this.items != null) {
                this.items.clear();
                this.items.addAll(items);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        bindHolder((AttendanceHolder) holder, position);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public AttendanceHolder createHolder(@NonNull ViewGroup parent, int viewType) {

        return new AttendanceHolder(LayoutInflater.from(context).inflate(R.layout.item_oa_punch_attendance_days, parent, false));
    }


    public void bindHolder(@NonNull AttendanceHolder holder, final int position) {
        final WorkDayInfo info = items.get(position);
        if (info == null) {
            return;
        }
        // The last row hides its divider but keeps the divider's space.
        if (position == items.size() - 1) {
            holder.bottomLine.setVisibility(View.INVISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        holder.dateText.setText(DateHelper.formatTimestamp(info.getAttendanceDate(), "yyyy-MM-dd"));
        // Fills the oa_punch_days_string format with the work-day value.
        holder.daysText.setText(String.format(context.getString(R.string.oa_punch_days_string), info.getWorkDay()));

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // The position is fixed when the row binds. It stays accurate because every
                    // data change rebinds all rows.
                    clickListener.onItemClick(position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    class AttendanceHolder extends RecyclerView.ViewHolder {

        RelativeLayout rootLayout;
        TextView dateText;
        TextView daysText;
        View bottomLine;

        private AttendanceHolder(View view) {
            super(view);

            rootLayout = view.findViewById(R.id.rl_oa_punch_attendance_days);
            daysText = view.findViewById(R.id.tv_days);
            dateText = view.findViewById(R.id.tv_date);
            bottomLine = view.findViewById(R.id.view_bottom_line);

        }
    }

    public interface AttendanceClickListener {
        void onItemClick(int position);
    }
}
