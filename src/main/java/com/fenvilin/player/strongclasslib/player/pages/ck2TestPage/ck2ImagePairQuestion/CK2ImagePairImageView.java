/*
 * Shows one image inside a fixed-size frame and draws a coloured rectangular border over it, with
 * the colour chosen from an answer state. The constructors read the border width from resources
 * and inflate a child layout that holds the ImageView. setStyle picks the colour and invalidates,
 * and dispatchDraw then paints the border after the children so it sits on top of the image. The
 * last URL given to loadImage is kept, and every measure pass resets the view's layout size from
 * dimension resources and reloads that URL.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2ImagePairQuestion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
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

public class CK2ImagePairImageView extends RelativeLayout{

    private  ImageView imageView;
    /**
     * Border colour as an ARGB int. It starts at 0, which has zero alpha, so no border is visible
     * until setStyle picks an opaque colour.
     */
    private int colour;
    private int borderWidth;
    /**
     * Last URL passed to loadImage. The empty default means the measure pass has nothing to
     * reload.
     */
    private String imageUrl="";
    private int index=-1;

    public CK2ImagePairImageView(Context context) {
        super(context);
        initViews();
    }

    public CK2ImagePairImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CK2ImagePairImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        this.setBorderWidth((int)this.getResources().getDimension(R.dimen.player_test_image_border_width));
        // The layout is inflated with this view as parent only so it gets layout params;
        // attachToRoot is false, so it is attached by the addView call that follows.
        View view= LayoutInflater.from(getContext()).inflate(R.layout.ck2_image_con,this,false);
        addView(view);
        imageView=(ImageView)view.findViewById(R.id.ck2_image_con);
    }

    public void setColour(int color) {
        this.colour = color;
    }


    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    /**
     * NONE uses 0X000000, whose alpha byte is zero, so the border is drawn fully transparent;
     * WRONG and RIGHT use opaque colours. Each case invalidates so that dispatchDraw repaints with
     * the new colour.
     */
    public void setStyle(AnswerState status) {
        switch (status) {
            case NONE:
                setColour(0X000000);
                invalidate();
                break;
            case WRONG:
                setColour(0XFFFC7768);
                invalidate();
                break;
            case RIGHT:
                setColour(0XFF26B5A1);
                invalidate();
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        applyLayoutSize();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the border is painted over the image.
        super.dispatchDraw(canvas);
        Rect canvasClip = canvas.getClipBounds();
        RectF rectF = new RectF(canvasClip.left, canvasClip.top, canvasClip.right, canvasClip.bottom);

        Paint paint = new Paint();
        paint.setColor(colour);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the clip rectangle's edges, so only about half of its width
        // falls inside the visible area.
        paint.setStrokeWidth(borderWidth);
        canvas.drawRect(rectF, paint);
    }

    /**
     * Sets the view's layout params to the fixed ck2 width and height dimensions, then reloads the
     * stored image. Because onMeasure calls this, the image load repeats on every measure pass
     * while a URL is stored.
     */
    private void applyLayoutSize() {
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.width = (int) this.getResources().getDimension(R.dimen.ck2_image_view_width);
        layoutParams.height =(int)this.getResources().getDimension(R.dimen.ck2_image_view_height);
        this.setLayoutParams(layoutParams);
        if(!imageUrl.equals("")){
            loadImage(imageUrl);
        }
    }

    public void loadImage(String url){
        // The URL is stored before it is validated, so applyLayoutSize reloads exactly what was
        // last requested.
        imageUrl=url;
        if(url!=null&&!url.equals("")) {
            if(imageView!=null) {
                // Glide's DATA disk cache strategy caches the original source data rather than
                // transformed results.
                GlideUtils.loadImageWithCallback(this.getContext(), url, DiskCacheStrategy.DATA, R.drawable.defualt_pic, imageView, new GlideUtils.ImageCallback() {
                    @Override
                    public void onError(Drawable errorDrawable) {
                        // Both outcomes switch to CENTER_INSIDE, so whatever drawable ends up
                        // shown is scaled to fit without cropping. The check skips a redundant
                        // setScaleType call.
                        if(imageView!=null) {
                            if (imageView.getScaleType() != ImageView.ScaleType.CENTER_INSIDE) {
                                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(Drawable resource) {
                        if(imageView!=null) {
                            if (imageView.getScaleType() != ImageView.ScaleType.CENTER_INSIDE) {
                                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            }
                        }
                    }
                });
            }
        }
    }

}
