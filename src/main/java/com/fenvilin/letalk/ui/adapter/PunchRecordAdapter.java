/*
 * Lists one day's sign-in records per person. Each row shows a name cut to ten characters, the
 * department name, and, while the status filter is 0, one icon per entry of the record's sign type
 * list. setRecords replaces the contents of the adapter's own list and refreshes, and row taps go
 * to an optional listener with the position. The filter is read during binding, so it must be set
 * before the list is refreshed to take effect.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.oa.DayDptSignInfo;

import java.util.ArrayList;
import java.util.List;

public class PunchRecordAdapter extends BaseAdapter {

    private Context context;

    /**
     * 记录
     */
    private List<DayDptSignInfo> records;

    private OnItemClickListener listener;
    /**
     * Defaults to 0, the only value for which icons are drawn; any other value leaves the icon row
     * empty. setStatusFilter does not refresh the list.
     */
    private int statusFilter;

    public PunchRecordAdapter(Context context) {
        this.context = context;
        this.records = new ArrayList<>();
    }

    public void setRecords(List<DayDptSignInfo> records) {
        // Clearing first means a null argument empties the list instead of keeping old records.
        // New items are copied, not shared.
        this.records.clear();
        if (records != null) {
            this.records.addAll(records);
        }
        notifyDataSetChanged();
    }

    public void setStatusFilter(int status) {
        statusFilter = status;
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DayDptSignInfo punchRecord = (DayDptSignInfo) getItem(position);
        if (punchRecord == null) {
            return null;
        }
        PunchViewHolder punchViewHolder;
        if (convertView == null) {
            punchViewHolder = new PunchViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_punch, parent, false);
            punchViewHolder.container = (RelativeLayout) convertView.findViewById(R.id.rl_punch);
            punchViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_punch_name);
            punchViewHolder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.dv_punch_avatar);
            punchViewHolder.tagContainer = (LinearLayout) convertView.findViewById(R.id.ll_punch_tag);
            punchViewHolder.jobView = (TextView) convertView.findViewById(R.id.tv_punch_job);

            convertView.setTag(punchViewHolder);
        } else {
            punchViewHolder = (PunchViewHolder) convertView.getTag();
        }

        // 角色姓名
        if(!TextUtils.isEmpty(punchRecord.getUserName()) && punchRecord.getUserName().length() > 10){
            // Names longer than 10 characters are cut to their first 10 plus "...". Null, empty
            // and shorter names are set unchanged.
            String subString = punchRecord.getUserName().substring(0, 10) + "...";
            punchViewHolder.nameView.setText(subString);
        }else{
            punchViewHolder.nameView.setText(punchRecord.getUserName());
        }

        punchViewHolder.avatarView.setVisibility(View.VISIBLE);
        // 显示上下班状态
        punchViewHolder.tagContainer.removeAllViews();
        // The container was emptied just above because recycled rows keep the icons of their
        // previous record. Codes map to drawables in list order: 1 and 6 both give
        // icon_type_normal, 2 late, 3 leave_early, 4 absenteeism, 5 miss and 10 field, while any
        // other code adds nothing. For example, [1, 2, 7, 10] shows three icons: normal, late,
        // field.
        List<Integer> typeList = punchRecord.getSignTypeList();
        if (statusFilter == 0 && typeList != null && typeList.size() > 0) {
            for (int i = 0; i < typeList.size(); i++) {
                if (typeList.get(i) == 1) {
                    addStatusIcon(punchViewHolder.tagContainer, R.drawable.icon_type_normal);
                }else if(typeList.get(i) == 2){
                    addStatusIcon(punchViewHolder.tagContainer, R.drawable.icon_type_late);
                }else if(typeList.get(i) == 3){
                    addStatusIcon(punchViewHolder.tagContainer, R.drawable.icon_type_leave_early);
                }else if(typeList.get(i) == 4){
                    addStatusIcon(punchViewHolder.tagContainer, R.drawable.icon_type_absenteeism);
                }else if(typeList.get(i) == 5){
                    addStatusIcon(punchViewHolder.tagContainer, R.drawable.icon_type_miss);
                }else if(typeList.get(i) == 6){
                    addStatusIcon(punchViewHolder.tagContainer, R.drawable.icon_type_normal);
                }else if(typeList.get(i) == 10){
                    addStatusIcon(punchViewHolder.tagContainer, R.drawable.icon_type_field);
                }
            }
        }

        punchViewHolder.jobView.setText(punchRecord.getDptName());

        // 条目点击
        punchViewHolder.container.setOnClickListener(new View.OnClickListener() {
            // Set anew on each bind, so the captured position matches the current item of a
            // recycled row.
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

        return convertView;
    }

    /**
     * 往container中添加一个状态icon
     *
     * @param container 父容器
     * @param stateIconResId 状态icon的res id
     */
    private void addStatusIcon(LinearLayout container, int stateIconResId) {
        // Each call adds a new ImageView that shows the icon as its background, sized to wrap it.
        ImageView statusIcon = new ImageView(context);
        statusIcon.setBackgroundResource(stateIconResId);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The left margin of 15 is in raw pixels, not dp, so the visible gap between icons varies
        // with screen density.
        params.setMargins(15,0,0,0);
        statusIcon.setLayoutParams(params);
        container.addView(statusIcon);
    }

    /**
     * Filled once per inflated row and kept in its tag, so later binds skip findViewById.
     */
    public static class PunchViewHolder {
        /**
         * 条目
         */
        RelativeLayout container;
        /**
         * 姓名
         */
        TextView nameView;
        /**
         * 部门名称
         */
        TextView jobView;
        /**
         * 头像
         */
        SimpleDraweeView avatarView;
        /**
         * 签到状态
         */
        LinearLayout tagContainer;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
