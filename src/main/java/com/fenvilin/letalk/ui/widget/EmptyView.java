/*
 * A frame layout that inflates a fixed empty-state layout into itself and exposes setters for its
 * image, its title text, the title's spacing and alignment, and the content block's gravity. Each
 * setter acts on child views found once in initView, so every constructor path reaches the
 * three-argument constructor before any setter can be used.
 */
package com.fenvilin.letalk.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;

public class EmptyView extends FrameLayout {

    private RelativeLayout contentLayout;
    private ImageView emptyImage;
    private TextView titleView;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context) {
        this(context, null);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the children directly, which is why the
        // findViewById calls below succeed.
        inflater.inflate(R.layout.view_empty, this);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        emptyImage = (ImageView) findViewById(R.id.iv_empty);
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    /**
     * Also forces the image visible, undoing an earlier setImageVisibility with GONE or INVISIBLE.
     */
    public void setEmptyImage(int imgRes) {
        emptyImage.setImageResource(imgRes);
        emptyImage.setVisibility(View.VISIBLE);
    }

    public void setImageVisibility(int visibility) {
        emptyImage.setVisibility(visibility);
    }

    public void setEmptyGravity(int gravity) {
        // Replaces the content block's params entirely, so width becomes match-parent, height
        // wrap-content, and any margins from the layout file are lost.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = gravity;
        contentLayout.setLayoutParams(params);
    }

    public void setEmptyTitle(String title) {
        titleView.setText(title);
    }

    public void setLineSpace(float add, float multip) {
        titleView.setLineSpacing(add, multip);
    }

    /**
     * Aligns the text inside the title view, not this frame's children.
     */
    public void setGravity(int gravity) {
        titleView.setGravity(gravity);
    }


    public void setEmptyTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setErrorView() {
        emptyImage.setVisibility(View.VISIBLE);
        // INVISIBLE still reserves the title's space in the layout while hiding it.
        titleView.setVisibility(View.INVISIBLE);
    }
}
