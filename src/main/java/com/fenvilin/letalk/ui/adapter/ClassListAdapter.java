package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.lesson.ClassInfo;

import java.util.List;

/**
 * 班级列表: one row per class name; a tap hands the class to the listener.
 */
public class ClassListAdapter extends RecyclerView.Adapter<ClassListAdapter.ClassHolder> {

    public interface OnClassClickListener {
        void onClassClick(ClassInfo info);
    }

    private final Context context;
    private List<ClassInfo> lessons;
    private OnClassClickListener listener;

    public ClassListAdapter(Context context, List<ClassInfo> lessons) {
        this.context = context;
        this.lessons = lessons;
    }

    public void setOnClassClickListener(OnClassClickListener listener) {
        this.listener = listener;
    }

    public void setLessons(List<ClassInfo> lessons) {
        this.lessons = lessons;
        notifyDataSetChanged();
    }

    @Override
    public ClassHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ClassHolder(LayoutInflater.from(context).inflate(R.layout.item_class_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ClassHolder holder, int position) {
        final ClassInfo info = lessons.get(position);
        holder.titleView.setText(info.className);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClassClick(info);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return lessons == null ? 0 : lessons.size();
    }

    static class ClassHolder extends RecyclerView.ViewHolder {
        final TextView titleView;

        ClassHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
