/*
 * Shows a list of tags as a vertical scrolling wheel in which the row in the middle slot is the
 * selection. setItems pads the list with blank rows at both ends and builds one TextView per row
 * in a single vertical LinearLayout. After the finger lifts, a posted check polls the scroll
 * position until it stops, then snaps to the nearest row and reports it. Each scroll step restyles
 * the row under the middle slot. selectedIndex counts padded rows, so the public index methods add
 * or subtract offset.
 */
package com.fenvilin.letalk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.libs.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/****
 * 滚轮选择控件
 */

public class CodeWheelView extends ScrollView {

    public static final String TAG = CodeWheelView.class.getSimpleName();

    /***** item绘制文字大小 *****/
    private static float textSize;
    /***** 上下文 ****/
    private Context context;
    /***** 每一个Item容器 *****/
    private LinearLayout itemContainer;
    /***** 数据项 *****/
    List<TagCloudView.Tag> items;
    /***** 默认偏移量 *****/
    int offset = 1;
    /***** 可见Item个数 ****/
    int visibleItemCount;
    /***** 被选中item **/
    int selectedIndex = 1;
    // #起始延迟时间
    int scrollDelay = 50;
    /***** item高度 *****/
    int itemHeight = 40;
    //最后一次滑动的Y坐标
    int lastScrollY;
    //判断是否在滑动
    Runnable scrollChecker;
    // 选中线条高度
    int[] selectionLines;
    // #画笔类
    Paint linePaint;
    // #当前视图宽度
    int viewWidth;

    /**
     * Set on each scroll step; a Y that did not grow counts as up.
     */
    private int scrollDirection = -1;
    private static final int SCROLL_DIRECTION_UP = 0;
    private static final int SCROLL_DIRECTION_DOWN = 1;

    private OnWheelViewListener onWheelViewListener;

    private List<TagCloudView.Tag> getItems() {
        return items;
    }

    public CodeWheelView(Context context) {
        super(context);
        init(context);
    }

