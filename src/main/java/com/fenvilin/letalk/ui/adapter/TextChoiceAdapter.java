package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvilin.letalk.R;

/**
 * One text tag per choice; the tag at the selected index (0 at first) shows as selected.
 */
public class TextChoiceAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final String[] texts;
    private int selectedIndex = 0;

    public TextChoiceAdapter(Context context, String[] texts) {
        this.inflater = LayoutInflater.from(context);
        this.texts = texts;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return texts == null ? 0 : texts.length;
    }

    @Override
    public Object getItem(int position) {
        return texts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_tag3, parent, false);
        }
        TextView tagView = (TextView) convertView.findViewById(R.id.tag);
        tagView.setText(texts[position]);
        tagView.setSelected(position == selectedIndex);
        return convertView;
    }
}
