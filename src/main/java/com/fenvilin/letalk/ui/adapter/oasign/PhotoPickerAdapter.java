/*
 * Backs a picker grid in which the chosen photos are followed by a trailing "add" placeholder, a
 * Photo with id -100 and an empty path. The placeholder is kept last: addPhotos removes it,
 * appends photos up to nine in total and adds it back. The list therefore holds at most ten
 * entries, while getItemCount shows at most nine rows, which hides the placeholder once nine
 * photos are chosen. Binding picks one of three looks: the placeholder with a count, a local-path
 * photo loaded through FrescoUtils, or a remote photo loaded through Glide. Taps and deletions are
 * reported through OnPhotoActionListener as row positions and deleted Photo objects.
 */
package com.fenvilin.letalk.ui.adapter.oasign;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.entity.media.Photo;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择适配器
 */

public class PhotoPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<Photo> photos = new ArrayList<>();
    private int imageSize;
    private OnPhotoActionListener listener;
    /**
     * The placeholder instance, kept so addPhotos can find and move it to the end of the list.
     */
    private Photo addPhoto;

    public PhotoPickerAdapter(Context context,int imgSize) {
        this.context = context;
        this.imageSize = imgSize;
        // An id of -100 with an empty path is exactly what onBindViewHolder checks to draw the add
        // cell.
        addPhoto = new Photo(-100, "");
        photos.add(addPhoto);
    }

    public void setListener(OnPhotoActionListener listener) {
        this.listener = listener;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType ) {
        return new PickerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_oa_add_picture, parent, false));
    }

    @Override
    public void onBindViewHolder( @NonNull RecyclerView.ViewHolder holder, int position ) {
        ((PickerViewHolder) holder).photoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick( View view ) {
                if (listener != null) {
                    // Both the photo and the add area report the position captured at bind time,
                    // so the listener cannot tell them apart except through getPhoto.
                    listener.onItemClick(position);
                }
            }
        });
        ((PickerViewHolder) holder).addLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick( View view ) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        ((PickerViewHolder) holder).deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // The tag is the Photo bound to this row, so deletion works by object through
                // indexOf and remove, which use Photo.equals, rather than by the captured
                // position.
                if (view.getTag() != null && view.getTag() instanceof Photo) {
                    final Photo data = (Photo) view.getTag();
                    int size = photos.size();
                    // The index is looked up before removal so that the notifications below target
                    // the row's old slot.
                    int indexOf = photos.indexOf(data);
                    photos.remove(data);
                    // Up to ten entries exist but only nine rows are shown. With ten the row count
                    // stays nine, so the rows from the removed one rebind: index 3 gives 6 rows
                    // (3..8). With fewer a row goes, so it is announced removed and the rows after
                    // it rebind: 5 entries at index 2 gives 2 rows (2..3).
                    if (size > 9) {
                        notifyItemRangeChanged(indexOf, size - indexOf - 1);
                    } else {
                        notifyItemRemoved(indexOf);
                        notifyItemRangeChanged(indexOf, size - indexOf - 1);
                    }
                    if (listener != null) {
                        listener.onPhotoDelete(data);
                    }
                }
            }
        });

        ((PickerViewHolder) holder).photoView.setBackgroundColor(Color.WHITE);
        final Photo photo = photos.get(position);

        final int id = photo.getId();
        final String path = photo.getPath();
        // This is the placeholder row. The count shows photos.size() - 1, leaving out the
        // placeholder itself: three photos plus the placeholder display 3.
        if (id == -100 && TextUtils.isEmpty(path)) {
            ((PickerViewHolder) holder).photoLayout.setBackgroundResource(R.drawable.dotted_line_bg);
            ((PickerViewHolder) holder).addLayout.setVisibility(View.VISIBLE);
            ((PickerViewHolder) holder).photoView.setVisibility(View.GONE);
            ((PickerViewHolder) holder).deleteButton.setVisibility(View.GONE);
            ((PickerViewHolder) holder).countText.setText(context.getString(R.string.oa_choose_pic_count, String.valueOf(photos.size() - 1)));
        } else {
            // A local path takes precedence over a remote URL. A Photo with neither only gets its
            // background reset here.
            if (!TextUtils.isEmpty(path)) {
                ((PickerViewHolder) holder).addLayout.setVisibility(View.GONE);
                ((PickerViewHolder) holder).photoView.setVisibility(View.VISIBLE);
                ((PickerViewHolder) holder).deleteButton.setVisibility(View.VISIBLE);
                ((PickerViewHolder) holder).photoLayout.setBackgroundColor(Color.TRANSPARENT);

                Uri imgUri = Uri.parse(path);
                FrescoUtils.loadImageWithSize(((PickerViewHolder) holder).photoView,imgUri,imageSize);

                ((PickerViewHolder) holder).deleteButton.setTag(photo);
                ((PickerViewHolder) holder).photoView.setTag(photo);
            } else if (!TextUtils.isEmpty(photo.getRemoteUrl())) {
                ((PickerViewHolder) holder).addLayout.setVisibility(View.GONE);
                ((PickerViewHolder) holder).photoView.setVisibility(View.VISIBLE);
                ((PickerViewHolder) holder).deleteButton.setVisibility(View.VISIBLE);
                ((PickerViewHolder) holder).photoLayout.setBackgroundColor(Color.TRANSPARENT);

                Glide.with(context).load(photo.getRemoteUrl()).into(((PickerViewHolder) holder).photoView);
                ((PickerViewHolder) holder).deleteButton.setTag(photo);
                ((PickerViewHolder) holder).photoView.setTag(photo);
            }
        }
    }

    public Photo getPhoto( int position ) {
        // Returns null for a negative or too-large position. Position 9 of a ten-entry list is
        // still valid even though no row shows it.
        if (position >= 0 && position < photos.size()) {
            return photos.get(position);
        }
        return null;
    }

    public void removePhotos( List<Photo> tempList ) {
        // A null or empty list is ignored. Otherwise each matching photo is removed and the whole
        // grid is refreshed; the placeholder stays unless it is passed in.
        if (tempList != null && tempList.size() != 0) {
            for (Photo photo : tempList) {
                if (photos.contains(photo)) {
                    photos.remove(photo);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void reset() {
        // Drops all photos and installs a new placeholder, so the grid goes back to a single add
        // cell.
        photos.clear();
        addPhoto = new Photo(-100, "");
        photos.add(addPhoto);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId( int position ) {
        return position;
    }

    @Override
    public int getItemCount() {
        // With nine photos plus the placeholder (ten entries), only nine rows show, so the add
        // cell disappears.
        return photos.size() <= 9 ? photos.size() : 9;
    }

    public ArrayList<Photo> getPhotos() {
        // Returns the backing list itself, placeholder included; changing it directly skips the
        // adapter's notifications.
        return photos;
    }

    public Photo getAddPhoto() {
        return addPhoto;
    }

    /**
     * Example: 7 photos plus the placeholder, then 4 are added. The placeholder is removed (7),
     * two are appended (9), the loop breaks, and the placeholder is added back for ten entries. An
     * empty input changes nothing.
     */
    public void addPhotos( List<Photo> tmpImageList ) {
        if (tmpImageList.size() > 0) {
            // The placeholder is taken out first so new photos land before it and it ends up last.
            if (photos.size() > 0) {
                if (addPhoto != null && photos.contains(addPhoto)) {
                    photos.remove(addPhoto);
                }
            }
            for (Photo photo : tmpImageList) {
                // Photos with an empty path are skipped and do not count toward the nine.
                if (!TextUtils.isEmpty(photo.getPath())) {
                    if (photos.size() >= 9) {
                        break;
                    }
                    if (photo.getPath() != null && !photo.getPath().contains("https")){
                        photo.setPath(StringUtils.concat("file://", photo.getPath()));
                    }
                    if (!TextUtils.isEmpty(photo.getPath())) {
                        photos.add(photo);
                    }
                }

            }

            // The placeholder is recreated if absent, so one is always appended at the end.
            if (addPhoto == null) {
                addPhoto = new Photo(-100, "");
            }
            photos.add(addPhoto);
            notifyDataSetChanged();
        }
    }

    private class PickerViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView photoView;
        ImageView deleteButton;
        RelativeLayout photoLayout;
        LinearLayout addLayout;
        TextView countText;

        private PickerViewHolder( View view ) {
            super(view);
            photoView = (SimpleDraweeView) view.findViewById(R.id.iv_photo);
            deleteButton = (ImageView) view.findViewById(R.id.iv_delete_photo);
            photoLayout = (RelativeLayout) view.findViewById(R.id.show_pic_layout);
            addLayout = (LinearLayout) view.findViewById(R.id.add_picture_layout);
            countText = (TextView) view.findViewById(R.id.picture_count);
        }
    }

    /**
     * onItemClick receives the row position of either a photo or the add cell; onPhotoDelete runs
     * after the photo has left the list and the rows have been notified.
     */
    public interface OnPhotoActionListener {
        void onItemClick( int position );

        void onPhotoDelete( Photo data );
    }
}
