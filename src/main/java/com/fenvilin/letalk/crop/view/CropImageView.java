package com.fenvilin.letalk.crop.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenvilin.letalk.R;

/**
 * Shows the picture being cropped through an image matrix, and tells a listener the aspect ratio
 * the crop area must keep.
 */
public class CropImageView extends ImageView {

    public interface CropBoundsChangeListener {
        void onAspectRatioChanged(float cropRatio);
    }

    private CropBoundsChangeListener cropBoundsChangeListener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setCropBoundsChangeListener(CropBoundsChangeListener listener) {
        cropBoundsChangeListener = listener;
    }

    /**
     * Takes the aspect ratio from the view's attributes (x over y); none set leaves it free.
     */
    public void processStyledAttributes(TypedArray a) {
        float x = a.getFloat(R.styleable.ucrop_UCropView_ucrop_aspect_ratio_x, 0f);
        float y = a.getFloat(R.styleable.ucrop_UCropView_ucrop_aspect_ratio_y, 0f);
        float targetAspectRatio = x > 0 && y > 0 ? x / y : 0f;
        if (cropBoundsChangeListener != null) {
            cropBoundsChangeListener.onAspectRatioChanged(targetAspectRatio);
        }
    }
}
