/*
 * Shows leave-early records in a RecyclerView, one row per record, with the attendance date, the
 * shift time, the punch time and the minutes left early. setItems replaces the adapter-owned list
 * and asks for a full rebind, and onBindViewHolder then fills each recycled holder from the entry
 * at its position. Each row's deal button is visible only when showDeal is set and the current
 * SystemConfig time has not reached the record's settlement value. Tapping the button opens a
 * bottom menu dialog, and a tap on the row reports its position to the listener, if one is
 * registered.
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
import com.fenvilin.letalk.http.entity.oa.LeaveEarlyInfo;
import com.fenvilin.letalk.ui.widget.dialog.BottomMenuDialog.Builder;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.libs.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 早退记录页面适配器
 */

public class PunchLeaveEarlyAdapter extends RecyclerView.Adapter<PunchLeaveEarlyAdapter
        .PunchLeaveEarlyViewHolder> {

    /**
     * Supplies the inflater and the string resources used for the row text and the dialog.
     */
    private Context context;
    /**
     * Never null, because the constructor creates it and later calls only clear or refill it.
     */
    private List<LeaveEarlyInfo> items;
    private PunchLeaveEarlyItemClickListener itemClickListener;
    /**
     * Points at the last dialog that showSubmitDialog built, and the menu item callbacks read it
     * to dismiss that dialog.
     */
    private Builder dialog;
    /**
     * Starts as false, so deal buttons stay hidden until setShowDeal(true) is called.
     */
    private boolean showDeal;

    public PunchLeaveEarlyAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * An empty or null argument leaves no rows. Any other argument has its entries copied in after
     * the old ones are cleared, so the adapter does not share the caller's list.
     * notifyDataSetChanged then redraws every row.
     */
    public void setItems(List<LeaveEarlyInfo> contacts) {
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
        // Does not rebind, so rows already on screen keep their old button state until the next
        // bind.
        this.showDeal = showDeal;
    }

    @NonNull
    @Override
    public PunchLeaveEarlyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new PunchLeaveEarlyViewHolder(LayoutInflater.from(context).inflate(R.layout
                        .item_oa_punch_leave_early,
                parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PunchLeaveEarlyViewHolder holder, int position) {
        LeaveEarlyInfo info = items.get(position);
        if (null != info) {
            // Visibility is set on both paths because a recycled holder keeps whatever the
            // previous item left. Only the final row hides its line, and INVISIBLE keeps the
            // line's space.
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
            holder.leaveEarlyTimeText.setText(String.format(context.getString(R.string
                            .oa_leave_early_time),
                    info.getLeaveEarlyMinute()));
            if (showDeal) {
                // The button stays visible only while the current time is still below the
                // settlement value. For example, with a settlement value of 5000, a current time
                // of 4999 keeps the button, and 5000 removes it because the comparison is >=.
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
            // The position given to the listener is the bind-time value captured by this closure.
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

    public void setOnItemClickListener(PunchLeaveEarlyItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface PunchLeaveEarlyItemClickListener {
        void onItemClick(int position);
    }

    /**
     * 显示申请对话框
     */
    private void showSubmitDialog() {
        // Each tap creates a new builder, which replaces the field. Both menu entries show the
        // oa_developing toast, then set the dialog cancelable and dismiss it.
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
     * Child views are found once when the holder is created and then reused for every item bound
     * to it.
     */
    class PunchLeaveEarlyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView dateText;
        TextView punchTimeText;
        TextView shiftsTimeText;
        TextView leaveEarlyTimeText;
        TextView dealButton;
        View bottomLine;

        private PunchLeaveEarlyViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.rl_oa_punch_leave_early);
            dateText = (TextView) view.findViewById(R.id.tv_date_time);
            punchTimeText = (TextView) view.findViewById(R.id.tv_punch_time);
            shiftsTimeText = (TextView) view.findViewById(R.id.tv_shifts_time);
            leaveEarlyTimeText = (TextView) view.findViewById(R.id.tv_leave_early_time);
            dealButton = (TextView) view.findViewById(R.id.tv_deal);
            bottomLine = view.findViewById(R.id.view_bottom_line);
        }
    }
}
