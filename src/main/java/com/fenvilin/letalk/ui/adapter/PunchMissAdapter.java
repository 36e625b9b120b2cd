/*
 * Lists sign-in records in a RecyclerView, with two row layouts chosen by the record's attendance
 * nature value. When the value is 11, a row shows only the shift time; otherwise it shows the
 * sign-in and sign-out times and, when present, the address. setItems copies the records into the
 * adapter-owned list and rebinds all rows, and onBindViewHolder then reads them by position. Which
 * of the two bottom lines is used depends on the same nature value, and the final row hides that
 * line. As in the other record adapters, showDeal and the SystemConfig time decide whether the
 * deal button appears, which opens a bottom menu dialog, and row taps go to an optional listener.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.entity.oa.SignInRecord;
import com.fenvilin.letalk.ui.widget.dialog.BottomMenuDialog.Builder;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.libs.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 打卡缺失记录页面适配器
 */

public class PunchMissAdapter extends RecyclerView.Adapter<PunchMissAdapter.PunchMissViewHolder> {
    /**
     * Used to inflate rows and to load the formatted strings for the times and the dialog.
     */
    private Context context;
    /**
     * Built empty in the constructor and only cleared or refilled afterwards, so reading it never
     * meets null.
     */
    private List<SignInRecord> items;
    private PunchMissItemClickListener itemClickListener;
    /**
     * Keeps the dialog from the latest showSubmitDialog call so the menu item callbacks can
     * dismiss it.
     */
    private Builder dialog;
    /**
     * false by default, so no row shows the deal button until setShowDeal(true) is called.
     */
    private boolean showDeal;

    public PunchMissAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * Null or an empty list just clears the rows. Any other list replaces the contents with copies
     * of its entries, so the adapter does not share the caller's list. The refresh at the end runs
     * in both cases.
     */
    public void setItems(List<SignInRecord> contacts) {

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
        // Causes no rebind, so rows already on screen keep their button state; set it before
        // setItems so the first display uses it.
        this.showDeal = showDeal;
    }

    @NonNull
    @Override
    public PunchMissViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView itself attaches the inflated row.
        return new PunchMissViewHolder(LayoutInflater.from(context).inflate(R.layout
                        .item_oa_punch_miss,
                parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PunchMissViewHolder holder, int position) {
        SignInRecord record = items.get(position);
        if (null != record) {
            holder.dateText.setText(DateHelper.formatTimestamp(record.getAttendanceDate(),
                    "yyyy-MM-dd"));
            // 11 时只显示排班时间
            if (record.getSiginAttendanceNature() == 11) {
                // Each branch sets the visibility of every view that differs between the two
                // layouts, so a recycled holder never shows views left over from the other kind of
                // record.
                holder.shiftsTimeText.setVisibility(View.VISIBLE);
                holder.signTimeLayout.setVisibility(View.GONE);
                holder.addressText.setVisibility(View.GONE);
                holder.bottomLineNormal.setVisibility(View.VISIBLE);
                holder.bottomLine.setVisibility(View.GONE);
                holder.shiftsTimeText.setText(String.format(context.getString(R.string.oa_shifts_time)
                        , DateHelper.formatTimestamp(record.getShiftsTime(), "HH:mm")));
            } else {
                holder.shiftsTimeText.setVisibility(View.GONE);
                holder.signTimeLayout.setVisibility(View.VISIBLE);
                holder.addressText.setVisibility(View.VISIBLE);
                holder.bottomLineNormal.setVisibility(View.GONE);
                holder.bottomLine.setVisibility(View.VISIBLE);
                // A sign-in time of 0 counts as no sign-in, and the oa_sign_no_field_back string
                // is shown in its place; the sign-out time below is handled the same way.
                if (record.getSignTime() == 0) {
                    holder.signInText.setText(String.format(context.getString(R.string.oa_sign_in_time_info)
                            , context.getString(R.string.oa_sign_no_field_back)));
                } else {
                    holder.signInText.setText(String.format(context.getString(R.string.oa_sign_in_time_info)
                            , DateHelper.formatTimestamp(record.getSignTime(), "HH:mm")));
                }
                if (record.getSignoutTime() == 0) {
                    holder.signOutText.setText(String.format(context.getString(R.string.oa_sign_out_time_info)
                            , context.getString(R.string.oa_sign_no_field_back)));
                } else {
                    holder.signOutText.setText(String.format(context.getString(R.string.oa_sign_out_time_info)
                            , DateHelper.formatTimestamp(record.getSignoutTime(), "HH:mm")));
                }
                // This runs after the address was made visible above, and hides it again when the
                // address is null or empty.
                if (TextUtils.isEmpty(record.getFullAddress())) {
                    holder.addressText.setVisibility(View.GONE);
                } else {
                    holder.addressText.setVisibility(View.VISIBLE);
                    holder.addressText.setText(record.getFullAddress());
                }
            }
            // This runs after the branch above has reset both lines, so it only hides the line
            // that branch made visible: bottomLineNormal for a nature value of 11, bottomLine for
            // any other value.
            if (position == items.size() - 1) {
                if (record.getSiginAttendanceNature() == 11) {
                    holder.bottomLineNormal.setVisibility(View.INVISIBLE);
                } else {
                    holder.bottomLine.setVisibility(View.INVISIBLE);
                }
            }

            if (showDeal) {
                // The button is visible only while the current time is below the settlement value,
                // and both are in milliseconds. For example, with a settlement value of 2000, a
                // time of 1999 shows it, and 2000 or more hides it.
                if (SystemConfig.getInstance().getCalendar().getTimeInMillis() >= record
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
            // Reports the position captured when this row was bound, not the position the row has
            // when it is tapped.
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

    public void setOnItemClickListener(PunchMissItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface PunchMissItemClickListener {
        void onItemClick(int position);
    }

    /**
     * 显示申请对话框
     */
    private void showSubmitDialog() {
        // Creates a new dialog for each tap. Each of its two menu items shows the oa_developing
        // toast, sets the dialog cancelable and then dismisses it.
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

    class PunchMissViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        LinearLayout signTypeLayout;
        TextView dateText;
        TextView addressText;
        TextView dealButton;

        TextView signInText;
        TextView signOutText;

        TextView shiftsTimeText;//排班时间

        LinearLayout signTimeLayout;

        View bottomLine;
        View bottomLineNormal;

        /**
         * Finds all child views once, so each bind only sets text and visibility on views that are
         * already looked up.
         */
        private PunchMissViewHolder(View view) {
            super(view);

            container = view.findViewById(R.id.ll_oa_punch_miss);
            signTypeLayout = view.findViewById(R.id.ll_sign_type);
            dateText = (TextView) view.findViewById(R.id.tv_date_time);
            signTimeLayout = view.findViewById(R.id.ll_sign_time);
            signInText = view.findViewById(R.id.tv_sign_in_time);
            signOutText = view.findViewById(R.id.tv_sign_out_time);
            addressText = (TextView) view.findViewById(R.id.tv_punch_address);
            dealButton = (TextView) view.findViewById(R.id.tv_deal);
            shiftsTimeText = (TextView) view.findViewById(R.id.tv_shifts_time);

            bottomLine = view.findViewById(R.id.view_bottom_line);
            bottomLineNormal = view.findViewById(R.id.view_bottom_line_normal);

        }
    }
}
