/*
 * Shows attendance absence records in a RecyclerView, one row per AttendanceTimeInfo with its
 * date, shift time, punch time if any, and a pending-action link. onCreateViewHolder and
 * onBindViewHolder hand off to createHolder and bindHolder, which inflate one layout and fill it.
 * The action link appears only when the canCorrect flag is set and the current time from
 * SystemConfig is before the record's settlement day. Tapping the link opens a bottom menu, and
 * tapping the row reports its position to an AbsenteeismClickListener.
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
import com.fenvilin.letalk.http.entity.oa.AttendanceTimeInfo;
import com.fenvilin.letalk.ui.widget.dialog.BottomMenuDialog;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.libs.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PunchAbsenteeismAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Owned by the adapter and never reassigned, so setItems copies entries in and does not keep
     * the caller's list.
     */
    private List<AttendanceTimeInfo> items;
    private AbsenteeismClickListener clickListener;
    private boolean canCorrect;  //当前月份是否可以补卡
    /**
     * Holds the most recent menu so its item handlers can dismiss it. Each tap on the link
     * replaces it with a new builder.
     */
    private BottomMenuDialog.Builder dialog;

    public PunchAbsenteeismAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }


    /**
     * A null or empty argument only empties the list; otherwise the contents are replaced. In both
     * cases every row redraws.
     */
    public void setItems(List<AttendanceTimeInfo> items) {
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

    /**
     * Only stores the flag. Rows already shown keep their link visibility until they are bound
     * again, so set this before setItems.
     */
    public void setCanCorrect(boolean canCorrect) {
        this.canCorrect = canCorrect;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        bindHolder((AbsenteeismHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public AbsenteeismHolder createHolder(@NonNull ViewGroup parent, int viewType) {

        return new AbsenteeismHolder(LayoutInflater.from(context).inflate(R.layout.item_oa_punch_absenteeism, parent, false));
    }


    public void bindHolder(@NonNull AbsenteeismHolder holder, final int position) {
        final AttendanceTimeInfo info = items.get(position);
        // A null entry binds nothing.
        if (info == null) {
            return;
        }
        // The last row hides its divider. INVISIBLE keeps the divider's space, so every row stays
        // the same height.
        if (position == items.size() - 1) {
            holder.bottomLine.setVisibility(View.INVISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        holder.dateText.setText(DateHelper.formatTimestamp(info.getAttendanceDate(), "yyyy-MM-dd"));
        holder.shiftText.setText(String.format(context.getString(R.string.oa_shifts_time),
                DateHelper.formatTimestamp(info.getShiftsTime(), "HH:mm")));

        // A sign time of 0 means no punch was recorded, so the punch line is taken out of the
        // layout.
        if (info.getSignTime() == 0) {
            holder.punchTimeText.setVisibility(View.GONE);
        } else {
            holder.punchTimeText.setVisibility(View.VISIBLE);
            holder.punchTimeText.setText(String.format(context.getString(R.string.oa_punch_time),
                    DateHelper.formatTimestamp(info.getSignTime(), "HH:mm")));
        }

        // The link shows only when canCorrect is true and the current time is strictly before the
        // settlement day. With a settlement day of 1000 ms, a clock of 999 shows the link and 1000
        // hides it. Every branch sets visibility, because holders are recycled.
        if (canCorrect) {
            //已到结算日，不显示补卡
            if (SystemConfig.getInstance().getCalendar().getTimeInMillis() >= info.getAttendanceSettlementDay()) {
                holder.dealText.setVisibility(View.GONE);
            }
            //未到结算日，显示补卡
            else {
                holder.dealText.setVisibility(View.VISIBLE);
            }
        } else {
            holder.dealText.setVisibility(View.GONE);
        }

        // Set on every bind, even when the link is hidden; a GONE view receives no taps.
        holder.dealText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSubmitMenu();
            }
        });

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // Uses the position captured at bind time. It stays correct because each list
                    // change goes through notifyDataSetChanged, which rebinds every row.
                    clickListener.onItemClick(position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    public void setOnItemClickListener(AbsenteeismClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 点击待处理，弹出的菜单
     */
    private void showSubmitMenu() {
        dialog = new BottomMenuDialog.Builder(context);


        dialog.setTitle(context.getString(R.string.oa_please_submit));

        // Both menu entries show the oa_developing toast and then close the menu.
        dialog.addMenuItem(context.getString(R.string.oa_supplementary_card_application), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.makeText(context,context.getString(R.string.oa_developing),Toast.LENGTH_SHORT).show();
                dialog.setCancelable(true);
                dialog.dismiss();
            }
        });

        dialog.addMenuItem(context.getString(R.string.oa_leave_request), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.makeText(context,context.getString(R.string.oa_developing),Toast.LENGTH_SHORT).show();
                dialog.setCancelable(true);
                dialog.dismiss();
            }
        });

        dialog.create().show();
    }


    /**
     * bindHolder reads and sets these fields directly.
     */
    class AbsenteeismHolder extends RecyclerView.ViewHolder {

        RelativeLayout rootLayout;
        TextView dateText;
        TextView punchTimeText;
        TextView shiftText;
        TextView dealText;
        View bottomLine;

        private AbsenteeismHolder(View view) {
            super(view);

            rootLayout = view.findViewById(R.id.rl_oa_punch_absenteeism);
            dateText = view.findViewById(R.id.tv_date_time);
            punchTimeText = view.findViewById(R.id.tv_punch_time);
            shiftText = view.findViewById(R.id.tv_shifts_time);
            dealText = view.findViewById(R.id.tv_deal);
            bottomLine = view.findViewById(R.id.view_bottom_line);

        }
    }

    public interface AbsenteeismClickListener {
        void onItemClick(int position);
    }
}
