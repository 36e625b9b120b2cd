/*
 * Lists the roles a user can open in OpenRolesActivity, one row per RoleChoice with its name and
 * an open-state label. Roles already selected show the opened text in grey and are not clickable;
 * other roles show the open-now text in green, and a click opens a confirmation dialog built from
 * one shared DialogBuilder. Confirming calls back into the activity in one of three ways chosen by
 * role name: applyRole for teacher-type roles, openTeacherProfile for the personal teacher role,
 * and applyRoleWithDialog with a pairing flag for the rest. setRoles swaps the list and redraws.
 */
package com.fenvilin.letalk.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.contact.RoleChoice;
import com.fenvilin.letalk.ui.activity.setting.OpenRolesActivity;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.effects.DialogAnimation;
import com.fenvilin.letalk.utils.StringUtils;

import java.util.List;

public class RoleChoiceAdapter extends BaseAdapter {
    private List<RoleChoice> roles;
    private OpenRolesActivity activity;
    private LayoutInflater inflater;
    private DialogBuilder dialog;

    public RoleChoiceAdapter(List<RoleChoice> data, OpenRolesActivity activity) {
        // One dialog builder serves every row; each click reconfigures it through the chained
        // setters before showing it.
        dialog = new DialogBuilder(activity,R.style.LeTalk_Dialog);
        this.roles = data;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return this.roles == null ? 0 : this.roles.size();
    }

    @Override
    public Object getItem(int position) {
        return roles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RoleViewHolder holder;
        // A recycled row gives back its holder from the tag; a new row inflates the layout and
        // looks up its views once.
        if (null == convertView) {
            holder = new RoleViewHolder();
            convertView = inflater.inflate(R.layout.item_open_role, null);
            holder.roleName = (TextView) convertView.findViewById(R.id.tv_role);
            holder.stateText = (TextView) convertView.findViewById(R.id.tv_open_state);
            holder.divider = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (RoleViewHolder) convertView.getTag();
        }
        // isPair depends only on the whole list, not on the row: it is true for a single role
        // named "家长" or for exactly two roles "家长" and "学习中心" in either order, and false
        // otherwise.
        final boolean isPair;
        if(roles.size()==1&&roles.get(position).roleName.equalsIgnoreCase("家长")){
            isPair=true;
        }else if(roles.size()==2){
            if(roles.get(0).roleName.equalsIgnoreCase("家长")&&roles.get(1).roleName.equalsIgnoreCase("学习中心")){
                isPair=true;
            }else if(roles.get(1).roleName.equalsIgnoreCase("家长")&&roles.get(0).roleName.equalsIgnoreCase("学习中心")){
                isPair=true;
            }else {
                isPair=false;
            }
        }else {
            isPair=false;
        }
        // Every row but the last shows a divider below it.
        if (position < roles.size() - 1)
            holder.divider.setVisibility(View.VISIBLE);
        else
            holder.divider.setVisibility(View.GONE);
        holder.roleName.setText(roles.get(position).roleName);

        // Already-opened roles only change text, colour and clickability.
        if (roles.get(position).selected) {
            holder.stateText.setText(StringUtils.getString(R.string.common_has_opened));
            holder.stateText.setClickable(false);
            holder.stateText.setTextColor(activity.getResources().getColor(R.color.color_999999));
        } else {
            holder.stateText.setText(StringUtils.getString(R.string.common_open_at_once));
            holder.stateText.setClickable(true);
            holder.stateText.setTextColor(activity.getResources().getColor(R.color.color_2cd18a));
            // The role is kept on the label so the click handler reads the role from the view that
            // was clicked, which stays correct when rows are recycled.
            holder.stateText.setTag(roles.get(position));
            //老师类角色的开通申请需等待教务审核
            if(StringUtils.getString(R.string.contact_teacher).equals(roles.get(position).roleName)|| "教务".equals(roles.get(position).roleName)||"班主任".equals(roles.get(position).roleName)||"校长".equals(roles.get(position).roleName))
            holder.stateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Roles matched by the teacher-type names get a message saying approval is
                    // required, and confirming asks the activity to apply the role with value 1.
                    final RoleChoice tag=(RoleChoice)v.getTag();
                    dialog.withTitle((CharSequence) null).withTitleColor(R.color.color_ff333333).withDividerColor("#00000000")
                            .withMessage("确定要申请开通" + tag.roleName + "角色吗？开通申请需等待教务审核")
                            .withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF").isCancelableOnTouchOutside(true)
                            .withDuration(100)
                            .withEffect(DialogAnimation.Fadein)
                            .withButton1Text((CharSequence) activity.getString(R.string.tt_cancel))
                            .withButton2Text((CharSequence) activity.getString(R.string.tt_ok))
                            .setButton1Click(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                   // Cancel only closes the dialog.
                                   dialog.dismiss();
                                }
                            }).setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           dialog.dismiss();
                            // The dialog is closed before the activity is asked to apply the role.
                            activity.applyRole(tag.roleId,1);
                        }
                    }).show();
                }
            });
            else if(StringUtils.getString(R.string.teacher_personal).equals(roles.get(position).roleName))
            holder.stateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For the personal teacher role, confirming opens the teacher profile instead
                    // of applying the role here.
                    final RoleChoice tag=(RoleChoice)v.getTag();
                    dialog.withTitle((CharSequence) null).withTitleColor(R.color.color_ff333333).withDividerColor("#00000000")
                            .withMessage("确定要申请开通" + tag.roleName + "角色吗？")
                            .withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF").isCancelableOnTouchOutside(true)
                            .withDuration(100)
                            .withEffect(DialogAnimation.Fadein)
                            .withButton1Text((CharSequence) activity.getString(R.string.tt_cancel))
                            .withButton2Text((CharSequence) activity.getString(R.string.tt_ok))
                            .setButton1Click(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            }).setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            activity.openTeacherProfile();
                        }
                    }).show();
                }
            });
            else{
                holder.stateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For any other role, confirming calls applyRoleWithDialog with the isPair
                        // value fixed when this row was bound.
                        final RoleChoice tag=(RoleChoice)v.getTag();
                        dialog.withTitle((CharSequence) null).withTitleColor(R.color.color_ff333333).withDividerColor("#11000000")
                                .withMessage("确定要申请开通" + tag.roleName + "角色吗？")
                                .withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF").isCancelableOnTouchOutside(true)
                                .withDuration(100)
                                .withEffect(DialogAnimation.Fadein)
                                .withButton1Text((CharSequence) activity.getString(R.string.tt_cancel))
                                .withButton2Text((CharSequence) activity.getString(R.string.tt_ok))
                                .setButton1Click(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                }).setButton2Click(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // isPair is the final local computed above for this bind.
                                activity.applyRoleWithDialog(tag.roleId,1,isPair);
                            }
                        }).show();
                    }
                });
            }

        }

        return convertView;
    }

    /**
     * Row views, kept as the row view's tag.
     */
    private class RoleViewHolder {
        private TextView roleName;
        private TextView stateText;
        private View divider;
    }

    public void setRoles(List<RoleChoice> roles){
        // Keeps the given list itself, not a copy, so later changes by the caller show up on the
        // next redraw.
        this.roles=roles;
        this.notifyDataSetChanged();
    }
}
