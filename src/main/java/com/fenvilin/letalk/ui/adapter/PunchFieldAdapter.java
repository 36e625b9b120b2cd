/*
 * Lists field sign-in records in a RecyclerView, one row per SignOutRecord, showing its date,
 * sign-in and sign-out times, address, status icon and a pending-action link. bindHolder fills a
 * FieldHolder from the record, and a time of 0 shows a placeholder string. The action link appears
 * only if canCorrect is set, no sign-out was recorded, and the current SystemConfig time is before
 * the settlement day. Tapping the link opens a bottom menu, tapping the row reports its position
 * to a FieldClickListener, and setItems copies into the adapter's own list and redraws every row.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.entity.oa.SignOutRecord;
import com.fenvilin.letalk.ui.widget.dialog.BottomMenuDialog;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.libs.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PunchFieldAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<SignOutRecord> items;
    private FieldClickListener clickListener;
    private boolean canCorrect;  //当前月份是否可以补卡
    /**
     * The latest menu builder, kept so its item handlers can dismiss it.
     */
    private BottomMenuDialog.Builder dialog;

    public PunchFieldAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Null or empty input only clears the list; otherwise the contents are replaced with a copy.
     */
    public void setItems(List<SignOutRecord> items) {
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
     * Takes effect at the next bind, so call it before setItems.
     */
    public void setCanCorrect(boolean canCorrect) {
        this.canCorrect = canCorrect;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        bindHolder((FieldHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public FieldHolder createHolder(@NonNull ViewGroup parent, int viewType) {

        return new FieldHolder(LayoutInflater.from(context).inflate(R.layout.item_oa_punch_field, parent, false));
    }


    public void bindHolder(@NonNull FieldHolder holder, final int position) {
        final SignOutRecord info = items.get(position);
        if (info == null) {
            return;
        }
        // The last row hides its divider with INVISIBLE, which keeps the row's height.
        if (position == items.size() - 1) {
            holder.bottomLine.setVisibility(View.INVISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        holder.dateText.setText(DateHelper.formatTimestamp(info.getAttendanceDate(), "yyyy-MM-dd"));

        // A time of 0 means none was recorded, so oa_sign_no_field_back is shown inside the
        // sign-in template. The same rule applies to sign-out below.
        if (info.getSignTime() == 0) {
            holder.signInText.setText(String.format(context.getString(R.string.oa_sign_in_time_info), context.getString(R.string.oa_sign_no_field_back)));
        } else {
            holder.signInText.setText(String.format(context.getString(R.string.oa_sign_in_time_info), DateHelper.formatTimestamp(info.getSignTime(), "HH:mm")));
        }

        if (info.getSignoutTime() == 0) {
            holder.signOutText.setText(String.format(context.getString(R.string.oa_sign_out_time_info), context.getString(R.string.oa_sign_no_field_back)));
        } else {
            holder.signOutText.setText(String.format(context.getString(R.string.oa_sign_out_time_info), DateHelper.formatTimestamp(info.getSignoutTime(), "HH:mm")));
        }

        // Visibility is decided by getAddress, but the text shown comes from getFullAddress.
        if (TextUtils.isEmpty(info.getAddress())) {
            holder.addressText.setVisibility(View.GONE);
        } else {
            holder.addressText.setVisibility(View.VISIBLE);
            holder.addressText.setText(info.getFullAddress());
        }


        // Three conditions decide whether the link shows: canCorrect must be true, the sign-out
        // time must be 0, and the current time must be before the settlement day. A record with a
        // sign-out time hides the link whatever the dates are.
        if (canCorrect) {
            //有签退打卡状态，不显示补卡
            if (info.getSignoutTime() != 0) {
                holder.dealText.setVisibility(View.GONE);
            } else {  //没有签退打卡状态
                //已到结算日，不显示补卡
                if (SystemConfig.getInstance().getCalendar().getTimeInMillis() >= info.getAttendanceSettlementDay()) {
                    holder.dealText.setVisibility(View.GONE);
                }
                //未到结算日，显示补卡
                else {
                    holder.dealText.setVisibility(View.VISIBLE);
                }
            }
        } else {
            holder.dealText.setVisibility(View.GONE);
        }

        // Removes the icons from the previous bind first. The status layout is reused with the
        // holder, so without this step icons would pile up.
        holder.statusLayout.removeAllViews();
        // States 0, 1 and 2 each add one icon; any other state leaves the layout empty.
        if (info.getState() == 0) {
            addStatusIcon(holder.statusLayout, R.drawable.icon_oa_to_be_confirmed);
        } else if (info.getState() == 1) {
            addStatusIcon(holder.statusLayout, R.drawable.icon_oa_effective);
        } else if (info.getState() == 2) {
            addStatusIcon(holder.statusLayout, R.drawable.icon_oa_invalid);
        }


        // Set on every bind; while the link is GONE it receives no taps.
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
                    // Reports the position captured when the row was bound.
                    clickListener.onItemClick(position);
                }
            }
        });
    }

    /**
     * Creates a wrap-content ImageView with the drawable as its background and a 15-pixel left
     * margin, then appends it to the layout.
     */
    private void addStatusIcon(LinearLayout layout, int resId) {
        ImageView image = new ImageView(context);
        image.setBackgroundResource(resId);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(15, 0, 0, 0);
        image.setLayoutParams(lp);

        layout.addView(image);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    public void setOnItemClickListener(FieldClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 点击待处理，弹出的菜单
     */
    private void showSubmitMenu() {
        // Each tap stores a new builder in the field, so the handlers below dismiss the menu that
        // was just opened.
        dialog = new BottomMenuDialog.Builder(context);


        dialog.setTitle(context.getString(R.string.oa_please_submit));

        dialog.addMenuItem(context.getString(R.string.oa_supplementary_card_application), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry shows the oa_developing toast and then closes the menu.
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
     * Inner class holding the row's child views, looked up once per inflation.
     */
    class FieldHolder extends RecyclerView.ViewHolder {

        RelativeLayout rootLayout;
        LinearLayout statusLayout;
        TextView dateText;
        TextView signInText;
        TextView signOutText;
        TextView addressText;
        TextView dealText;
        View bottomLine;

        private FieldHolder(View view) {
            super(view);

            rootLayout = view.findViewById(R.id.ll_oa_punch_field);
            statusLayout = view.findViewById(R.id.ll_sign_type);
            dateText = view.findViewById(R.id.tv_date_time);
            signInText = view.findViewById(R.id.tv_sign_in_time);
            signOutText = view.findViewById(R.id.tv_sign_out_time);
            addressText = view.findViewById(R.id.tv_punch_address);
            dealText = view.findViewById(R.id.tv_deal);
            bottomLine = view.findViewById(R.id.view_bottom_line);
        }
    }

    public interface FieldClickListener {
        void onItemClick(int position);
    }
}
