/*
 * Shows a rating as a fan of star icons along the upper arc of a square area. setResultData picks
 * the primary or upper-tier ladder number and star count from the grade info. applyLevel maps the
 * ladder number to an angle group and an icon count, and setData rebuilds the children from a list
 * of yellow and grey bitmaps. onMeasure sets the shared size field from a dimension resource, and
 * onLayout reads that size and groupIndex, so a measure pass must precede layout after the level
 * changes.
 */
package com.fenvilin.player.strongclasslib.custom.incentive;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.entity.result.ScoreResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示当前星级评分
 */
public class CircleMenuCmake extends ViewGroup {

    /**
     * Side of the square view in pixels; overwritten in every onMeasure and then read by onLayout
     * for the circle centre and radius.
     */
    private int size = 480;
    /**
     * Degrees measured clockwise from the positive x axis, because screen y grows downward, so 270
     * is straight above the centre and each group is symmetric around it.
     */
    private int [] threeItemAngles = {230, 270, 310};
    private int [] fourItemAngles = {210, 250, 290, 330};
    private int [] fiveItemAngles = {190, 230, 270, 310, 350};
    /**
     * Indexed by groupIndex; group i holds i + 3 angles, one for each child that onLayout
     * positions.
     */
    private int [][] angleGroups = {threeItemAngles, fourItemAngles, fiveItemAngles};
    private int groupIndex;
    /**
     * When true, nLadderNum and nStars are read instead of ladderNum and stars.
     */
    private boolean useUpperTier;

    private ScoreResponse.GradeInfo result;
    /**
     * Stays -1 until a level from 1 to 6 is applied; a count of -1 makes buildStars loop zero
     * times.
     */
    private int currentCount = -1;

    public CircleMenuCmake(Context context) {
        this(context,null);
    }

    public CircleMenuCmake(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CircleMenuCmake(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every child gets the same exact square, and the view ignores the parent's specs. For
        // size 480, children are 160 + 16 = 176 pixels.
        size = (int) getResources().getDimension(R.dimen.rank_progress_bar_width_cmake);
        setMeasuredDimension(size,size);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childwidthSpec = MeasureSpec.makeMeasureSpec(
                    size/3	+size/30, MeasureSpec.EXACTLY);
            int childheightSpec = MeasureSpec.makeMeasureSpec(
                    size/3	+size/30, MeasureSpec.EXACTLY);
            child.measure(childwidthSpec, childheightSpec);
        }
    }

    @Override
    protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            int width = childView.getMeasuredWidth();
            float r = size / 3.0F + size / 30.0F;  //圆周的半径
            // Each child is centred on the point at its angle, on radius r around (size/2,
            // size/2); height reuses the measured width because children are square. With size 480
            // and angle 270: r = 176, cos = 0, sin = -1, so left = 240 + 0 - 88 = 152 and top =
            // 240 - 176 - 88 = -24, which places the child partly above the top edge.
            int left = (int) (size/2 + Math.round(r
                    * Math.cos(Math.toRadians(angleGroups[groupIndex][i])))
                    - width / 2);
            int top = (int) (size/2 + Math.round(r
                    * Math.sin(Math.toRadians(angleGroups[groupIndex][i]))) - width
                    / 2);
            childView.layout(left, top, left + width, top + width);
        }
    }

    /**
     * 设置分数信息
     */
    public synchronized void setResultData(ScoreResponse result, boolean isFirstIncentive, boolean result2) {
        if (result != null) {
            this.result = result.getResult();
            this.useUpperTier = result2;
            applyLevel(useUpperTier ? this.result.nLadderNum : this.result.ladderNum);
        }
    }

    /**
     * Levels pair up: 1 and 2 give three icons, 3 and 4 give four, and 5 and 6 give five. Any
     * other level keeps groupIndex and currentCount from the previous call and rebuilds with those
     * values.
     */
    private void applyLevel(int level) {
        switch (level) {
            case 1:
                groupIndex = 0;
                currentCount = 3;
                break;

            case 2:
                groupIndex = 0;
                currentCount = 3;
                break;

            case 3:
                groupIndex = 1;
                currentCount = 4;
                break;
            case 4:
                groupIndex = 1;
                currentCount = 4;
                break;
            case 5:
                groupIndex = 2;
                currentCount = 5;
                break;
            case 6:
                groupIndex = 2;
                currentCount = 5;
                break;
        }

        setData(currentCount);
    }

    public void setData(int count) {
        // Clearing first keeps repeated calls from stacking icons; children are recreated rather
        // than updated.
        if (getChildCount() > 0) {
            removeAllViews();
        }

        List<Bitmap> stars = buildStars(count);

        for (int i = 0; i < stars.size(); i++) {
            // One inflated item per bitmap, added in list order, so the first child takes the
            // first angle in onLayout.
            View view = View.inflate(getContext(), R.layout.circle_menu_cmake_item_phone, null);
            final ImageView imageView = (ImageView) view.findViewById(R.id.iv);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            imageView.setLayoutParams(params);
            imageView.setImageBitmap(stars.get(i));
            addView(view);
        }
    }

    private List<Bitmap> buildStars(int count) {
        Resources resources = getResources();
        List<Bitmap> starBitmaps = new ArrayList<>();
        // Any exception here, for example result still being null because setResultData has not
        // run, is swallowed and the list built so far is returned, which may be empty.
        try {
            Bitmap yellow = BitmapFactory.decodeResource(resources, R.drawable.star_yellow);
            Bitmap grey = BitmapFactory.decodeResource(resources, R.drawable.star_gray);
            // The first stars icons are yellow and the rest grey. For example, count 5 with 3
            // stars gives yellow, yellow, yellow, grey, grey. A star value above count fills every
            // icon yellow.
            int stars = useUpperTier ? result.nStars : result.stars;
            for (int i = 0; i < count; i++) {
                if (i < stars) {
                    starBitmaps.add(yellow);
                } else {
                    starBitmaps.add(grey);
                }
            }
        } catch (Exception e) {
        }

        return starBitmaps;
    }

     /**
      * Applies visibility to the passed view, not to this layout.
      */
     public void setVisibility(View view, int visibility) {
        view.setVisibility(visibility);
    }
}
