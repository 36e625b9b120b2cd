/*
 * Lists monthly sign-in totals per person. Each row shows a name cut to ten characters, the
 * department name, and the sign count formatted through oa_dpt_month_count. setRecords copies a
 * new list into the adapter's own list and refreshes. Taps on a row go to an optional listener
 * with the row's position.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.oa.MonthDptSignInfo;

import java.util.LinkedList;
import java.util.List;

public class MonthStatisticsAdapter extends BaseAdapter {

    private Context   context;

    /**
     * 记录
     */
    private List<MonthDptSignInfo> records;

    private OnItemClickListener listener;

    public MonthStatisticsAdapter(Context context) {
        this.context = context;
        // Created empty here and only refilled in place afterwards, so the records list is never
        // null.
        this.records = new LinkedList<>();
    }

    public void setRecords(List<MonthDptSignInfo> records) {
        if (this.records != null) {
            this.records.clear();
            // The records are copied, so later changes to the caller's list do not reach the
            // adapter. A null argument throws a NullPointerException from addAll.
            this.records.addAll(records);
        }
        notifyDataSetChanged();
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
        final MonthDptSignInfo monthRecord = (MonthDptSignInfo) getItem(position);
        if (monthRecord == null) {
            return null;
        }
        MonthViewHolder monthViewHolder;
        if (convertView == null) {
            monthViewHolder = new MonthViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_punch_month_statistics, parent, false);
            monthViewHolder.container = (RelativeLayout) convertView.findViewById(R.id.rl_punch_month_statistics);
            monthViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_punch_name);
            monthViewHolder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.dv_punch_avatar);
            monthViewHolder.jobView = (TextView) convertView.findViewById(R.id.tv_punch_job);
            monthViewHolder.countView = (TextView) convertView.findViewById(R.id.tv_count);

            convertView.setTag(monthViewHolder);
        } else {
            monthViewHolder = (MonthViewHolder) convertView.getTag();
        }

        // 角色姓名
        if(!TextUtils.isEmpty(monthRecord.getUserName()) && monthRecord.getUserName().length() > 10){
            // Names longer than 10 characters show their first 10 plus "...", so a 12-character
            // name displays as 13 characters. Null, empty and shorter names are set unchanged.
            String subString = monthRecord.getUserName().substring(0, 10) + "...";
            monthViewHolder.nameView.setText(subString);
        }else{
            monthViewHolder.nameView.setText(monthRecord.getUserName());
        }

        monthViewHolder.avatarView.setVisibility(View.VISIBLE);
        monthViewHolder.jobView.setText(monthRecord.getDptName());
        // The sign count is passed as the format argument of the string resource.
        monthViewHolder.countView.setText(String.format(context.getString(R.string.oa_dpt_month_count), monthRecord.getSignCount()));

        // 条目点击
        monthViewHolder.container.setOnClickListener(new View.OnClickListener() {
            // A new listener is set on each bind, so the captured position matches the row's
            // current item even when the view is recycled. With no listener registered, taps do
            // nothing.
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
     * Filled once per inflated row and kept in its tag, so later binds skip findViewById.
     */
    public static class MonthViewHolder {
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
         * 角色头像
         */
        SimpleDraweeView avatarView;
        /**
         * 签到次数
         */
        TextView countView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
