/*
 * Renders a calendar-style list for picking a query date, where each DateEntity's getItemType
 * chooses both the row layout in onCreateViewHolder and the binding branch in onBindViewHolder.
 * Types 1 to 5 map to a month title, an ordinary day, a text or blank day cell, and a day cell
 * that may be today. Ordinary days and today cells report taps through one OnDayClickListener,
 * always as a DayEntity. Register the listener before rows bind, because each binding reads it at
 * that moment.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.entity.date.DaNoMessageEntity;
import com.fenvilin.letalk.ui.entity.date.DateEntity;
import com.fenvilin.letalk.ui.entity.date.DayEntity;
import com.fenvilin.letalk.ui.entity.date.DayTodayEntity;
import com.fenvilin.letalk.ui.entity.date.YearAndMonthEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间查询日历列表
 */
public class DateQueryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * After setEntities this is the caller's list itself. Each entry must be the subclass its item
     * type implies, or the casts in onBindViewHolder fail.
     */
    private List<DateEntity> entities;
    private LayoutInflater inflater;
    /**
     * Read only while a row binds. If it is null, day rows get no click handler.
     */
    private OnDayClickListener dayClickListener;


    public DateQueryAdapter(Context context) {
        entities = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type outside 1 to 5 leaves this null, and onBindViewHolder then returns without
        // binding.
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case 1: // 月份标题
                view = inflater.inflate(R.layout.item_date_query_title,parent,false);
                viewHolder = new MonthTitleViewHolder(view);
                break;
            case 2: // 天
                view = inflater.inflate(R.layout.item_date_query_title_new,parent,false);
                viewHolder = new DayViewHolder(view);
                break;

            // Types 3 and 4 share one layout and holder, and binding tells them apart by reading
            // the entity's item type again.
            case 3:
            case 4:
                view = inflater.inflate(R.layout.item_date_query_title_no_date,parent,false);
                viewHolder = new DateCellViewHolder(view);
                break;

            case 5: // 今天
                view = inflater.inflate(R.layout.item_date_query_title_today,parent,false);
                viewHolder = new DateCellViewHolder(view);
                break;

            default:
                break;
        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder == null) return;

        switch (getItemViewType(position)){

            case 1:
                MonthTitleViewHolder monthTitleViewHolder = (MonthTitleViewHolder) holder;
                YearAndMonthEntity monthEntity = (YearAndMonthEntity) entities.get(position);

                monthTitleViewHolder.titleText.setText(monthEntity.yearMonth);
                monthTitleViewHolder.titleText.setTag(monthEntity);
                break;

            case 2:
                DayViewHolder dayViewHolder = (DayViewHolder) holder;
                DayEntity dayEntity = (DayEntity) entities.get(position);

                // Takes the last two characters of the date and parses them through Integer to
                // drop a leading zero. A date ending in "05" shows "5", and one ending in "12"
                // shows "12".
                dayViewHolder.dayText.setText(new Integer(dayEntity.date.substring(dayEntity.date.length() - 2, dayEntity.date.length())) + "");
                // The entity is stored in the view's tag so the click handler can find which day
                // was tapped.
                dayViewHolder.dayText.setTag(dayEntity);

                if (dayClickListener != null){
                    dayViewHolder.dayText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DayEntity day = (DayEntity) v.getTag();

                            dayClickListener.onClick(day);
                        }
                    });
                }

                break;

            case 3:
            case 4:
                DateCellViewHolder dayCellViewHolder = (DateCellViewHolder) holder;
                int itemType = entities.get(position).getItemType();

                // Type 4 is an empty filler cell. Only type 3 has text, cut to its last two digits
                // in the same way as ordinary days.
                if (itemType == 4){
                    dayCellViewHolder.dateText.setText("");
                } else {
                    DaNoMessageEntity noMessageEntity = (DaNoMessageEntity) entities.get(position);
                    dayCellViewHolder.dateText.setText(new Integer(noMessageEntity.text.substring(noMessageEntity.text.length() - 2, noMessageEntity.text.length())) + "");
                }
                break;

            case 5:
                DateCellViewHolder cellViewHolder = (DateCellViewHolder) holder;
                DayTodayEntity todayEntity = (DayTodayEntity) entities.get(position);

                cellViewHolder.dateText.setText(new Integer(todayEntity.date.substring(todayEntity.date.length() - 2, todayEntity.date.length())) + "");

                // Only a cell flagged as today can be tapped.
                if (todayEntity.today){
                    cellViewHolder.dateText.setTag(todayEntity);
                    if (dayClickListener != null){
                        cellViewHolder.dateText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DayTodayEntity day = (DayTodayEntity) v.getTag();
                                // Wraps the date in a new DayEntity so the listener receives the
                                // same type as for ordinary day taps.
                                DayEntity dayEntity = new DayEntity(day.date);
                                dayClickListener.onClick(dayEntity);
                            }
                        });
                    }

                } else {
                    // Holders are reused across positions, so a cell that once showed today must
                    // lose its tag and handler here.
                    cellViewHolder.dateText.setTag(null);
                    cellViewHolder.dateText.setOnClickListener(null);
                }

                break;
            default:

                break;


        }


    }

    @Override
    public int getItemCount() {
        return entities == null ? 0:entities.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns -1 when the list is null, which matches no case in the switch statements.
        return entities == null ? -1:entities.get(position).getItemType();
    }


    /**
     * Keeps the passed list by reference and redraws every row. Later edits to that list show only
     * after another notify.
     */
    public void setEntities(List<DateEntity> entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }

    public void setOnDayClickListener(OnDayClickListener listener){
        this.dayClickListener = listener;
    }

    /**
     * 不规范显示日
     */
    private static class DateCellViewHolder extends RecyclerView.ViewHolder{

        private TextView dateText;

        public DateCellViewHolder(View itemView) {
            super(itemView);

            dateText = itemView.findViewById(R.id.tv_title);
        }
    }


    /**
     * 显示标题：几月
     */
    private class MonthTitleViewHolder extends RecyclerView.ViewHolder{

        private TextView titleText;

        public MonthTitleViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * 显示天
     */
    private static class DayViewHolder extends RecyclerView.ViewHolder{

        private TextView dayText;

        public DayViewHolder(View itemView) {
            super(itemView);

            dayText = itemView.findViewById(R.id.tv_title);

        }
    }





    public interface OnDayClickListener {

        void onClick(DayEntity entity);
    }

}
