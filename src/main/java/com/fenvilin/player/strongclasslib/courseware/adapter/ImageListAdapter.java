/*
 * Array adapter for the portrait page list. Each row loads one image path through GlideUtils with
 * DATA disk caching, recycling rows through convertView. When the image arrives, the row's
 * ImageView height is set so the image fills the available width at its own aspect ratio.
 */
package com.fenvilin.player.strongclasslib.courseware.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.utils.GlideUtils;

import java.util.List;

public class ImageListAdapter extends ArrayAdapter<String> {

    public ImageListAdapter(Context context, List<String> items) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent){
        if(convertView==null){
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.courseware_imagelist_image, null);
        }

        final ImageView imageView=(ImageView)convertView.findViewById(
        		R.id.img_courseware_imagelist);
        // Loading is asynchronous, so the view's size is fixed in onSuccess rather than here. A
        // failed load leaves the row at its current size.
        GlideUtils.loadImageWithCallback(getContext(), getItem(position),
                DiskCacheStrategy.DATA,0,imageView, new GlideUtils.ImageCallback() {
                    @Override
                    public void onError(Drawable placeholder) {
                    }

                    @Override
                    public void onSuccess(Drawable resource) {
                        if(null != imageView) {
                            // FIT_XY stretches the image to the view bounds; this keeps
                            // proportions only because the height is set to match the aspect ratio
                            // below.
                            if(imageView.getScaleType() != ImageView.ScaleType.FIT_XY) {
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                            RelativeLayout.LayoutParams layoutParams =
                                    (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                            // Uses the measured width minus padding when the view is laid out. If
                            // not, it derives the width from the parent minus its padding, the
                            // image padding and the margins; if neither is known, the size is left
                            // unchanged.
                            int width = 0;
                            if (imageView.getWidth() > 0) {
                                width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
                            } else if (parent != null && layoutParams != null && parent.getWidth() > 0) {
                                width = parent.getWidth() - parent.getPaddingRight() - parent.getPaddingLeft() -
                                        imageView.getPaddingLeft() - imageView.getPaddingRight() -
                                        layoutParams.leftMargin - layoutParams.rightMargin;
                            } else {
                                return;
                            }
                            // Example: content width 600 and an 800x1200 image give 600*1200/800 =
                            // 900, plus 10 top and 10 bottom padding = 920. The cast requires the
                            // image's parent in the row layout to be a RelativeLayout.
                            layoutParams.height = (int) (width * (resource.getIntrinsicHeight() * 1.0f)
                                    / resource.getIntrinsicWidth()) + imageView.getPaddingBottom() +
                                    imageView.getPaddingTop();
                            imageView.setLayoutParams(layoutParams);
                        }
                    }
                });

        return convertView;
    }


}
