/*
 * Turns a list of photo directories into list rows, one per directory, each showing a cover, a
 * name and a photo count. Each inflated row keeps a DirectoryViewHolder in its tag, and binding
 * does nothing while the hosting activity is finishing.
 */
package com.fenvilin.letalk.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.entity.media.PhotoDirectory;
import com.fenvilin.letalk.utils.FrescoUtils;

import java.util.List;

/**
 * Lists photo directories, each with a cover image, its display name, and its photo count.
 */
public class DirectoryAdapter extends BaseAdapter {

    private Context               context;
    private LayoutInflater        inflater;
    /**
     * Holds the caller's list by reference rather than a copy, so the caller's later changes show
     * once the adapter is refreshed; positions must stay within its size.
     */
    private List<PhotoDirectory>  directories = null;

    public DirectoryAdapter(Context context, List<PhotoDirectory> directories) {
        this.context = context;
        this.directories = directories;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return directories.size();
    }

    @Override
    public Object getItem(int position) {
        return getDirectory(position);
    }

    public PhotoDirectory getDirectory(int position) {
        return directories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the directory's hashCode rather than its position, so two directories
        // with equal hash codes share an id.
        return directories.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DirectoryViewHolder holder;
        // A recycled row already carries its holder in the tag, so the findViewById lookups run
        // only once per inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_directory, parent, false);
            holder = new DirectoryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DirectoryViewHolder) convertView.getTag();
        }
        holder.bind(directories.get(position));
        return convertView;
    }

    /**
     * 内部类ViewHolder减少findviewById的使用
     */
    private class DirectoryViewHolder {

        /** 相册封面 */
        public SimpleDraweeView coverView;
        /** 相册名字 */
        public TextView         nameView;
        /** 相册中图片数量 */
        public TextView         countView;

        public DirectoryViewHolder(View root) {
            coverView = (SimpleDraweeView) root.findViewById(R.id.iv_dir_cover);
            nameView = (TextView) root.findViewById(R.id.tv_dir_name);
            countView = (TextView) root.findViewById(R.id.tv_dir_count);
        }

        public void bind(PhotoDirectory directory) {
            // When the context is a finishing activity, the row keeps whatever it showed before
            // and no image load is started.
            if (context instanceof Activity){
                if (((Activity) context).isFinishing()) return;
            }
            FrescoUtils.loadLocalImage(coverView, directory.getCoverPath());
            nameView.setText(directory.getDisplayName());
            // The count is the size of the directory's photo list, passed as the format argument
            // of common_image_count.
            countView.setText(context.getString(R.string.common_image_count, directory.getPhotos().size()));
        }
    }
}
