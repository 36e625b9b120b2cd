/*
 * Shows up to nine sign-in images as fixed-size square thumbnails and opens them in a full-screen
 * viewer when one is tapped. Items arrive through addItems, which appends them and refreshes the
 * whole list. Each bound cell loads its URL through FrescoUtils at imageSize. A tap rebuilds the
 * entire item list as Photo objects, turning second-based timestamps into milliseconds, and starts
 * OaShowPictureActivity with that list, the tapped index and the name last given to setRealName.
 * For that name to be passed, setRealName must be called before the tap.
 */
package com.fenvilin.letalk.ui.adapter.oasign;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.oa.SignSubmitImg;
import com.fenvilin.letalk.ui.activity.oa.sign.OaShowPictureActivity;
import com.fenvilin.letalk.ui.entity.media.Photo;
import com.fenvilin.letalk.utils.FrescoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片展示适配器
 */

public class OaPhotoAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<SignSubmitImg> items = new ArrayList<>();
    /**
     * Edge length used both to force each cell square and as the size passed to the image loader.
     */
    private int imageSize;
    private String realName;

    @Override
    public void onBindViewHolder( @NonNull RecyclerView.ViewHolder holder, int position ) {
        bindHolder((OaPhotoViewHolder) holder,position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType ) {
        return createPhotoViewHolder(parent,viewType);
    }

    public OaPhotoAdapter(Context context,int imgSize) {
        this.context = context;
        this.imageSize = imgSize;
    }

    public OaPhotoViewHolder createPhotoViewHolder( @NonNull ViewGroup parent, int viewType ) {
        return new OaPhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.oa_img_item, parent, false));
    }

    public void bindHolder( @NonNull OaPhotoViewHolder holder, final int position ) {
        holder.photoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick( View view ) {

                // The position is captured when the row is bound, so it is checked against the
                // current list before it is sent to the viewer.
                if (position < items.size()) {
                    ArrayList<Photo> photos = new ArrayList<>();
                    int canSize = items.size();
                    if (canSize > 0) {
                        // Every stored item is converted, not just the tapped one. This lets the
                        // viewer page through all images in list order, including any past the
                        // nine visible rows.
                        for (SignSubmitImg img : items) {
                            Photo photo = new Photo();
                            photo.setPath(img.getUrl());
                            photo.setLatitude(img.getLatitude());
                            photo.setLongitude(img.getLongitude());
                            photo.setAddress(img.getAddress());
                            long time = img.getTimestamp();
                            // a 10-digit timestamp is in seconds
                            if (String.valueOf(time).length() == 10) {
                                // Example: 1600000000 has ten digits and becomes 1600000000000,
                                // while a 13-digit millisecond value passes through unchanged.
                                time = img.getTimestamp() * 1000;
                            }
                            photo.setTimestamp(time);

                            photos.add(photo);
                        }
                    }
                    Intent intent = new Intent(context, OaShowPictureActivity.class);
                    intent.putParcelableArrayListExtra("photolists", photos);
                    // This is an index into the list built above, whose order matches items, so
                    // the viewer opens on the tapped image.
                    intent.putExtra("serialNub", position);
                    intent.putExtra("realName", realName);
                    context.startActivity(intent);
                }
            }
        });
        holder.photoView.setBackgroundColor(Color.WHITE);
        String url = items.get(position).getUrl();
        // An empty URL skips loading; otherwise the tag records which URL this cell shows.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            FrescoUtils.loadImageWithSize(holder.photoView, uri, imageSize);
            holder.photoView.setTag(url);
        }
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    @Override
    public long getItemId( int position ) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Rows are capped at nine. Items past the ninth stay stored and still reach the viewer on
        // a tap.
        return items.size() <= 9 ? items.size() : 9;
    }

    public void addItems( List<SignSubmitImg> tmpImageList ) {
        if (tmpImageList.size() > 0) {
            items.addAll(tmpImageList);
            notifyDataSetChanged();
        }
    }

    public class OaPhotoViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView photoView;

        private OaPhotoViewHolder( View view ) {
            super(view);
            photoView = (SimpleDraweeView) view.findViewById(R.id.iv_photo);
            // The cast requires the parent of iv_photo in oa_img_item to be a FrameLayout.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) photoView.getLayoutParams();
            lp.width = imageSize;
            lp.height = imageSize;
            photoView.setLayoutParams(lp);
        }
    }
}
