/*
 * Shows the chain of selected departments as clickable entries. setDepartments replaces the
 * contents, bindDepart styles each entry by its place in the list, and a tap reports the entry's
 * position through RemoveListener. The last entry is grey with no arrow, while earlier entries get
 * an arrow and a color state list. A single entry has no arrow and uses the select_2cd_39b color.
 */
package com.fenvilin.letalk.ui.activity.org.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.oa.DepartInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选择部门
 */

public class SelectedDeptAdapter extends RecyclerView.Adapter{

    private Context context;
    private boolean selectable;
    private List<DepartInfo> departments;
    private RemoveListener listener;

    public SelectedDeptAdapter(Context context){
        this.context = context;
        this.departments = new ArrayList<>();
    }

    public void setSelectable(boolean selectable){
        this.selectable = selectable;
    }

    public void setDepartments(List<DepartInfo> result){
        // A null or empty list is ignored and the current entries stay on screen, so this method
        // cannot empty the list.
        if (result == null || result.size() == 0){
            return;
        }
        if (departments != null) {
            departments.clear();
            departments.addAll(result);
        }
        notifyDataSetChanged();

    }

    /**
     * Returns the adapter's own list, so the caller's changes to it change what is shown at the
     * next notify.
     */
    public List<DepartInfo> getDepartments(){
        return departments;
    }

    public DepartInfo getDepartment(int index){
        // An index that is negative or past the end returns null.
        if (index < departments.size() && index >= 0){
            return departments.get(index);
        }
        return null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    @NonNull
    public DeptViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType){
        return new DeptViewHolder(LayoutInflater.from(context).inflate(R.layout.item_org_select_dpt_layout,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindDepart((DeptViewHolder)holder,position);
    }

    public void bindDepart(@NonNull DeptViewHolder holder, int position){
        DepartInfo selectInfo = departments.get(position);
        if (selectInfo != null){
            holder.nameText.setText(selectInfo.getName());
            // A single entry is both first and last, so it gets no arrow and the select_2cd_39b
            // color.
            if (departments.size() == 1){
                holder.nextIcon.setVisibility(View.GONE);
                holder.nameText.setTextColor(ContextCompat.getColor(context,R.color.select_2cd_39b));
            }else {
                // With three entries, positions 0 and 1 get an arrow and the color state list, and
                // position 2 is grey with no arrow.
                if (position == (departments.size() - 1)){
                    holder.nextIcon.setVisibility(View.GONE);
                    holder.nameText.setTextColor(ContextCompat.getColor(context,R.color.color_999999));
                }else {
                    holder.nextIcon.setVisibility(View.VISIBLE);
                    holder.nameText.setTextColor(ContextCompat.getColorStateList(context,R.color.select_2cd_39b));
                }
            }
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        // Every entry, the last included, reports its bound position; the listener
                        // decides what happens next.
                        listener.onRemoveClick(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Logs the count on every call, and RecyclerView calls this often.
        Log.d("Selected","getItemCount: " + departments.size());
        return departments.size();
    }

    public void setListener(RemoveListener listener){
        this.listener = listener;
    }

    class DeptViewHolder extends RecyclerView.ViewHolder{

        private final TextView nameText;
        private final ImageView nextIcon;
        private final LinearLayout layout;

        private DeptViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.select_txt_name);
            nextIcon = itemView.findViewById(R.id.iv_next);
            layout = itemView.findViewById(R.id.select_layout);
        }
    }

    public interface RemoveListener{
        void onRemoveClick(int index);
    }
}
