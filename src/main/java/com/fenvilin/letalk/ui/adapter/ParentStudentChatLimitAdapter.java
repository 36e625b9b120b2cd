/*
 * Lists classes in a ListView; tapping a row's class name flips that class's chat-limit status
 * between 0 and 1. The rows edit the ParentStudentChatLimitClass objects in place, redraw, and
 * then call the optional OnLimitChangedListener, so a caller reads the current statuses back
 * through getItems.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.lesson.ParentStudentChatLimitClass;

import java.util.ArrayList;
import java.util.List;

/**
 * 家长和学生的聊天限制
 */
public class ParentStudentChatLimitAdapter extends BaseAdapter {

    private List<ParentStudentChatLimitClass> items = new ArrayList<>();
    private LayoutInflater inflater;
    private OnLimitChangedListener listener;

    public ParentStudentChatLimitAdapter(Context context) {

        inflater = LayoutInflater.from(context);
    }

    /**
     * Appends to the current items rather than replacing them; calling it twice with the same list
     * shows each class twice.
     */
    public void addItems(List<ParentStudentChatLimitClass> items) {

        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int i) {

        return items != null ? items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {

        return i;
    }

    @Override
    public int getCount() {

        return items != null ? items.size() : 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final ClassViewHolder holder;
        // Row views are recycled: a new view gets a holder stored as its tag, and a reused view
        // gives its holder back.
        if (view == null) {
            view = inflater.inflate(R.layout.item_parent_student_chat_limit, viewGroup, false);
            holder = new ClassViewHolder();
            holder.nameText = view.findViewById(R.id.tv_class_name);
            view.setTag(holder);
        } else {
            holder = (ClassViewHolder) view.getTag();
        }
        final ParentStudentChatLimitClass item = items.get(i);
        holder.nameText.setText(item.getClassName());
        // A new listener is set on each bind so it acts on the item now shown at this position.
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // status 0: not limited, 1: limited
                if (item.getStatus() == 0) {
                    // Status values other than 0 and 1 are left unchanged.
                    item.setStatus(1);
                } else if (item.getStatus() == 1) {
                    item.setStatus(0);
                }
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onChanged();
                }
            }
        });
        // The selected state mirrors status 1, so the row's look follows the limit.
        if (item.getStatus() == 0) {
            holder.nameText.setSelected(false);
        } else if (item.getStatus() == 1) {
            holder.nameText.setSelected(true);
        }
        return view;
    }

    public void setListener(OnLimitChangedListener listener) {

        this.listener = listener;
    }

    /**
     * Returns the live list, so statuses changed by taps are visible to the caller.
     */
    public List<ParentStudentChatLimitClass> getItems() {

        return items;
    }

    public static interface OnLimitChangedListener {

        void onChanged();
    }

    private static class ClassViewHolder {
        TextView nameText;
    }
}
