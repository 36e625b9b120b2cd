/*
 * Feeds a list widget with one row per photo directory. getView reuses a recycled row when it is
 * given one and reads its views from the holder stored in the row's tag. It then fills in the
 * cover thumbnail, the display name and a bracketed photo count. The cover is loaded through
 * Fresco only when the thumbnail's tag differs from the directory's cover path, so a reused row
 * that already shows that cover is not reloaded.
 */
package com.fenvilin.letalk.ui.adapter.album;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.entity.media.PhotoDirectory;
import com.fenvilin.letalk.utils.FrescoUtils;

import java.util.List;

/**
 * Lists photo directories, each with a cover thumbnail, its display name, and a photo count.
 */
public class PhotoDirectoryAdapter extends BaseAdapter
{

    private Context context;
    List<PhotoDirectory> directories;



    public PhotoDirectoryAdapter(Context context,List<PhotoDirectory> directories)
    {
        this.context = context;
        this.directories = directories;
    }
    @Override
    public int getCount() {
        // A null list counts as zero rows, so the framework never asks getView for a position in
        // that case.
        return directories != null ? directories.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return directories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DirectoryViewHolder holder = null;
        if (convertView == null) {
            holder = new DirectoryViewHolder();
            convertView = View.inflate(context, R.layout.tt_item_image_pick, null);
            holder.thumbnail = (SimpleDraweeView) convertView.findViewById(R.id.image);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.countView = (TextView) convertView.findViewById(R.id.count);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.im_album_arrow);
            convertView.setTag(holder);
        } else {
            holder = (DirectoryViewHolder) convertView.getTag();
        }
        PhotoDirectory directory = directories.get(position);
        // The thumbnail's tag holds the path it last loaded. The tag is set right after each load
        // call, so it always names the image last requested for this view, and a matching path
        // skips the reload.
        String url = (String) holder.thumbnail.getTag();
        if (url == null || (url != null && !url.equals(directory.getCoverPath()))) {
            FrescoUtils.loadLocalImage(holder.thumbnail,directory.getCoverPath());
            holder.thumbnail.setTag(directory.getCoverPath());
        }

        holder.nameView.setText(directory.getDisplayName());
        // The count is the size of the directory's photo path list, so a directory with 12 paths
        // shows (12).
        holder.countView.setText("(" + directory.getPhotoPaths().size() + ")");
        return convertView;
    }

    //holder caches views
    class DirectoryViewHolder
    {
        public SimpleDraweeView thumbnail;
        public TextView nameView, countView;
        public ImageView arrowView;
    }
}
