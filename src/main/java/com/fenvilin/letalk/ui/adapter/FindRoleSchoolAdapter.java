/*
 * Lists role-school choices in a BaseAdapter and highlights the entry that matches the selected
 * school by role id and user id. setSchools swaps in a new list and redraws. setSelectedSchool
 * only stores the choice, so the highlight changes once rows are redrawn, and
 * indexOfSelectedSchool finds its position.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.find.FindRoleSchool;

import java.util.ArrayList;
import java.util.List;

public class FindRoleSchoolAdapter extends BaseAdapter {

    /**
     * Replaced wholesale by setSchools, which may set it to null; getCount then reports zero.
     */
    private List<FindRoleSchool> schools = new ArrayList<>();
    private FindRoleSchool selectedSchool;
    private Context context;


    public FindRoleSchoolAdapter(Context context) {
        this.context = context;

    }

    public void setSchools(List<FindRoleSchool> schools) {
        this.schools = schools;
        notifyDataSetChanged();
    }

    public void setSelectedSchool(FindRoleSchool selectedSchool) {
        this.selectedSchool = selectedSchool;
    }

    @Override
    public int getCount() {
        return schools != null ? schools.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // A null list or an index past the end returns null instead of throwing.
        return (schools != null && i < schools.size()) ? schools.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_find_change_role, viewGroup, false);
            holder.nameView = (TextView) view.findViewById(R.id.choose_item_text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        FindRoleSchool school = schools.get(i);
        // The style is reset on every call before matching, because reused convertView rows may
        // still show an earlier highlight.
        applyItemStyle(holder, school);
        holder.nameView.setText(school.getRoleName());
        return view;
    }

    private void applyItemStyle(ViewHolder holder, FindRoleSchool school) {
        holder.nameView.setSelected(false);
        holder.nameView.setTextColor(context.getResources().getColor(R.color.color_666666));

        if (selectedSchool != null) {
            // A row matches when the role ids are equal and the user ids are equal ignoring case.
            if ((selectedSchool.getRoleId() == school.getRoleId()) && selectedSchool.getUserId().equalsIgnoreCase(school.getUserId())) {
                holder.nameView.setSelected(true);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.color_39b881));
            }
        }
    }

    /**
     * 返回选中项的位置，没有选中时返回 -1
     */
    public int indexOfSelectedSchool() {
        // Scans in order and returns the first match, comparing user ids with equals. For example,
        // a selection matching the third entry returns 2.
        if (this.selectedSchool == null) {
            return -1;
        }
        if (schools != null && schools.size() > 0) {
            for (int i = 0; i < schools.size(); i++) {
                if (schools.get(i).getRoleId() == this.selectedSchool.getRoleId() &&
                        schools.get(i).getUserId().equals(this.selectedSchool.getUserId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static class ViewHolder {
        private TextView nameView;
    }
}
