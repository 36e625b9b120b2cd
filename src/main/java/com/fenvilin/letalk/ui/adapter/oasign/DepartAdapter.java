/*
 * Shows departments followed by users in one RecyclerView. setData rebuilds a flat items list: all
 * departments, then a DEFAULT_LINE string marker if there is at least one department, then all
 * users. getItemViewType maps the marker to -1 and every other item to 1, and createDepartHolder
 * inflates either a divider or a regular row to match. bindView fills regular rows by checking
 * each item's class. Clicks report adapter positions through OnDepartClickListener, and
 * getDepartInfo and getItem let the caller map those positions back to items.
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.oa.DepartInfo;
import com.fenvilin.letalk.http.entity.oa.OAUnSignInfo;
import com.fenvilin.letalk.http.rsp.attendance.OAUnSignListResponse;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.utils.UserNameUtils;

import java.util.ArrayList;
import java.util.List;

public class DepartAdapter extends RecyclerView.Adapter
{
    private Context                  context;
    /**
     * Adapter positions index this flat list. depts and users hold the two parts separately so
     * bindView can find the last department row.
     */
    private List<Object>             items            = new ArrayList<>();
    private List<DepartInfo>         depts = new ArrayList<>();//部门
    private List<OAUnSignInfo>       users = new ArrayList<>();//用户
    private static final String      DEFAULT_LINE = "DEFAULT_LINE";
    private                 OnDepartClickListener listener;

    public DepartAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null response leaves the current data untouched; otherwise all three lists are rebuilt.
     * For example, 3 departments and 2 users give 6 items: departments at 0 to 2, the marker at 3
     * and users at 4 and 5.
     */
    public void setData(OAUnSignListResponse response) {
        if (response != null){
            items.clear();
            depts.clear();
            users.clear();
            if (response.getDptList() != null && response.getDptList().size() > 0){
                depts.addAll(response.getDptList());
            }
            if (response.getUserList() != null && response.getUserList().size() > 0){
                users.addAll(response.getUserList());
            }
            items.addAll(0,depts);
            if (depts.size() > 0){
                items.add(DEFAULT_LINE);
            }
            items.addAll(users);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object o = items.get(position);
        // Type -1 marks the divider row between departments and users, and 1 marks every other
        // row.
        if (o instanceof String && o.equals(DEFAULT_LINE)){
            return -1;
        }else {
            return 1;
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createDepartHolder(parent,viewType);
    }

    @NonNull
    public DepartViewHolder createDepartHolder(@NonNull ViewGroup parent, int viewType) {
        // Divider rows use the two-argument constructor, which leaves all holder fields null.
        // bindView skips String items, so those fields are never read for a divider.
        if (viewType == -1){
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_view_between, parent, false);
            return new DepartViewHolder(convertView,-1);
        }else {
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_oa_dpt_layout, parent, false);
            return new DepartViewHolder(convertView);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
         bindView((DepartViewHolder) holder,position);
    }

    public void bindView(@NonNull DepartViewHolder holder, final int position) {
        Object o =  items.get(position);
        // The divider marker row is left exactly as inflated.
        if (o != null && !(o instanceof String)){
            //非默认分割线
            holder.avatarView.setVisibility(View.GONE);
            if (o instanceof DepartInfo){
                holder.nextLayout.setVisibility(View.VISIBLE);

                int count = ((DepartInfo) o).getCount();
                String showName = StringUtils.concat(((DepartInfo) o).getName(), "(",String.valueOf(count),")");
                holder.nameView.setText(showName);
                holder.layout.setClickable(true);

                holder.nextText.setTextColor(ContextCompat.getColor(context,R.color.color_39b881));
                holder.arrowIcon.setImageResource(R.drawable.ic_dpt_next_tag_normal);

                // The line under the last department is hidden because the divider row follows it;
                // with 3 departments that is position 2.
                if (position == depts.size() - 1){
                    holder.line.setVisibility(View.GONE);
                }else {
                    holder.line.setVisibility(View.VISIBLE);
                }
            }else if (o instanceof OAUnSignInfo){
                holder.nextLayout.setVisibility(View.GONE);
                holder.layout.setClickable(true);
                holder.avatarView.setVisibility(View.VISIBLE);

                holder.avatarView.setImageResource(UserNameUtils.getSexAvatarRes(null));
                holder.nameView.setText(((OAUnSignInfo) o).getName());
                // The last user row, at items.size() - 1, also hides its line; in the 6-item
                // example that is position 5.
                if (position == items.size() - 1){
                    holder.line.setVisibility(View.GONE);
                }else {
                    holder.line.setVisibility(View.VISIBLE);
                }
            }

            // Both listeners capture the position from bind time. The next button calls
            // onNextClick only when the item at that position is a department.
            holder.nextLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    Object object = items.get(position);
                    if (object instanceof DepartInfo){
                        if (listener != null){
                            listener.onNextClick(position);
                        }

                    }
                }
            });

            // A tap on the whole row reports onItemClick for departments and users alike.
            holder.layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.onItemClick(position);
                    }
                }
            });
        }
    }

    /**
     * Returns null for a position past the end and for the marker or a user row.
     */
    public DepartInfo getDepartInfo(int position){
        if (position >= items.size()){
            return null;
        }else {
            Object o = items.get(position);
            if (o instanceof DepartInfo){
                return (DepartInfo) o;
            }else {
                return null;
            }
        }
    }

    /**
     * A position past the end gives null instead of an exception.
     */
    public Object getItem(int position){
        if (position >= items.size()){
            return null;
        }else {
            return items.get(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnDepartClickListener(OnDepartClickListener listener) {
        this.listener = listener;
    }

    public interface OnDepartClickListener{

        void onNextClick(int position);

        void onItemClick(int position);
    }


    class DepartViewHolder extends RecyclerView.ViewHolder
    {

        private TextView nameView;
        private TextView nextText;
        private ImageView arrowIcon;
        private SimpleDraweeView avatarView;
        private LinearLayout layout;
        private LinearLayout nextLayout;
        private View line;
        private DepartViewHolder(View itemView)
        {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_dpt_name);
            arrowIcon = itemView.findViewById(R.id.next_iv_tag);
            nextText = itemView.findViewById(R.id.tv_next);
            avatarView = itemView.findViewById(R.id.oa_user_head_img);
            layout = itemView.findViewById(R.id.dp_layout);
            nextLayout = itemView.findViewById(R.id.next_layout);
            line = itemView.findViewById(R.id.line);
        }

        // holder for the divider row between departments and users
        public DepartViewHolder(View itemView, int viewType)
        {
            super(itemView);
            itemView.findViewById(R.id.view_between);
        }
    }


}
