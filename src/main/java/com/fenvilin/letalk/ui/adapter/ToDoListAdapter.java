package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavel.log.watcher.Debugger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.entity.message.MessageTodo;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.letalk.utils.FrescoUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ToDoListAdapter extends BaseAdapter {

    private Context context;

    private List<MessageTodo> todos = new ArrayList<>(); // 数据源

    /**
     * Only the value 1 is tested; any other value gets the plain display.
     */
    private int mode; // 显示模式

    public boolean duplicateFound = false;

    public ToDoListAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    /**
     * 是否包含重复数据
     *
     * @param todoId todo id
     */
    private boolean containsTodo(String todoId) {
        if (todos.size() > 0) {
            for (MessageTodo todo : todos) {
                if (todo.todoId.equals(todoId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 添加更多的Todo
     *
     * @param moreTodos 待办
     */
    public void addTodos(List<MessageTodo> moreTodos) {
        if (moreTodos == null || moreTodos.size() == 0) {
            return;
        }
        Debugger.d("ToDoListAdapter", "get message data success data:" + moreTodos.size());
        // Only the incoming batch is sorted and then appended, so the full list is newest-first
        // within each batch, not across batches.
        if (this.mode == 1) {
            Collections.sort(moreTodos, new MessageTodoComparator());
        }
        List<MessageTodo> result = new ArrayList<>();
        for (MessageTodo todo : moreTodos) {
            // Checked only against items already held. This batch's items are added after the
            // loop, so an id repeated inside one batch is kept twice.
            if (containsTodo(todo.todoId)) {
                duplicateFound = true;
            } else {
                duplicateFound = false;
                result.add(todo);
            }
        }

        todos.addAll(result);
        notifyDataSetChanged();
    }

    public void clearTodos() {
        todos.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return todos.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null when the list is empty instead of throwing.
        return todos.size() == 0 ? null : todos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ToDoViewHolder holder;
        if (view == null) {
            holder = new ToDoViewHolder();
            // Inflated without a parent, so the layout root's own layout params are not applied.
            view = LayoutInflater.from(context).inflate(R.layout.item_to_do_list, null);
            holder.title = (TextView) view.findViewById(R.id.message_title);
            holder.content = (TextView) view.findViewById(R.id.message_content);
            holder.endTime = (TextView) view.findViewById(R.id.message_end_time);
            holder.finishButton = (TextView) view.findViewById(R.id.message_to_do_finish);
            holder.tag = (SimpleDraweeView) view.findViewById(R.id.message_tag);
            holder.line = view.findViewById(R.id.view_line);
            holder.finishLayout = (RelativeLayout) view.findViewById(R.id.go_to_finish_layout);
            holder.frame = (FrameLayout) view.findViewById(R.id.frame_layout);
            view.setTag(holder);
        } else {
            holder = (ToDoViewHolder) view.getTag();
        }

        MessageTodo todo = todos.get(i);
        /** 绑定数据 **/
        holder.title.setText(todo.title);
        // The color is reset on every bind.
        holder.title.setTextColor(ContextCompat.getColor(context, R.color.color_333333));
        holder.content.setText(todo.content);

        // 根据mobileHref 设置不同的背景shader
        setItemBackground(todo.mobileHref, holder);
        // ====== 加载标签 ====
        loadTagImage(holder.tag, todo);
        // ===== 过期 时间相关数据 ====
        bindEndTime(holder.endTime, holder.line, holder.finishLayout, todo);
        // =====  去完成数据 =======
        bindFinishButton(holder, todo);

        return view;
    }


    /**
     * Kept in the row's tag, so views are looked up only when a row is inflated.
     */
    private static class ToDoViewHolder {

        public TextView title;
        public TextView content; // 内容（显示2行）
        public TextView endTime; // 过期时间
        public TextView finishButton; // 去完成按钮
        public SimpleDraweeView tag; // TAG
        public View line; // 底部虚线
        public RelativeLayout finishLayout; // 去完成的按钮
        public FrameLayout frame; // 可点击item的状态
    }

    /**
     * 按创建时间倒序的比较器
     */
    private static class MessageTodoComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareTodos((MessageTodo) o1, (MessageTodo) o2);
        }

        public int compareTodos(MessageTodo t1, MessageTodo t2) {
            // createdOn must be a decimal number string, or Long.parseLong throws
            // NumberFormatException. Example: comparing 200 with 100 returns -1, so the item
            // created at 200 comes first.
            long createdT1 = Long.parseLong(t1.createdOn);
            long createdT2 = Long.parseLong(t2.createdOn);
            if (createdT1 < createdT2) {
                return 1;
            } else if (createdT1 > createdT2) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * 绑定完成
     */
    private void bindFinishButton(ToDoViewHolder holder, MessageTodo todo) {
        // The button shows only in mode 1 and only when the item has a mobileHref.
        if (todo != null && !TextUtils.isEmpty(todo.mobileHref)) {
            if (mode == 1) {
                holder.finishButton.setVisibility(View.VISIBLE);
            } else {
                holder.finishButton.setVisibility(View.GONE);
            }
        } else {
            holder.finishButton.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定标签
     *
     * @param tag  标签显示控件
     * @param todo 数据源
     */
    private void loadTagImage(SimpleDraweeView tag, MessageTodo todo) {
        // Made visible first because a recycled row may have hidden it for an item without a tag
        // image.
        tag.setVisibility(View.VISIBLE);
        if (todo != null && !TextUtils.isEmpty(todo.typeIdImage)) {
            FrescoUtils.setImageUri(tag, todo.typeIdImage);
        } else {
            tag.setVisibility(View.GONE);
        }
    }

    private void bindEndTime(TextView endTimeView, View line, RelativeLayout finishLayout, MessageTodo todo) {
        if (todo != null) {
            // All three views are made visible first, and the branches below hide some of them.
            endTimeView.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            finishLayout.setVisibility(View.VISIBLE);
            String endTimeString = todo.closedTime;
            // With no closing time, a mode 1 item with a mobileHref keeps the divider and finish
            // area and hides only the time. Otherwise the divider and finish area are hidden.
            if (TextUtils.isEmpty(endTimeString)) {
                if (mode == 1 && !TextUtils.isEmpty(todo.mobileHref)) {
                    endTimeView.setVisibility(View.GONE);
                } else {
                    line.setVisibility(View.GONE);
                    finishLayout.setVisibility(View.GONE);
                }
            } else {
                long endTime = Long.parseLong(endTimeString);
                // The current time comes from SystemConfig's calendar.
                Calendar calendar = SystemConfig.getInstance().getCalendar();
                long currentTime = calendar.getTimeInMillis();
                long rental = endTime - currentTime;
                // 86400000 ms is 24 hours. Example: closing in 3 hours gives 10800000, not above
                // the limit, so mode 1 shows red; closing in 2 days stays gray.
                if (rental > 86400000L) {
                    endTimeView.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
                } else {
                    if (mode == 1) {
                        endTimeView.setTextColor(ContextCompat.getColor(context, R.color.color_fe533a));
                    } else {
                        endTimeView.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
                    }
                }
                // The formatted time is inserted into the common_end_time_text format string.
                String date = DateHelper.formatTimestamp(endTime, "MM-dd HH:mm");
                String text = String.format(context.getString(R.string.common_end_time_text), date);
                endTimeView.setText(text);
            }

        }
    }

    /**
     * 根据mobileHref 设置 item的背景
     */
    private void setItemBackground(String mobileHref, ToDoViewHolder holder) {
        if (!TextUtils.isEmpty(mobileHref)) {
            Drawable normalDarawable = context.getResources().getDrawable(R.drawable.default_white_round_bg);
            Drawable selectedDrawable = context.getResources().getDrawable(R.drawable.default_click_shade_layout);
            StateListDrawable states = new StateListDrawable();
            // The pressed state must be added before the empty state set, because
            // StateListDrawable uses the first matching entry, and the empty set matches every
            // state.
            states.addState(new int[]{android.R.attr.state_pressed}, selectedDrawable);
            states.addState(new int[]{}, normalDarawable);
            holder.frame.setBackgroundDrawable(states);
        } else {
            // Items without a mobileHref get the plain background with no pressed shading.
            holder.frame.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.default_white_round_bg));
        }
    }
}
