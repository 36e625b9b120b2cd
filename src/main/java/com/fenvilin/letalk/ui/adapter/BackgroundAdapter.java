/*
 * Shows chat background choices, each as an image with a checkbox, and acts as its own item-click
 * listener. Position 0 always draws the built-in default background, and every other position
 * draws its item's bitmap. A click clears every item's selected flag, then marks the clicked item,
 * records selectedPosition, redraws and notifies the optional listener. After any click, only the
 * clicked item is marked.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;

import java.util.List;

/**
 * 背景图适配器
 */
public class BackgroundAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private Context context;
    public List<BackgroundItem> items;
    private LayoutInflater inflater;
    private OnBackgroundSelectedListener listener;
    /**
     * -1 means nothing is chosen. Drawing never reads this value; checkbox states come only from
     * each item's selected flag.
     */
    public int selectedPosition = -1;

    public BackgroundAdapter(Context context, List<BackgroundItem> list, int selectedPosition, OnBackgroundSelectedListener listener) {
        this.context = context;
        this.items = list;
        this.selectedPosition = selectedPosition;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        // A null or empty list yields zero rows, so getView is never called on a null list.
        if (items == null || items.size() == 0) {
            return 0;
        }
        return items.size();
    }

    public List<BackgroundItem> getItems() {
        return items;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        BackgroundViewHolder holder = null;
        if (null == convertView) {
            holder = new BackgroundViewHolder();
            convertView = inflater.inflate(R.layout.fragment_bgimage_item, null);
            holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.iv_content);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            convertView.setTag(holder);
        } else {
            holder = (BackgroundViewHolder) convertView.getTag();
        }
        // Position 0 ignores its item's bitmap, so the first list entry only needs to represent
        // the default background.
        if (position == 0) {
            //默认选项
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.default_chat_background));
        } else {
            holder.imageView.setImageBitmap(items.get(position).bitmap);
        }

        // The checkbox is set on every bind because recycled views carry the previous row's
        // checked state.
        holder.checkBox.setChecked(items.get(position).selected);
        return convertView;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        //选中哪一项
        for (BackgroundItem item : this.items) {
            item.selected = false;
        }
        this.items.get(position).selected = true;
        selectedPosition = position;
        // The redraw happens before the listener call, so the listener runs after the flags are
        // already updated.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelected(position);
        }
    }

    public interface OnBackgroundSelectedListener {

        void onSelected(int position);
    }

    public static class BackgroundItem {
        public Bitmap bitmap;
        public int resourceId;
        public boolean selected;

        public BackgroundItem(int resourceId, Bitmap bitmap, boolean selected) {
            this.resourceId = resourceId;
            this.selected = selected;
            this.bitmap = bitmap;
        }
    }

    public class BackgroundViewHolder {
        public SimpleDraweeView imageView;
        public CheckBox checkBox;

    }
}
