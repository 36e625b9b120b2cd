/*
 * Feeds a ListView of filter choices for the wrong-question collection, where each row is a
 * ChildInfo, WrongSubjectInfo or WrongTimeInfo and shows its student name, subject name or key.
 * The caller fills the list with setItems and marks a choice with select, passing a type of 0, 1
 * or 2 that picks which of three selection indexes is set. getView derives the same type from the
 * row's class, and updateItemStyle highlights the row whose position equals the matching index.
 * Rows whose text is empty show the class_address_book_all_class string instead.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.wrongtopic.WrongSubjectInfo;
import com.fenvilin.letalk.http.entity.wrongtopic.WrongTimeInfo;
import com.fenvilin.letalk.ui.entity.ChildInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 错题集选择列表
 */
public class ChooseAdapter extends BaseAdapter {
    /**
     * Rows may be any of the three entity classes; setItems replaces the whole contents and
     * redraws.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Selected positions per row type, all starting at 0, so the first row is highlighted until
     * select is called; an index only means something against the list shown when it was set.
     */
    private int selectedClass = 0;
    private int selectedSubject = 0;
    private int selectedTime = 0;
    private Context context;

    public ChooseAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<Object> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Returns the subject and time choices to the first row but keeps the class choice, and does
     * not redraw, so a later setItems or select call is what shows the change.
     */
    public void resetSelection() {
        selectedSubject = 0;
        selectedTime = 0;
    }

    /**
     * The type must match what getView derives from the row class: 0 for ChildInfo, 1 for
     * WrongSubjectInfo, 2 for WrongTimeInfo; any other type changes no index but still redraws.
     */
    public void select(int index, int type) {
        switch (type) {
            case 0:
                selectedClass = index;
                break;
            case 1:
                selectedSubject = index;
                break;
            case 2:
                selectedTime = index;
                break;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.size() == 0 ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChooseViewHolder holder;
        if (convertView == null) {
            holder = new ChooseViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wrong_choose_layout, parent, false);
            holder.textView = convertView.findViewById(R.id.choose_item_text);
            convertView.setTag(holder);
        } else {
            holder = (ChooseViewHolder) convertView.getTag();
        }
        // type stays -1 for a null row or an unknown class, and then updateItemStyle leaves the
        // view's selected state and color as its last bind set them.
        String content = "";
        int type = -1;
        Object item = items.get(position);
        if (item != null && item instanceof ChildInfo) {
            ChildInfo child = (ChildInfo) item;
            content = child.getStudentName();
            type = 0;
        } else if (item != null && item instanceof WrongSubjectInfo) {
            WrongSubjectInfo info = (WrongSubjectInfo) item;
            content = info.subjectName;
            type = 1;
        } else if (item != null && item instanceof WrongTimeInfo) {
            WrongTimeInfo info = (WrongTimeInfo) item;
            content = info.key;
            type = 2;
        }
        // Null or empty text falls back to the string resource, so a subject with an empty
        // subjectName, or a null row, reads as that label.
        if (TextUtils.isEmpty(content)) {
            content = context.getString(R.string.class_address_book_all_class);
        }
        holder.textView.setText(content);
        updateItemStyle(holder, type, position);

        return convertView;
    }

    /**
     * Only the index for the row's own type is compared: with selectedSubject 2, the subject row
     * at position 2 gets setSelected(true) and color_48bb7d, while positions 0, 1 and 3 get
     * color_666666.
     */
    private void updateItemStyle(ChooseViewHolder holder, int type, int position) {
        switch (type) {
            case 0:
                if (selectedClass == position) {
                    holder.textView.setSelected(true);
                    holder.textView.setTextColor(context.getResources().getColor(R.color.color_48bb7d));
                } else {
                    holder.textView.setSelected(false);
                    holder.textView.setTextColor(context.getResources().getColor(R.color.color_666666));
                }

                break;
            case 1:
                if (selectedSubject == position) {
                    holder.textView.setSelected(true);
                    holder.textView.setTextColor(context.getResources().getColor(R.color.color_48bb7d));
                } else {
                    holder.textView.setSelected(false);
                    holder.textView.setTextColor(context.getResources().getColor(R.color.color_666666));
                }

                break;
            case 2:
                if (selectedTime == position) {
                    holder.textView.setSelected(true);
                    holder.textView.setTextColor(context.getResources().getColor(R.color.color_48bb7d));
                } else {
                    holder.textView.setSelected(false);
                    holder.textView.setTextColor(context.getResources().getColor(R.color.color_666666));
                }
                break;
        }
    }

    private class ChooseViewHolder {
        private TextView textView;
    }
}
