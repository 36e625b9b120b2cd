/*
 * Binds a list of ApplyInfo records to list rows, one row per record, and reuses inflated rows
 * through a view holder kept in each row's tag. Each row shows a role line, a status text, school
 * and department lines, and an action button. Depending on the record's status, the button either
 * asks the owning ApplyInfoActivity to open branch modification or shows a confirm dialog and then
 * asks it to cancel the application. One DialogBuilder is built in the constructor and reused for
 * every cancel click. updateData replaces the backing list reference and redraws.
 */
package com.fenvilin.letalk.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.ApplyInfo;
import com.fenvilin.letalk.ui.activity.setting.ApplyInfoActivity;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.anim.DialogAnimation;

import java.util.ArrayList;

public class ApplyInfoAdapter extends BaseAdapter {
    private ArrayList<ApplyInfo> applyInfos;
    private LayoutInflater inflater;
    private ApplyInfoActivity activity;
    /**
     * One dialog instance is shared by every row, and each cancel click reconfigures it before
     * showing it.
     */
    private DialogBuilder dialog;

    public ApplyInfoAdapter(ApplyInfoActivity activity, ArrayList<ApplyInfo> applyInfos) {
        this.activity = activity;
        this.applyInfos = applyInfos;
        inflater = LayoutInflater.from(activity);
        dialog = new DialogBuilder(activity, R.style.LeTalk_Dialog);
    }

    @Override
    public int getCount() {
        return applyInfos.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position disables whole-row clicks and selection, so taps only
        // reach the action button inside a row.
        return false;
    }

    @Override
    public Object getItem(int position) {
        return applyInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ApplyInfoViewHolder holder = null;
        // New rows are inflated without a parent, and their child views are looked up once and
        // cached in the holder; recycled rows read the holder back from the tag.
        if (convertView == null) {
            holder = new ApplyInfoViewHolder();
            convertView = inflater.inflate(R.layout.item_apply_info, null);
            holder.checkText = (TextView) convertView.findViewById(R.id.tv_include_check);
            holder.actionIcon = (ImageView) convertView.findViewById(R.id.iv_tv_btn);
            holder.actionButton = (TextView) convertView.findViewById(R.id.tv_btn);
            holder.schoolName = (TextView) convertView.findViewById(R.id.tv_schoolName);
            holder.departmentName = (TextView) convertView.findViewById(R.id.tv_depName);
            holder.roleText = (TextView) convertView.findViewById(R.id.tv_role);
            convertView.setTag(holder);
        } else {
            holder = (ApplyInfoViewHolder) convertView.getTag();
        }

        // A role equal to the student string hides the role line, and any other role shows it with
        // a prefix. Visibility is set in both branches because a recycled row may carry the
        // previous row's state.
        if(activity.getString(R.string.contact_student).equals(applyInfos.get(position).roleNames)){
            holder.roleText.setVisibility(View.GONE);
        }else {
            holder.roleText.setText(StringUtils.concat(activity.getString(R.string.role_comma), applyInfos.get(position).roleNames));
            holder.roleText.setVisibility(View.VISIBLE);
        }
        // Type 1 entries show the belong-to text, and their button (修改) opens branch modification.
        // Every other type shows the waiting text, and its button cancels the application.
        if (applyInfos.get(position).status == 1) {
            holder.checkText.setText(StringUtils.getString(R.string.common_belong_to));
            holder.actionButton.setText(StringUtils.getString(R.string.modify));
            holder.checkText.setTag(applyInfos.get(position));
        } else {
            holder.checkText.setText(StringUtils.getString(R.string.friend_wait_check));
            holder.actionButton.setText(StringUtils.getString(R.string.common_cancel_apply));
        }
        // Action buttons are shown only for entries that may be modified
        if(!applyInfos.get(position).allowedToModified){
            holder.actionIcon.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.GONE);
        }else {
            holder.actionIcon.setVisibility(View.VISIBLE);
            holder.actionButton.setVisibility(View.VISIBLE);
        }
        // The click handler reads the record from this tag to decide between modifying and
        // cancelling.
        holder.actionButton.setTag(applyInfos.get(position));
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((ApplyInfo) v.getTag()).status == 1) {
                    activity.openModifyBranch();
                } else {
                    // The dialog has no title and a transparent divider. Button 1 only dismisses
                    // it, while button 2 dismisses it and then calls cancelApply, which receives
                    // no row data.
                    dialog.withTitle((CharSequence) null)
                            .withTitleColor(R.color.color_ff333333)
                            .withDividerColor("#00000000")
                            .withMessage(StringUtils.getString(R.string.common_confirm_cancel_this_application))
                            .withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF")
                            .withCancelable(true)
                            .withDuration(100)
                            .withEffect(DialogAnimation.Fadein)
                            .withButton1Text((CharSequence) activity.getString(R.string.tt_cancel))
                            .withButton2Text((CharSequence) activity.getString(R.string.tt_ok))
                            .setButton1Click(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            }).setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            activity.cancelApply();
                        }
                    }).show();
                }
            }
        });
        // A null school name, or one equal to the letalk_net string, shows the platform school
        // text and hides the department line entirely.
        if (applyInfos.get(position).schoolName == null || StringUtils.getString(R.string.letalk_net).equals(applyInfos.get(position).schoolName)) {
            holder.schoolName.setText(activity.getString(R.string.common_school_letalk_net));
            holder.departmentName.setVisibility(View.GONE);
        } else {
            holder.schoolName.setText(StringUtils.concat(activity.getString(R.string.common_school_comma), applyInfos.get(position).schoolName));
            // a recycled row may come with the line hidden
            holder.departmentName.setVisibility(View.VISIBLE);
            // For students the line uses the class prefix and stays visible even when depName is
            // empty. For other roles the line is hidden when depName is null or "".
            if(activity.getString(R.string.contact_student).equals(applyInfos.get(position).roleNames)){
                holder.departmentName.setText(StringUtils.concat(activity.getString(R.string.common_class_comma), applyInfos.get(position).depName));
            }else {
                holder.departmentName.setText(StringUtils.concat(activity.getString(R.string.common_department_comma), applyInfos.get(position).depName));
                if (TextUtils.isEmpty(applyInfos.get(position).depName)) {
                    holder.departmentName.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    /**
     * The new list replaces the old one by reference, and notifyDataSetChanged makes the list call
     * getCount and getView again.
     */
    public void updateData(ArrayList<ApplyInfo> applyInfos) {
        this.applyInfos = applyInfos;
        notifyDataSetChanged();
    }

    private class ApplyInfoViewHolder {
        private TextView schoolName, departmentName, roleText;
        private TextView checkText;
        private ImageView actionIcon;
        private TextView actionButton;
    }
}
