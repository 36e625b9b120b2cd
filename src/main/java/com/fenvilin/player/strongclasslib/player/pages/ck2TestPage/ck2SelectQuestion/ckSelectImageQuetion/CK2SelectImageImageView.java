/*
 * Renders one answer image inside an inflated ck2_image_con layout and draws a coloured rectangle
 * over it after the children are drawn. The owning stem sets its position, loads the option image
 * through GlideUtils and, on a tap, calls setStyle, which only changes the border colour and
 * requests a redraw. applyDefaultSize resets the layout size from dimension resources and reloads
 * the last URL passed to loadImage, so the view must already have layout params from a parent.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2SelectQuestion.ckSelectImageQuetion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.utils.GlideUtils;
import com.fenvilin.player.strongclasslib.utils.LogUtils;

public class CK2SelectImageImageView extends RelativeLayout {

    private int borderWidth;
    private int colour; //边框颜色
    /**
     * Index of this option in the stem's answers list; the stem's click handler reads it back to
     * find and mark the matching SelectOption.
     */
    private int position = 0;
    /**
     * Last URL given to loadImage, stored even when null or empty, so applyDefaultSize reloads
     * exactly what was last requested.
     */
    private String imageUrl = "";
    private ImageView imageView;
    private int state = -1;
    View contentView;

    public CK2SelectImageImageView(Context context) {
        super(context);
        init();
    }

    public CK2SelectImageImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CK2SelectImageImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBorderWidth((int) getResources().getDimension(R.dimen.player_test_image_border_width));
        // Inflated without attaching, so the layout params are generated for this view as parent,
        // then added by hand; imageView is looked up inside it.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.ck2_image_con, this, false);
        this.addView(contentView);
        imageView = (ImageView) contentView.findViewById(R.id.ck2_image_con);
    }

    public void setColour(int colour) {
        this.colour = colour;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setStyle(AnswerState state) {
        switch (state) {
            case NONE:
                // Colour 0 has zero alpha, so the border drawn in dispatchDraw becomes invisible.
                setColour(0);
                invalidate();
                break;
            case WRONG:
                // Both answer colours have full alpha; invalidate makes dispatchDraw repaint the
                // border with the new colour.
                setColour(0xFFFC7768);
                invalidate();
                break;
            case RIGHT:
                setColour(0xFF26B5A1);
                invalidate();
                break;
            // Any other AnswerState keeps the current colour and does not redraw.
            default:
                break;
        }
    }

    /**
     * 给自身添加边框
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the stroke lands on top of the image.
        super.dispatchDraw(canvas);

        // The border follows the canvas clip bounds rather than the view's measured size.
        Rect rect = canvas.getClipBounds();

        RectF rectF = new RectF(rect.left, rect.top, rect.right, rect.bottom);

        // A new Paint is built on each draw, using the colour from setStyle and the width from
        // init.
        Paint paint = new Paint();
        paint.setColor(colour);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        canvas.drawRect(rectF, paint);
    }

    /**
     * Apply the default size of the image on screen and reload the image
     */
    void applyDefaultSize() {
        LogUtils.logDebug("test_resize");
        // getLayoutParams is null until the view has a parent, so this must run after the stem has
        // built its rows; onPageReady reaches it through resizeImages.
        ViewGroup.LayoutParams params = getLayoutParams();

        params.width = (int) getResources().getDimension(R.dimen.ck2_image_view_width);
        params.height = (int) getResources().getDimension(R.dimen.ck2_image_view_height);

        setLayoutParams(params);
        // Reloads with the stored URL; a null or empty one loads nothing.
        loadImage(imageUrl);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void loadImage(String imageUrl) {
        this.imageUrl = imageUrl;

        // Null or empty URLs skip loading, but have already replaced the stored URL.
        if (imageUrl != null && !imageUrl.equals("")) {

            if (imageView != null) {
                // Images are cached on disk as DATA; both success and error switch the scale type
                // to CENTER_INSIDE, so whatever drawable ends up shown fits inside the bounds
                // without cropping.
                GlideUtils.loadImageWithCallback(getContext(), imageUrl, DiskCacheStrategy.DATA, R.drawable.defualt_pic, imageView, new GlideUtils.ImageCallback() {
                    @Override
                    public void onSuccess(Drawable drawable) {
                        if (imageView != null && imageView.getScaleType() != ImageView.ScaleType.CENTER_INSIDE) {
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        }
                    }

                    @Override
                    public void onError(Drawable drawable) {
                        if (imageView != null && imageView.getScaleType() != ImageView.ScaleType.CENTER_INSIDE) {
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        }
                    }
                });
            }
        }
    }
}
