/*
 * Generic list adapter that inflates one data-binding layout per row and assigns each row's item
 * to a single binding variable identified by variableId.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvilin.letalk.binding.ItemMessageBinding;

import java.util.List;

public class DataBindingAdapter<T> extends BaseAdapter {

    private int variableId;
    private int layoutRes;
    private LayoutInflater inflater;
    private List<T> items;

    public DataBindingAdapter(Context context, int layoutRes, int variableId){
        inflater = LayoutInflater.from(context);
        this.layoutRes = layoutRes;
        this.variableId = variableId;
    }


    /**
     * Holds the caller's list by reference, so later changes to it appear after the next refresh.
     */
    public void setItems(List<T> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemMessageBinding binding;
        if (convertView == null) {
            // The binding is stored as the root's tag, so recycled rows rebind without inflating
            // again.
            binding = DataBindingUtil.inflate(inflater, layoutRes, parent, false);
            convertView = binding.getRoot();
            convertView.setTag(binding);
        } else {
            binding = (ItemMessageBinding)convertView.getTag();
        }
        // setVariable is the generic binding call, so the item type only needs to match the
        // layout's variable declared under variableId.
        binding.setVariable(variableId, items.get(position));

        return binding.getRoot();
    }

}
