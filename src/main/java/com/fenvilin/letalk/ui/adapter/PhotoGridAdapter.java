/*
 * Shows the photos of the current directory in a RecyclerView grid, optionally preceded by a
 * camera tile, and lets the user select photos. The directory list, current directory index and
 * selection state come from the SelectablePhotoAdapter superclass. This class maps adapter
 * positions to photos, shifting them by one when the camera tile is shown. Photo taps go to an
 * ItemClickListener and camera taps to a plain click listener. Checkbox taps first ask an optional
 * PhotoCheckListener whether the selection may change.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.entity.media.Photo;
import com.fenvilin.letalk.ui.entity.media.PhotoDirectory;
import com.fenvilin.letalk.ui.widget.callback.ItemClickListener;
import com.fenvilin.letalk.ui.widget.callback.PhotoCheckListener;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.libs.view.SmoothCheckBox;
import com.fenvilin.libs.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends SelectablePhotoAdapter<PhotoGridAdapter.PhotoViewHolder> {

    private Context           context;
    private LayoutInflater    inflater;

    private PhotoCheckListener selectInterceptor = null;
    private ItemClickListener  itemClickListener  = null;
    private View.OnClickListener cameraClickListener = null;

    /**
     * The camera tile is shown only on directory index 0. setCameraEnabled does not refresh the
     * grid, so a change appears only after the next refresh.
     */
    private boolean           cameraEnabled      = true;
    /**
     * When false, every photo's checkbox stays hidden.
     */
    private boolean           multiSelect        = true;

    public PhotoGridAdapter(Context context, List<PhotoDirectory> directories) {
        this.directories = directories;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void updateMultiSelect(int maxSelected) {
        // A maximum of 1 or less turns multi-select off. The full refresh then rebinds all items
        // with the new setting.
        this.multiSelect = maxSelected > 1;
        notifyDataSetChanged();
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {

        /**
         * Fresco加载图片控件
         */
        private SimpleDraweeView photoView;

        /**
         * 平滑切换选择框
         */
        private SmoothCheckBox   checkBox;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (SimpleDraweeView) itemView.findViewById(R.id.iv_photo);
            checkBox = (SmoothCheckBox) itemView.findViewById(R.id.iv_selected);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 100 is the camera tile, which appears only at position 0 when hasCamera is true.
        // Every other position is type 101, a photo.
        int type = 100;
        if (!(hasCamera() && position == 0)) {
            type = 101;
        }
        return type;
    }

    /**
     * 加载Grid_item布局
     */
    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = inflater.inflate(R.layout.item_photo, parent, false);
        final PhotoViewHolder itemHolder = new PhotoViewHolder(rootView);
        // Camera holders hide the checkbox and get their click listener once, here. RecyclerView
        // reuses a holder only for the same view type, so this wiring stays with camera tiles.
        if (viewType == 100) {
            // 相机
            itemHolder.checkBox.setVisibility(View.GONE);
            itemHolder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cameraClickListener != null) {
                        cameraClickListener.onClick(view);
                    }
                }
            });
        }
        return itemHolder;
    }

    /**
     * Grid_item 内容填充
     */
    @Override
    public void onBindViewHolder(PhotoViewHolder holder, final int position) {
        if (getItemViewType(position) == 101) {
            // 真实照片
            List<Photo> currentPhotos = getCurrentPhotos();
            Photo photo;
            // With the camera tile in slot 0, adapter position 5 shows photo index 4 of the
            // current directory.
            if (hasCamera()) {
                photo = currentPhotos.get(position - 1);
            } else {
                photo = currentPhotos.get(position);
            }
            final boolean selected = isSelected(photo);

            final boolean valid = FrescoUtils.isValidImageFile(photo.getPath());
            String boundPath = (String) holder.photoView.getTag();
            // The photo view's tag holds the path last loaded into it. Rebinding the same photo,
            // as happens after notifyItemChanged from a checkbox tap, does not restart the load,
            // but a recycled view with a different path loads again.
            if (boundPath == null || !boundPath.equals(photo.getPath())) {
                // 加载图片时，快速滑动导致视图被复用，同一个视图显示了不同的图片
                FrescoUtils.loadLocalImage(holder.photoView, photo.getPath());
            }
            holder.photoView.setTag(photo.getPath());

            holder.checkBox.setChecked(selected);
            holder.photoView.setSelected(selected);

            // The checkbox is visible only in multi-select mode and only when the file is a valid
            // image.
            if (multiSelect) {
                if (valid) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An invalid file only shows a toast. The listener receives the adapter
                    // position and whether the camera tile is present, so it can remove the
                    // one-slot offset.
                    if (!valid) {
                        ToastUtils.makeText(context, R.string.share_image_destroy, Toast.LENGTH_SHORT).show();
                    } else {
                        if (itemClickListener != null) {
                            itemClickListener.onClick(v, position, hasCamera());
                        }
                    }
                }
            });
            holder.checkBox.setTag(position);
            final Photo boundPhoto = photo;
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index reported and refreshed is the position stored in the checkbox tag
                    // at bind time.
                    int index = (Integer) v.getTag();
                    // With no interceptor the toggle always goes through. An interceptor gets the
                    // index, the photo, its selected state as of the last bind and the current
                    // selection count, and returning false blocks the change.
                    boolean intercepted = true;
                    if (selectInterceptor != null) {
                        intercepted = selectInterceptor.onPhotoCheck(index, boundPhoto, selected, getSelectedPhotos().size());
                    }
                    if (intercepted) {
                        toggleSelection(boundPhoto);
                        // Rebinding this one item refreshes the checkbox and the view's selected
                        // state from the new selection.
                        notifyItemChanged(index);
                    }
                }
            });
        } else {
            // camera
            holder.photoView.setImageResource(R.drawable.camera);
        }
    }

    /**
     * 决定GridView的Item个数
     */
    @Override
    public int getItemCount() {
        // With no directories there are no photos. With the camera shown, an empty grid still has
        // one item.
        int count = directories.size() == 0 ? 0 : getCurrentPhotos().size();
        if (hasCamera()) {
            count += 1;
        }
        return count;
    }

    public void setSelectInterceptor(PhotoCheckListener selectInterceptor) {
        this.selectInterceptor = selectInterceptor;
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setCameraClickListener(View.OnClickListener listener) {
        cameraClickListener = listener;
    }

    /**
     * Paths come out in the order of the selected list; the result is sized up front with
     * getSelectedCount.
     */
    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> selected = new ArrayList<String>(getSelectedCount());
        for (Photo photo : selectedPhotos) {
            selected.add(photo.getPath());
        }
        return selected;
    }

    @Override
    public List<Photo> getSelectedPhotos() {
        // Returns the selection list itself, so changes made through it change the adapter's
        // selection.
        return selectedPhotos;
    }

    public void setCameraEnabled(boolean enabled) {
        cameraEnabled = enabled;
    }

    private boolean hasCamera() {
        return cameraEnabled && (currentDirectoryIndex == 0);
    }
}
