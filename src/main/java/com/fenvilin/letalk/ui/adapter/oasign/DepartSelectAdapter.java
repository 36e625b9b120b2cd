/*
 * Shows an ordered row of departments in a RecyclerView, with the last entry styled as the current
 * one and earlier entries as tappable steps. Callers append entries with addDepart or addDeparts
 * and cut the list back with removeDepartsAfter. Each of these calls notifyDataSetChanged, so
 * every row is rebound. A tap reports the entry's bound position to the registered
 * DepartClickListener, which can read the entry with getDepart.
 */
package com.fenvilin.letalk.ui.adapter.oasign;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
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

public class DepartSelectAdapter extends RecyclerView.Adapter {
    private List<DepartInfo> departs = new ArrayList<>();
    private Context context;
    private DepartClickListener listener;

    public DepartSelectAdapter(Context context){
        this.context = context;
    }


    /**
     * Null is ignored; any other entry is appended at the end and the whole list is rebound.
     */
    public void addDepart(DepartInfo departInfo){
        if(departInfo!=null){
            departs.add(departInfo);
            notifyDataSetChanged();
        }
    }

    public void addDeparts(List<DepartInfo> departInfoList){
        if(departInfoList==null||departInfoList.size()==0) return;
        departs.addAll(departInfoList);
        notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself, so changes made through it are not followed by
     * notifyDataSetChanged.
     */
    public List<DepartInfo> getDeparts(){
        return departs;
    }

    public void removeDepartsAfter(int position){
        // Keeps entries 0 through position and drops the rest: with four entries and position 1,
        // entries 2 and 3 go and two remain. A position at or past the end changes nothing, and a
        // negative one removes every entry.
        if(position>=departs.size()) return;
        List<DepartInfo> temp = new ArrayList<>();
        for(int index=0;index<departs.size();index++){
            if(index>position){
                temp.add(departs.get(index));
            }
        }
        departs.removeAll(temp);
        notifyDataSetChanged();
    }


    public DepartInfo getDepart(int position){
        // Out-of-range positions on either side yield null instead of throwing.
        return position>=departs.size()||position<0?null:departs.get(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return newHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because every holder comes from newHolder.
        bindHolder((DepartHolder)holder,position);
    }

    @Override
    public int getItemCount() {
        return departs.size();
    }

    @NonNull
    public DepartHolder newHolder(@NonNull ViewGroup parent, int viewType) {
        return new DepartHolder(LayoutInflater.from(context).inflate(R.layout.item_os_select_dpt_layout, parent, false));
    }

    public void bindHolder(@NonNull DepartHolder holder, final int position) {
        DepartInfo departInfo = departs.get(position);
        if(departInfo!=null){
            holder.nextIcon.setVisibility(View.VISIBLE);
            holder.nameText.setText(departInfo.getName());
            // The last entry hides the arrow and uses the plain color_999999 colour; earlier
            // entries use the selector colour list.
            if(position==departs.size()-1){
                holder.nextIcon.setVisibility(View.GONE);
                holder.nameText.setTextColor(ContextCompat.getColor(context,R.color.color_999999));
            }else {
                holder.nameText.setTextColor(ContextCompat.getColorStateList(context,R.color.select_2cd_39b));
            }

            // The first entry always takes the selector colours, so a list of one entry shows it
            // without the arrow but in the selector colours rather than grey.
            if(position==0){
                holder.nameText.setTextColor(ContextCompat.getColorStateList(context,R.color.select_2cd_39b));

            }

            // The captured position stays current because every list change rebinds all rows; with
            // no listener set, taps do nothing.
            holder.selectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onDepartClick(position);
                    }
                }
            });
        }
    }

    public interface DepartClickListener{
        void onDepartClick(int position);
    }

    public void setListener(DepartClickListener listener) {
        this.listener = listener;
    }

    class DepartHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;
        private final ImageView nextIcon;
        private final LinearLayout selectLayout;

        private DepartHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.select_txt_name);
            nextIcon = itemView.findViewById(R.id.iv_next);
            selectLayout = itemView.findViewById(R.id.select_layout);
        }
    }
}
