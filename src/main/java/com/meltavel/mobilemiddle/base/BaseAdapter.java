/*
 * Base RecyclerView adapter that keeps its own item list and inflates each row from
 * getLayoutId(viewType) into a ViewHolderHelper. Each holder gets the image loader returned by
 * createImageLoad. The list changes through setData, addAll and add, and each of these sends the
 * matching change notice; binding rows is left to subclasses that override onBindViewHolder.
 */
package com.meltavel.mobilemiddle.base;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<DATA> extends RecyclerView.Adapter<ViewHolderHelper> {

    /**
     * Items are copied in rather than the caller's list being kept, so later changes to that list
     * do not reach the adapter.
     */
    protected List<DATA> mDataList = new ArrayList<>();

    public BaseAdapter(){
        this(null);
    }

    public BaseAdapter(List<DATA> datas){
        if (datas != null)
            mDataList.addAll(datas);
    }

    public void setData(List<DATA> datas){
        if (mDataList.size() > 0){
            mDataList.clear();
        }

        if (datas != null)
            mDataList.addAll(datas);

        notifyDataSetChanged();
    }

    public void addAll(List<DATA> datas){
        if (datas != null){
            int size = getItemCount();
            mDataList.addAll(datas);
            // Notifies the rows inserted from the old end. For example, 5 rows plus 3 notifies
            // positions 5 to 7.
            notifyItemRangeInserted(size,datas.size());
        }
    }

    public void add(DATA data){
        if (data != null){
            int size = getItemCount();
            mDataList.add(data);
            notifyItemRangeInserted(size,1);
        }
    }

    public DATA getItem(int position) {
        return mDataList.get(position);
    }

    public List<DATA> getDataList() {
        // Returns a copy, so callers who edit it do not change the rows shown without a notify.
        List<DATA> copyList = new ArrayList<>(mDataList.size());
        copyList.addAll(mDataList);
        return copyList;
    }

    @Override
    public @NonNull ViewHolderHelper onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return new ViewHolderHelper(view, createImageLoad());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderHelper holder, int position) {  }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    protected abstract @LayoutRes int getLayoutId(int viewType);

    protected OnImageLoadListener<String> createImageLoad(){
        return new DefaultImageLoadListener();
    }

}
