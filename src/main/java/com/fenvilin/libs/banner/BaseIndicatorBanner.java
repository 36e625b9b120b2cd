/*
 * The setters only store values that setup reads, so they must be called before it;
 * setIndicatorMargins is the exception and pads the dot row at once. setup installs an adapter
 * over dataList, rebuilds one dot per item and posts turnPage. Each page change, whether from the
 * timer or from the user, reaches selectIndicator through the pager listener, which restyles every
 * dot and plays the chosen animations. turnPage reposts itself while there are at least two items,
 * and stopScroll or detaching from the window cancels it.
 */
package com.fenvilin.libs.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenvilin.libs.animation.scale.ScaleAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner: pages made from a list of data by {@link #onCreateItemView(int)}, turned every
 * {@code period} seconds after a first {@code delay}, with a row of indicator dots at the bottom
 * (the current page's dot white, the others half transparent). Sizes are in dp. Setters return
 * the banner itself ({@code T}) so calls chain; {@link #setup()} builds the pages and starts
 * turning them.
 */
public abstract class BaseIndicatorBanner<E, T extends BaseIndicatorBanner<E, T>> extends FrameLayout {

    protected Context context;
    /**
     * setSource stores the caller's list itself rather than a copy.
     */
    protected List<E> dataList = new ArrayList<>();
    private final ViewPager pager;
    private final LinearLayout indicators;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Dot sizes are in dp and are turned into pixels by dp() only when setup and selectIndicator
     * run.
     */
    private float indicatorWidth = 6;
    private float indicatorHeight = 6;
    private float indicatorGap = 8;
    private float indicatorCornerRadius = 3;
    private Class<? extends ScaleAnimator> selectAnimClass;
    private Class<? extends ScaleAnimator> unselectAnimClass;
    /**
     * Both values are in seconds and are multiplied by 1000 when posted.
     */
    private long delay = 5;
    private long period = 5;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            // With zero or one item the runnable neither turns the page nor reposts itself, so the
            // cycle ends until setup runs again.
            if (dataList.size() > 1) {
                // With 3 items the pages go 0, 1, 2, 0; the last step is (2 + 1) % 3 = 0. The page
                // change then reaches selectIndicator through the listener.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % dataList.size());
                handler.postDelayed(this, period * 1000);
            }
        }
    };

    public BaseIndicatorBanner(Context context) {
        this(context, null);
    }

    public BaseIndicatorBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseIndicatorBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicators = new LinearLayout(context);
        indicators.setGravity(Gravity.CENTER);
        addView(indicators, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
            }
        });
    }

    /** The view of page {@code position}. */
    public abstract View onCreateItemView(int position);

    @SuppressWarnings("unchecked")
    private T self() {
        // The unchecked cast holds as long as each subclass names itself as T.
        return (T) this;
    }

    private int dp(float dp) {
        // Rounds to the nearest pixel: 6 dp at density 2.75 gives 16.5 + 0.5, truncated to 17 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public T setSource(List<E> list) {
        // A null source becomes an empty list, so getCount and the dot loop see zero items instead
        // of failing.
        dataList = list == null ? new ArrayList<E>() : list;
        return self();
    }

    public T setIndicatorWidth(float width) {
        indicatorWidth = width;
        return self();
    }

    public T setIndicatorHeight(float height) {
        indicatorHeight = height;
        return self();
    }

    public T setIndicatorGap(float gap) {
        indicatorGap = gap;
        return self();
    }

    public T setIndicatorCornerRadius(float radius) {
        indicatorCornerRadius = radius;
        return self();
    }

    public T setIndicatorMargins(float left, float top, float right, float bottom) {
        // These margins are applied in pixels immediately, unlike the other indicator setters,
        // which wait for setup.
        indicators.setPadding(dp(left), dp(top), dp(right), dp(bottom));
        return self();
    }

    /** The animation played on the dot of the page that becomes current. */
    public T setSelectAnimClass(Class<? extends ScaleAnimator> animClass) {
        selectAnimClass = animClass;
        return self();
    }

    /** The animation played on the dot of the page that stops being current. */
    public T setUnselectAnimClass(Class<? extends ScaleAnimator> animClass) {
        unselectAnimClass = animClass;
        return self();
    }

    /** Seconds before the first page turn. */
    public T setDelay(long seconds) {
        delay = seconds;
        return self();
    }

    /** Seconds between page turns. */
    public T setPeriod(long seconds) {
        period = seconds;
        return self();
    }

    /** Builds the pages and indicator dots from the source and starts turning the pages. */
    public void setup() {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return dataList.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = onCreateItemView(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        indicators.removeAllViews();
        for (int i = 0; i < dataList.size(); i++) {
            View dot = new View(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(indicatorWidth), dp(indicatorHeight));
            // The gap goes to the left of every dot but the first, so n dots take n - 1 gaps.
            lp.leftMargin = i == 0 ? 0 : dp(indicatorGap);
            indicators.addView(dot, lp);
        }
        // New dots have no background until selectIndicator styles them; this marks dot 0 as
        // current.
        selectIndicator(0);
        // Removes a turn still pending from an earlier setup, so repeated setup calls never run
        // two timers.
        stopScroll();
        handler.postDelayed(turnPage, delay * 1000);
    }

    public void stopScroll() {
        handler.removeCallbacks(turnPage);
    }

    /**
     * -1 means no dot has been selected yet, so the first selectIndicator plays no unselect
     * animation.
     */
    private int selected = -1;

    private void selectIndicator(int position) {
        for (int i = 0; i < indicators.getChildCount(); i++) {
            // Every dot gets a new drawable and its scale reset to 1, which undoes any earlier
            // animation before the new one plays.
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(dp(indicatorCornerRadius));
            shape.setColor(i == position ? 0xFFFFFFFF : 0x88FFFFFF);
            View dot = indicators.getChildAt(i);
            dot.setBackground(shape);
            dot.setScaleX(1f);
            dot.setScaleY(1f);
        }
        // The check is needed because setup calls selectIndicator(0) even when the source is
        // empty.
        if (position < indicators.getChildCount()) {
            play(selectAnimClass, indicators.getChildAt(position));
        }
        // selected can point past the last dot after setup rebuilt fewer dots, hence the bound
        // check.
        if (selected >= 0 && selected != position && selected < indicators.getChildCount()) {
            play(unselectAnimClass, indicators.getChildAt(selected));
        }
        selected = position;
    }

    private static void play(Class<? extends ScaleAnimator> animClass, View view) {
        if (animClass == null) {
            return;
        }
        try {
            // The class needs an accessible no-argument constructor; otherwise the reflection
            // error is rethrown unchecked.
            animClass.newInstance().playOn(view);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer so the handler no longer reposts turnPage after the banner leaves the
        // window.
        stopScroll();
        super.onDetachedFromWindow();
    }
}
