/*
 * Row holder that caches child views by id and offers chainable setters. Each setter finds its
 * view through getView, changes it and returns it cast to the type the caller expects. Images go
 * through the OnImageLoadListener given at construction, which BaseAdapter takes from
 * createImageLoad.
 */
package com.meltavel.mobilemiddle.base;

import android.graphics.Bitmap;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolderHelper extends RecyclerView.ViewHolder {

    private SparseArray<View> mViews;
    private OnImageLoadListener<String> mOnLoadImage;

    public ViewHolderHelper(@NonNull  View itemView, OnImageLoadListener<String> loadImageListener) {
        super(itemView);
        // Starts with room for six views and grows as more ids are looked up.
        mViews = new SparseArray<>(6);
        mOnLoadImage = loadImageListener;
    }

    public int getColor(@ColorRes int colorId){
        return ContextCompat.getColor(itemView.getContext(),colorId);
    }

    public String getString(@StringRes int strId, Object... formatArgs){
        return itemView.getContext().getString(strId,formatArgs);
    }

    public <T extends View> T getView(@IdRes int viewId){
        View view = mViews.get(viewId);
        // A miss costs one findViewById, and later calls for the same id reuse the stored view. An
        // id that is not found stores null, so it is searched for again next time.
        if (view == null){
            view = itemView.findViewById(viewId);
            mViews.put(viewId,view);
        }

        // This cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is used, not here.
        return (T) view;
    }

    public <T extends TextView> T setText(@IdRes int viewId,@NonNull String text){
        TextView textView = getView(viewId);
        textView.setText(text);

        return (T) textView;
    }

    public <T extends TextView> T setText(@IdRes int viewId,@StringRes int formatId){
        TextView textView = getView(viewId);
        textView.setText(formatId);

        return (T) textView;
    }

    public <T extends TextView> T setText(@IdRes int viewId,@StringRes int formatId, Object... formatArgs){
        TextView textView = getView(viewId);
        // Formats the string resource with the given arguments, so a resource "%1$d items" with 3
        // gives "3 items".
        textView.setText(getString(formatId,formatArgs));

        return (T) textView;
    }

    public <T extends View> T setBackgroundColor(@IdRes int viewId,int colorId){
        View view = getView(viewId);
        // The int is used as the color value itself, so a color resource id must first go through
        // getColor.
        view.setBackgroundColor(colorId);

        return (T) view;
    }

    public void setItemClick(View.OnClickListener listener){
        // Sets the listener on the whole row, not on a child view.
        itemView.setOnClickListener(listener);
    }

    public <T extends View> T setClick(@IdRes int viewId, View.OnClickListener listener){
        View view = getView(viewId);
        view.setOnClickListener(listener);

        return (T) view;
    }

    public <T extends View> T setEnabled(@IdRes int viewId,boolean enable){
        View view = getView(viewId);
        view.setEnabled(enable);

        return (T) view;
    }

    public <T extends View> T setSelected(@IdRes int viewId,boolean select){
        View view = getView(viewId);
        view.setSelected(select);

        return (T) view;
    }

    public <T extends ImageView> T setImageBitmap(@IdRes int viewId,@NonNull Bitmap bitmap){
        ImageView imageView = getView(viewId);
        imageView.setImageBitmap(bitmap);

        return (T) imageView;
    }

    public <T extends ImageView> T loadImage(@IdRes int viewId,String data){
        ImageView imageView = getView(viewId);
        // Delegates to the listener; with the default one, data is any string Glide can load, such
        // as a URL.
        mOnLoadImage.load(imageView,data);

        return (T) imageView;
    }

    public <T extends ImageView> T loadImage(@IdRes int viewId,String data,
                                          int placeholderId, int errorId){
        ImageView imageView = getView(viewId);
        mOnLoadImage.load(imageView,data,placeholderId,errorId);

        return (T) imageView;
    }

}
