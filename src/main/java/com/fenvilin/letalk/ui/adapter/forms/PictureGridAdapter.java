/*
 * Displays a grid of pictures from a list of path or URL strings. Each picture is loaded into a
 * cached ImageView with Glide, and taps are reported by position to an optional
 * OnPictureClickListener.
 */
package com.fenvilin.letalk.ui.adapter.forms;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenvilin.letalk.R;

import java.util.ArrayList;
import java.util.List;

public class PictureGridAdapter extends BaseAdapter {
    private Context context;
    private List<String> paths = new ArrayList<>();
    private OnPictureClickListener listener;

    public PictureGridAdapter(Context context, List<String> paths) {
        this.context = context;
        // Keeps a reference to the caller's list rather than a copy, replacing the empty list
        // created at the field.
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the path.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PictureViewHolder holder = null;
        if (convertView == null) {
            holder = new PictureViewHolder();
            convertView = View.inflate(context, R.layout.item_picture_item, null);
            holder.image = convertView.findViewById(R.id.item_picture_iv);
            convertView.setTag(holder);
        } else {
            holder = (PictureViewHolder) convertView.getTag();
        }
        // The same drawable serves as placeholder and as error image, so a slow load and a failed
        // one look alike.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
        options.error(R.drawable.tt_default_album_grid_image);
        options.placeholder(R.drawable.tt_default_album_grid_image);
        if (!TextUtils.isEmpty(paths.get(position))) {
            // load the image without its query string
            if (paths.get(position).contains("?")) {
                int index = paths.get(position).indexOf("?");
                String url = paths.get(position).substring(0, index);
                com.bumptech.glide.Glide.with(context).load(url).apply(options).into(holder.image);
            } else {
                com.bumptech.glide.Glide.with(context).load(paths.get(position)).apply(options).into(holder.image);
            }
        } else {
            // Clearing cancels any Glide load still pending for this recycled view, so an older
            // image cannot replace the default image set on the next line.
            com.bumptech.glide.Glide.with(context).clear(holder.image);
            holder.image.setImageResource(R.drawable.tt_default_album_grid_image);
        }
        // The listener field is read at tap time, so setOnPictureClickListener can be called after
        // the views are built.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPictureClick(position);
                }
            }
        });
        return convertView;
    }

    public class PictureViewHolder {
        public ImageView image;
    }

    public interface OnPictureClickListener {
        void onPictureClick(int position);
    }

    public void setOnPictureClickListener(OnPictureClickListener listener) {
        this.listener = listener;
    }
}
