/*
 * Shows a RecyclerView of title rows (TimeEntity, view type 1) and media tiles
 * (PictureAndVideoEntity, view type 2), taking each row's type from MediaItem.getItemType.
 * setItems supplies the list and whether check boxes are hidden; until it is called the item count
 * is 0, so nothing is bound. Clicks on a title or a tile go to OnItemClickListener with the entity
 * stored as the clicked view's tag. The adapter only shows the selected flag and never changes it.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.entity.media.MediaItem;
import com.fenvilin.letalk.ui.entity.media.PictureAndVideoEntity;
import com.fenvilin.letalk.ui.entity.media.TimeEntity;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.libs.view.SmoothCheckBox;

import java.text.DecimalFormat;
import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Holds the caller's list by reference, so later changes to that list appear only after a
     * notify.
     */
    private List<MediaItem> items;
    private LayoutInflater inflater;
    /**
     * A Boolean unboxed in onBindViewHolder; true hides every check box.
     */
    private Boolean hideCheck;
    private OnItemClickListener listener;

    public MediaAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns null for any view type other than 1 and 2.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.show_item_title, parent, false);
                viewHolder = new TitleViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.show_item_image, parent, false);
                viewHolder = new MediaViewHolder(view);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            // Dispatches by the item's own view type, so the element at position must be the class
            // that type implies or the cast fails.
            switch (getItemViewType(position)) {

                case 1:
                    TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                    TimeEntity timeEntity = (TimeEntity) items.get(position);
                    titleViewHolder.titleText.setText(timeEntity.text);
                    // The entity is kept as the tag so that one click handler reports whatever
                    // entity the recycled view shows now.
                    titleViewHolder.titleText.setTag(timeEntity);
                    // A click handler is attached only when a listener is set at bind time. A
                    // recycled view keeps any handler attached earlier.
                    if (listener != null) {
                        titleViewHolder.titleText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TimeEntity tagEntity = (TimeEntity) v.getTag();
                                listener.onClick(tagEntity);
                            }
                        });
                    }
                    break;

                case 2:
                    MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
                    PictureAndVideoEntity pictureAndVideoEntity = (PictureAndVideoEntity) items.get(position);
                    mediaViewHolder.rootLayout.setTag(pictureAndVideoEntity);
                    // Visibility is set on every bind because holders are reused across rows.
                    if (hideCheck) {
                        mediaViewHolder.checkBox.setVisibility(View.GONE);
                    } else {
                        mediaViewHolder.checkBox.setVisibility(View.VISIBLE);
                        if (pictureAndVideoEntity.selected) {
                            mediaViewHolder.checkBox.setChecked(true);
                        } else {
                            mediaViewHolder.checkBox.setChecked(false);
                        }
                    }
                    if (listener != null) {
                        mediaViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PictureAndVideoEntity tagEntity = (PictureAndVideoEntity) v.getTag();
                                listener.onClick(tagEntity);
                            }
                        });
                    }
                    // mediaType 1 (picture) hides the video overlay. Any other value shows the duration.
                    if (pictureAndVideoEntity.mediaType == 1) {
                        mediaViewHolder.videoLayout.setVisibility(View.GONE);
                    } else {
                        mediaViewHolder.videoLayout.setVisibility(View.VISIBLE);
                        DecimalFormat formatter = new DecimalFormat("00");
                        // width (the video duration) must print as a whole number, or parseInt throws
                        // NumberFormatException. It is split into minutes and seconds, each padded to
                        // two digits, e.g. 7 becomes "00:07". Minutes above 99 keep all their digits.
                        int totalSeconds = Integer.parseInt(String.valueOf(pictureAndVideoEntity.width));
                        String minute = formatter.format(totalSeconds / 60);
                        String second = formatter.format(totalSeconds % 60);
                        mediaViewHolder.timeText.setTextColor(context.getResources().getColor(R.color.color_f5f7f8));
                        mediaViewHolder.timeText.setText(minute + ":" + second);
                    }
                    // Passes the entity's path and the bg_default_pic placeholder resource to
                    // FrescoUtils for every tile, picture or video.
                    FrescoUtils.setImageWithResPlaceholder(context, mediaViewHolder.image, pictureAndVideoEntity.path, R.drawable.bg_default_pic);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * The -1 branch cannot be reached through RecyclerView, since getItemCount is 0 while items is
     * null.
     */
    @Override
    public int getItemViewType(int position) {
        return items == null ? -1 : items.get(position).getItemType();
    }

    /**
     * Replaces the whole list and the check-box mode, then rebinds every row.
     */
    public void setItems(List<MediaItem> mediaItems, Boolean hideCheck) {
        this.items = mediaItems;
        this.hideCheck = hideCheck;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onClick(MediaItem item);
    }

    /**
     * Child views are looked up once per holder, not on each bind.
     */
    private static class MediaViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private SimpleDraweeView image;
        private SmoothCheckBox checkBox;
        private LinearLayout videoLayout;
        private TextView timeText;
        private ImageView videoIcon;

        private MediaViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_all);
            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
            checkBox = (SmoothCheckBox) itemView.findViewById(R.id.is_selected);
            videoLayout = (LinearLayout) itemView.findViewById(R.id.ll_video);
            videoIcon = (ImageView) itemView.findViewById(R.id.iv_video);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * A non-static inner class, so each title holder keeps a reference to its adapter.
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