    public CodeWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CodeWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Copies list into items, then adds offset blank tags at each end. With offset 1, [A, B, C]
     * becomes [blank, A, B, C, blank], so A sits in the middle slot at scroll 0. An empty list
     * leaves only blanks.
     */
    public void setItems(List<TagCloudView.Tag> list) {
        if (null == items) {
            items = new ArrayList<TagCloudView.Tag>();
        }

        items.clear();
        items.addAll(list);

        // 前后补齐空白item
        for (int i = 0; i < offset; i++) {
            TagCloudView.Tag blank = new TagCloudView.Tag();
            items.add(0, blank);
            items.add(blank);
        }
        buildItemViews();
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Only stores the value, so set it before setItems; the padding, visibleItemCount and the
     * cached selection lines read it later.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Called from every constructor: hides the scrollbar, adds the one child a ScrollView holds,
     * and sets textSize and itemHeight from dp. textSize is static, so each new instance
     * overwrites it for all of them.
     */
    private void init(Context context) {
        this.context = context;
        this.setVerticalScrollBarEnabled(false);
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        this.addView(itemContainer);
        textSize = DensityUtils.dpToPx(context, 14.0F);
        itemHeight = DensityUtils.dpToPx(context, 40.0F);

        // Compares the current Y with the Y saved one delay earlier; while they differ it saves
        // the new Y and posts itself again. With itemHeight 120 and offset 1, a stop at 250 gives
        // remainder 10 and divided 2, so it scrolls to 240 and selects 3. A stop at 200 gives
        // remainder 80, which is over half, so it also scrolls to 240 and selects 3.
        scrollChecker = new Runnable() {

            @Override
            public void run() {
                int newY = getScrollY();
                if (lastScrollY - newY == 0) {
                    final int remainder = lastScrollY % itemHeight;
                    final int divided = lastScrollY / itemHeight;
                    /**
                     * 判断选择item
                     */
                    if (remainder == 0) {
                        // 居中
                        selectedIndex = divided + offset;

                        notifySelected();
                    } else {
                        if (remainder > itemHeight / 2) {
                            // 超过一半取之后一个
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // The listener is told as soon as smoothScrollTo starts,
                                    // before the animated scroll reaches the row.
                                    smoothScrollTo(0, lastScrollY - remainder + itemHeight);
                                    selectedIndex = divided + offset + 1;

                                    notifySelected();
                                }
                            });

                        } else {
                            // 不够一半取前一个
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    smoothScrollTo(0, lastScrollY - remainder);
                                    selectedIndex = divided + offset;

                                    notifySelected();
                                }
                            });
                        }

                    }


                } else {
                    //更新最后一次滚动的位置
                    lastScrollY = getScrollY();
                    postDelayed(scrollChecker, scrollDelay);
                }
            }
        };
    }

    /**
     * Saves the current Y as the baseline and queues the first poll; onTouchEvent calls this on
     * each finger lift.
     */
    public void scheduleScrollCheck() {
        lastScrollY = getScrollY();
        postDelayed(scrollChecker, scrollDelay);
    }

    /**
     * 构建每一个item View
     */
    private void buildItemViews() {
        // Offset 1 gives 3 visible rows and offset 2 gives 5. Old rows are removed first, so a
        // second setItems replaces the rows. updateItemStyles(0) then highlights child offset, the
        // caller's first item.
        visibleItemCount = offset * 2 + 1;
        itemContainer.removeAllViews();
        for (TagCloudView.Tag v : items) {
            itemContainer.addView(createItemView(v));
        }
        updateItemStyles(0);
    }

    /**
     * 创建自定义日期itemView
     */
    private TextView createItemView(TagCloudView.Tag v) {
        TextView view = new TextView(context);
        // Each row is 40dp tall, the same value init gives itemHeight, so row edges fall on
        // multiples of itemHeight.
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getContext(), 40.0F)));
        view.setSingleLine(true);
        view.setTextSize(14);//set in dip!!!
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);//change to px
        view.setText(v.text);
        view.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dpToPx(context, 5.0F);
        view.setPadding(padding, padding, padding, padding);

        // Runs only while itemHeight is 0, which init's 40dp value avoids. The cast needs this
        // view's layout params to be LinearLayout ones.
        if (0 == itemHeight) {
            itemHeight = measureHeight(view);
            itemContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, itemHeight * visibleItemCount));
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.getLayoutParams();
            this.setLayoutParams(new LinearLayout.LayoutParams(lp.width, itemHeight * visibleItemCount));
        }
        return view;
    }

    /**
     * 滑动监听事件
     */
    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // Restyles on every scroll step, so the highlight follows a drag or fling and doesn't wait
        // for the snap.
        updateItemStyles(y);
        // update scroll direction
        if (y > oldy) {
            scrollDirection = SCROLL_DIRECTION_DOWN;
        } else {
            scrollDirection = SCROLL_DIRECTION_UP;
        }
    }

    /**
     * 更新每一个item样式
     */
    private void updateItemStyles(int y) {

        // Uses the same rounding as the snap in scrollChecker. With itemHeight 120 and offset 1, y
        // 300 gives remainder 60, which is not over half, so child 3 is highlighted; y 301 gives
        // child 4.
        int position = y / itemHeight + offset;
        int remainder = y % itemHeight;
        int divided = y / itemHeight;

        int selectPosition = 0;

        if (remainder == 0) {
            // 居中
            selectPosition = offset + divided;
        } else {
            if (remainder > itemHeight / 2) {
                // 超过一半取之后一个
                selectPosition = offset + divided + 1;
            } else {
                // 不够一半取前一个
                selectPosition = position;
            }
        }


        int childSize = itemContainer.getChildCount();
        for (int i = 0; i < childSize; i++) {
            TextView itemView = (TextView) itemContainer.getChildAt(i);
            if (null == itemView) {
                return;
            }
            // All other rows are reset in the same pass, which clears the previous highlight.
            if (selectPosition == i ) {
                itemView.setTextColor(Color.parseColor("#4ea375"));
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize + 2);
                itemView.setBackgroundResource(R.color.color_f5f7f8);
            } else {
                itemView.setTextColor(Color.parseColor("#999999"));
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
                itemView.setBackgroundResource(R.color.color_ffffff);
            }
        }
    }

    /**
     * Built on the first call and then cached, so later changes to offset or itemHeight leave the
     * lines where they were. With offset 1 and itemHeight 120 they are at 120 and 240.
     */
    private int[] getSelectionLines() {
        if (selectionLines == null) {
            selectionLines = new int[2];
            selectionLines[0] = itemHeight * offset;
            selectionLines[1] = itemHeight * (offset + 1);
        }
        return selectionLines;
    }

    /**
     * Ignores the drawable passed in and installs one that draws the two selection lines across
     * viewWidth. Until a size is known, viewWidth falls back to the display width, and that needs
     * the context to be an Activity.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (viewWidth == 0) {
            viewWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        }

        if (null == linePaint) {
            linePaint = new Paint();
            linePaint.setColor(Color.parseColor("#00000000"));
            linePaint.setStrokeWidth(DensityUtils.dpToPx(context, 1.0F));
        }

        background = new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                canvas.drawLine(0, getSelectionLines()[0], viewWidth, getSelectionLines()[0], linePaint);
                canvas.drawLine(0, getSelectionLines()[1], viewWidth, getSelectionLines()[1], linePaint);
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter cf) {
            }

            @Override
            public int getOpacity() {
                return 0;
            }
        };
        super.setBackgroundDrawable(background);

    }

    // #视图尺寸变化监听器
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Saves the real width first, so the lines span this view and not the display.
        viewWidth = w;
        setBackgroundDrawable(null);
    }

    /**
     * 通知监听器
     */
    private void notifySelected() {
        // Passes the padded index, so with offset 1 the listener's id is one more than
        // getSeletedIndex returns.
        if (null != onWheelViewListener) {
            onWheelViewListener.onItemSelected(selectedIndex, items.get(selectedIndex));
        }
    }


    /**
     * Takes an index in the caller's list. selectedIndex changes at once, but the scroll is posted
     * to run later. The listener is not called here.
     */
    public void setSeletion(final int index) {
        selectedIndex = offset + index;
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, index * itemHeight);
            }
        });

    }

    public TagCloudView.Tag getSeletedItem() {
        return items.get(selectedIndex);
    }

    public int getSeletedIndex() {
        return selectedIndex - offset;
    }

    // #调整弹性系数
    @Override
    public void fling(int velocityY) {
        // Passes a third of the release speed to ScrollView, so a fling of 3000 px/s travels like
        // one of 1000 px/s.
        super.fling(velocityY / 3);
    }

    // #监听触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A fling after the lift keeps changing Y, so the check keeps reposting until the fling
        // ends.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            scheduleScrollCheck();
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 获取itemView高度
     */
    private int measureHeight(View itemView) {
        measureView(itemView);
        return itemView.getMeasuredHeight();

    }

    /**
     * 测量视图
     */
    private void measureView(View itemView) {
        // Width is left unconstrained and height gets a very large AT_MOST bound, so the row
        // reports its natural height.
        itemView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    public OnWheelViewListener getOnWheelViewListener() {
        return onWheelViewListener;
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }


    /**
     * 自定义WheelView监听器
     */
    public static class OnWheelViewListener {
        public void onItemSelected(int id, TagCloudView.Tag item) {
        }
    }

    public interface WheelScrollListener {
        void onScrollEnd();

        void onScrollStart();

        void onItemScrolled(TagCloudView.Tag item);
    }

}
