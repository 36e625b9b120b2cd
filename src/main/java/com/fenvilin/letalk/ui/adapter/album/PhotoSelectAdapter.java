/*
 * Backs a photo grid in which each cell shows a local image, and cells whose file passes the
 * validity check also get a checkbox for multi-selection, capped at nine. getView inflates or
 * recycles a cell and hands it to bindView. bindView reloads the image only when the cell's tag
 * path has changed, wires an image tap to onPhotoClick, and wires the checkbox to toggle the photo
 * in the shared selection list. Each accepted toggle reports the new count through
 * onSelectionChanged and calls notifyDataSetChanged, so every visible checkbox is redrawn from the
 * selection list.
 */
package com.fenvilin.letalk.ui.adapter.album;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.entity.media.Photo;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.libs.view.SmoothCheckBox;
import com.fenvilin.libs.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectAdapter extends BaseAdapter
{
    private Activity              activity;
    private List<Photo>           photos;
    private OnPhotoSelectListener listener;

    /**
     * The field is static, so every instance shares this one selection and it outlives any single
     * adapter; getSelectedPhotos and setSelectedPhotos work on this same list.
     */
    private static List<Photo> selectedPhotos = new ArrayList<>();

    public PhotoSelectAdapter(Activity activity, List<Photo> photos)
    {
        this.activity = activity;
        this.photos = photos;
    }

    @Override
    public int getCount()
    {
        return photos != null ? photos.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        PhotoViewHolder photoViewHolder = null;
        // Any exception raised while inflating or binding is rethrown unchecked, with the original
        // exception kept as the cause.
        try {
            if (convertView == null) {
                photoViewHolder = new PhotoViewHolder();
                convertView = View.inflate(activity, R.layout.tt_item_image_grid, null);
                photoViewHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.image);
                photoViewHolder.checkBox = (SmoothCheckBox) convertView.findViewById(R.id.isselected);
                convertView.setTag(photoViewHolder);
            } else {
                photoViewHolder = (PhotoViewHolder) convertView.getTag();
            }
            bindView(photoViewHolder, position);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return convertView;
    }

    private void bindView(PhotoViewHolder holder, final int position)
    {

        final Photo photo = photos.get(position);
        // A cell whose file fails the check gets no visible checkbox, and tapping its image shows
        // a toast instead of calling the listener.
        final boolean selectable = FrescoUtils.isValidImageFile(photo.getPath());
        // The image tag remembers the loaded path, so a recycled cell showing the same file skips
        // a new Fresco load.
        String url = (String) holder.image.getTag();
        if (url == null || !url.equals(photo.getPath())) {
            FrescoUtils.loadLocalImage(holder.image, photo.getPath());
            holder.image.setTag(photo.getPath());
        }
        //图片点击事件
        holder.image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!selectable) {
                    ToastUtils.makeText(activity, activity.getString(R.string.share_image_destroy), Toast.LENGTH_SHORT).show();
                } else {
                    if (listener != null) {
                        listener.onPhotoClick(position);
                    }
                }
            }
        });
        //单选框单击事件
        if (!selectable) {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setClickable(false);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (isSelected(photo)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }
        holder.checkBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The toggle tests membership with contains, so it follows Photo's equals. A
                // selected photo is removed; an unselected one is added only while fewer than nine
                // are selected. For example, with nine selected, tapping a tenth shows the limit
                // toast and returns without notifying the listener or refreshing the grid.
                if (selectedPhotos.contains(photo)) {
                    selectedPhotos.remove(photo);
                } else if (selectedPhotos.size() >= 9) {
                    ToastUtils.makeText(activity, activity.getString(R.string.image_select_up_to_nine),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    selectedPhotos.add(photo);
                }
                if (listener != null) {
                    listener.onSelectionChanged(selectedPhotos.size());
                }
                notifyDataSetChanged();
            }
        });
    }

    private boolean isSelected(Photo photo)
    {
        return selectedPhotos.contains(photo);
    }

    public List<Photo> getPhotos()
    {
        return photos;
    }



    public List<Photo> getSelectedPhotos()
    {
        return selectedPhotos;
    }

    public void setSelectedPhotos(List<Photo> selectedPhotos)
    {
        // Null or empty input just clears the selection; any other input replaces the selection
        // with the given photos in order. Both paths refresh the grid.
        if (selectedPhotos == null || selectedPhotos.isEmpty()) {
            this.selectedPhotos.clear();
            notifyDataSetChanged();
        } else {
            this.selectedPhotos.clear();
            for (Photo photo : selectedPhotos)
                this.selectedPhotos.add(photo);

            notifyDataSetChanged();
        }
    }

    public void setOnPhotoSelectListener(OnPhotoSelectListener listener)
    {
        this.listener = listener;
    }

    /**
     * onSelectionChanged receives the selection size after each accepted toggle, and onPhotoClick
     * receives the adapter position of a tapped image that passed the check.
     */
    public interface OnPhotoSelectListener
    {
        void onSelectionChanged(int selectedCount);

        void onPhotoClick(int position);
    }

    private static class PhotoViewHolder
    {

        private SmoothCheckBox     checkBox;
        private SimpleDraweeView image;
    }
}
