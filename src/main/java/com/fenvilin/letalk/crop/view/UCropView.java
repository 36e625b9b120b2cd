/*
 * Hosts an image cropper with an overlay drawn on top of it, both inflated from one layout into
 * this frame. When the image view reports a new aspect ratio, a listener passes that ratio to the
 * overlay and schedules a redraw, so the overlay frame follows the crop ratio. Both children read
 * their settings from the same styled attribute set.
 */
package com.fenvilin.letalk.crop.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.fenvilin.letalk.R;

public class UCropView extends FrameLayout {

    private final GestureCropImageView cropImageView;
    private final OverlayView overlayView;

    public UCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context ,attrs,defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.ucrop_view ,this ,true);
        cropImageView = (GestureCropImageView)findViewById(R.id.image_view_crop);
        overlayView = (OverlayView) findViewById(R.id.view_overlay);
        cropImageView.setCropBoundsChangeListener(new CropImageView.CropBoundsChangeListener() {
            @Override
            public void onAspectRatioChanged(float cropRatio) {
                if(overlayView!=null){
                    overlayView.setTargetAspectRatio(cropRatio);
                    // postInvalidate is used rather than invalidate, so the redraw can be
                    // requested from any thread.
                    overlayView.postInvalidate();
                }
            }
        });

        // One TypedArray serves both children, so it is recycled only after both have read it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ucrop_UCropView);
        overlayView.processStyledAttributes(a);
        cropImageView.processStyledAttributes(a);
        a.recycle();
    }

    /**
     * Returning false tells the framework this container does not scroll, so children show their
     * pressed state at once instead of after a delay.
     */
    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    /**
     * 图片剪切器
     */
    @NonNull
    public GestureCropImageView getCropImageView() {
        return cropImageView;
    }

    /**
     * 覆盖View
     */
    @NonNull
    public OverlayView getOverlayView() {
        return overlayView;
    }
}
