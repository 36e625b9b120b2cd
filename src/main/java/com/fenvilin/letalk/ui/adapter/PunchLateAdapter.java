/*
 * Binds a list of late sign-in records to RecyclerView rows, each showing the attendance date, the
 * shift time, the punch time and the minutes late. The caller fills the list through setItems,
 * which copies the entries into the adapter's own list and rebinds every row; onBindViewHolder
 * then reads that list by position. For each row, the showDeal flag and the current time from
 * SystemConfig decide whether the deal button appears. Tapping the button opens a bottom menu
 * dialog built by showSubmitDialog, and tapping a row passes its position to an optional listener.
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
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.entity.oa.LateSignInfo;
import com.fenvilin.letalk.ui.widget.dialog.BottomMenuDialog.Builder;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.libs.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 迟到记录页面适配器
 */

public class PunchLateAdapter extends RecyclerView.Adapter<PunchLateAdapter.PunchLateViewHolder> {
    /**
     * Used both to inflate rows and to read the string resources that the row text is formatted
     * from.
     */
    private Context context;
    /**
     * Created empty in the constructor and afterwards only cleared or refilled, so getItemCount
     * and onBindViewHolder always have a list to read.
     */
    private List<LateSignInfo> items;
    private PunchLateItemClickListener itemClickListener;
    /**
     * Holds the most recently built dialog so the menu item listeners can dismiss it; each
     * showSubmitDialog call replaces it.
     */
    private Builder dialog;
    /**
     * Starts as false, which hides the deal button on every row until setShowDeal(true) is called.
     */
    private boolean showDeal;


    public PunchLateAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * Null or empty input clears all rows. Otherwise the current contents are replaced by the
     * given entries, which are copied into the adapter's own list, so later changes to the
     * caller's list are not seen. In both cases every row is rebound.
     */
    public void setItems(List<LateSignInfo> contacts) {
        if (null == contacts || contacts.size() == 0) {
            if (null != items) {
                items.clear();
            }
        } else {
            if (null != items) {
                items.clear();
                items.addAll(contacts);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 设置是否有处理
     */
    public void setShowDeal(boolean showDeal) {
        // Triggers no refresh, so it only affects rows bound afterwards; calling it before
        // setItems makes the first display use it.
        this.showDeal = showDeal;
    }

    @NonNull
    @Override
    public PunchLateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
        return new PunchLateViewHolder(LayoutInflater.from(context).inflate(R.layout.item_oa_punch_late,
                parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PunchLateViewHolder holder, int position) {
        LateSignInfo info = items.get(position);
        if (null != info) {
            // Both branches set visibility because holders are recycled, and a holder last used
            // for the final row would otherwise keep its line hidden. INVISIBLE still takes up
            // layout space, unlike GONE.
            if (position == items.size() - 1) {
                holder.bottomLine.setVisibility(View.INVISIBLE);
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
            holder.dateText.setText(DateHelper.formatTimestamp(info.getAttendanceDate(),
                    "yyyy-MM-dd"));
            holder.shiftsTimeText.setText(String.format(context.getString(R.string.oa_shifts_time),
                    DateHelper.formatTimestamp(info.getShiftsTime(), "HH:mm")));
            holder.punchTimeText.setText(String.format(context.getString(R.string.oa_punch_time),
                    DateHelper.formatTimestamp(info.getSignTime(), "HH:mm")));
            holder.lateTimeText.setText(String.format(context.getString(R.string.oa_late_time),
                    info.getLateMinute()));
            if (showDeal) {
                // The button shows only while the current time is before the settlement value, and
                // the comparison is in milliseconds. With a settlement value of 1000, a current
                // time of 999 shows the button, while 1000 or later hides it.
                if (SystemConfig.getInstance().getCalendar().getTimeInMillis() >= info
                        .getAttendanceSettlementDay()) {
                    holder.dealButton.setVisibility(View.GONE);
                } else {
                    holder.dealButton.setVisibility(View.VISIBLE);
                }
            } else {
                holder.dealButton.setVisibility(View.GONE);
            }

            holder.dealButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubmitDialog();
                }
            });
            // Passes the position this row was bound with, which the listener captures when it is
            // created.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != itemClickListener) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(PunchLateItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface PunchLateItemClickListener {
        void onItemClick(int position);
    }


    /**
     * 显示申请对话框
     */
    private void showSubmitDialog() {
        // Builds a new dialog on each tap. Each of the two menu items shows a toast with the
        // oa_developing string, makes the dialog cancelable and then dismisses it.
        dialog = new Builder(context);
        dialog.setTitle(context.getString(R.string.oa_please_submit));
        dialog.addMenuItem(context.getString(R.string.oa_supplementary_card_application), new

                View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.makeText(context, context.getString(R.string.oa_developing), Toast
                                .LENGTH_SHORT)
                                .show();
                        dialog.setCancelable(true);
                        dialog.dismiss();
                    }
                });
        dialog.addMenuItem(context.getString(R.string.oa_leave_request), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.makeText(context, context.getString(R.string.oa_developing), Toast
                        .LENGTH_SHORT)
                        .show();
                dialog.setCancelable(true);
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * Looks up the row's child views once per holder, so binding does not search the view tree
     * again.
     */
    class PunchLateViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView dateText;
        TextView punchTimeText;
        TextView shiftsTimeText;
        TextView lateTimeText;
        TextView dealButton;
        View bottomLine;

        private PunchLateViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.ll_oa_punch_late);
            dateText = (TextView) view.findViewById(R.id.tv_date_time);
            punchTimeText = (TextView) view.findViewById(R.id.tv_punch_time);
            shiftsTimeText = (TextView) view.findViewById(R.id.tv_shifts_time);
            lateTimeText = (TextView) view.findViewById(R.id.tv_late_time);
            dealButton = (TextView) view.findViewById(R.id.tv_deal);
            bottomLine = view.findViewById(R.id.view_bottom_line);
        }
    }
}
