/*
 * Shows a list of Tag values as clickable text children and positions them itself while measuring.
 * Without expandable mode the tags wrap over as many rows as needed; in expandable mode they sit
 * in one row, followed by a "more" view and a right-aligned arrow. setTags inflates one child per
 * tag, marks the one whose id matches the selected tag, and sends its clicks to the
 * OnTagClickListener. Each onMeasure measures the children, replaces the extra views in expandable
 * mode, calls layout() on the children, and uses the resulting bottom edge as the height.
 */
package com.fenvilin.letalk.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilin.letalk.R;

import java.io.Serializable;
import java.util.List;

public class TagCloudView extends ViewGroup {
  /**
   * Marker set on every text child. In expandable mode, views without it count as the arrow or
   * "more" view and are removed and re-added on each measure.
   */
  private static final Integer textTag = 1;
  private static final String TAG = TagCloudView.class.getSimpleName();
  private ImageView arrowView = null;
  private TextView moreView = null;
  /**
   * Size of the "more" view from the latest measure. layoutSingleLine resets moreWidth to 0 when
   * every tag fits, which gives that space back to the tags.
   */
  private int moreWidth = 0;
  private int moreHeight = 0;
  private int itemLayout;
  private List<Tag> tags;
  private Tag selectedTag;
  private OnTagClickListener onTagClickListener;
  private int viewWidth;
  private int viewHeight;
  private LayoutInflater inflater;
  private float textSize;
  private int textColor;
  private int tagBackground;
  /**
   * Stays 0 while showArrow is false, so then no space is reserved for an arrow.
   */
  private int arrowWidth;
  private int arrowHeight;
  private int padding;
  private int itemSpacing;
  private int lineSpacing;
  private String moreText;
  private boolean interceptable;
  private int arrowResource;
  private boolean expandable;
  private boolean showArrow;
  private boolean showMore;

  public TagCloudView(Context context) {
    this(context, null);
  }

  public TagCloudView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TagCloudView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflater = LayoutInflater.from(context);
    // defStyleAttr is passed both as the style attribute and as the default style resource. The
    // dimension defaults below are raw pixel values.
    TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TagCloudView, defStyleAttr, defStyleAttr);
    textSize = typedArray.getDimension(R.styleable.TagCloudView_tcvTextSize, 14.0F);
    textColor = typedArray.getColor(R.styleable.TagCloudView_tcvTextColor, Color.WHITE);
    tagBackground = typedArray.getResourceId(R.styleable.TagCloudView_tcvBackground, R.drawable.tag_background);
    padding = typedArray.getDimensionPixelSize(R.styleable.TagCloudView_tcvPadding, 6);
    itemSpacing = typedArray.getDimensionPixelSize(R.styleable.TagCloudView_tcvItemSpacing, 8);
    lineSpacing = typedArray.getDimensionPixelSize(R.styleable.TagCloudView_tcvLineSpacing, 5);
    interceptable = typedArray.getBoolean(R.styleable.TagCloudView_tcvInterceptable, true);
    arrowResource = typedArray.getResourceId(R.styleable.TagCloudView_tcvArrow, R.drawable.tt_default_arrow);
    expandable = typedArray.getBoolean(R.styleable.TagCloudView_tcvExpandable, false);
    showArrow = typedArray.getBoolean(R.styleable.TagCloudView_tcvShowArrow, true);
    showMore = typedArray.getBoolean(R.styleable.TagCloudView_tcvShowMore, true);
    moreText = typedArray.getString(R.styleable.TagCloudView_tcvMoreText);
    itemLayout = typedArray.getResourceId(R.styleable.TagCloudView_tcvItemLayout, R.layout.item_tag);
    typedArray.recycle();
  }

  @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Returns true, so the children get no touch events, only when the view is expandable and
    // interceptable is false. In every other case the default decision applies.
    return (!interceptable && expandable) || super.onInterceptTouchEvent(ev);
  }

  /**
   * Kept empty because onMeasure already calls layout() on every child it positions.
   */
  @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {

  }

  @SuppressLint("DrawAllocation") @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    viewWidth = MeasureSpec.getSize(widthMeasureSpec);
    viewHeight = MeasureSpec.getSize(heightMeasureSpec);

    measureChildren(widthMeasureSpec, heightMeasureSpec);

    addExtraViews(widthMeasureSpec, heightMeasureSpec);

    //real layout
    int left = 0;
    // Both layout routines overwrite the top on their first child, so this value only counts when
    // there are no children. The height is then lineSpacing + padding, which is 11 px with the
    // defaults.
    int top = lineSpacing;
    int measureHeight = 0;
    if (expandable) {
      measureHeight = layoutSingleLine(left, top);
    } else {
      measureHeight = layoutMultiLine(left, top);
    }

    // The width is always the spec size, whatever its mode. Only the height falls back to the
    // laid-out content, and only when its mode is not EXACTLY.
    int realWidth = viewWidth;
    int realHeight = heightMode == MeasureSpec.EXACTLY ? viewHeight : measureHeight;

    setMeasuredDimension(realWidth, realHeight);
  }

  private void addExtraViews(int widthMeasureSpec, int heightMeasureSpec) {
    if (expandable) {
      // Each measure pass adds a fresh arrow and "more" view, so the previous pass's ones go first.
      for (int i = getChildCount() - 1; i >= 0; i--) {
        if (!textTag.equals(getChildAt(i).getTag())) {
          removeViewAt(i);
        }
      }
      //expand arrow
      if (showArrow) {
        arrowView = new ImageView(getContext());
        arrowView.setImageResource(arrowResource);
        arrowView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        arrowView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        measureChild(arrowView, widthMeasureSpec, heightMeasureSpec);
        arrowWidth = arrowView.getMeasuredWidth();
        arrowHeight = arrowView.getMeasuredHeight();
        addView(arrowView);
      }

      //expand more
      if (showMore) {
        // Inflated without a parent, so layout params are set by hand below before it is measured.
        moreView = (TextView) inflater.inflate(itemLayout, null);
        // Only the default item layout gets the configured background, size and color. A custom
        // layout keeps its own styling.
        if (itemLayout == R.layout.item_tag) { //check default layout
          moreView.setBackgroundResource(tagBackground);
          moreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
          moreView.setTextColor(textColor);
        }
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        moreView.setLayoutParams(lp);
        moreView.setText(moreText == null || moreText.equals("") ? " … " : moreText);
        measureChild(moreView, widthMeasureSpec, heightMeasureSpec);
        moreHeight = moreView.getMeasuredHeight();
        moreWidth = moreView.getMeasuredWidth();
        addView(moreView);
        moreView.setOnClickListener(new OnClickListener() {
          @Override public void onClick(View view) {
            if (onTagClickListener != null) {
              // null tells the listener that the "more" view was clicked rather than a tag.
              onTagClickListener.onTagClick(null);
            }
          }
        });
      }
    }
  }

  //单行均匀布局
  private int layoutSingleLine(int left, int top) {
    // childLeft is a running edge, and each tag is laid out with its right side at childLeft +
    // lineSpacing. Example with padding 6, itemSpacing 8, lineSpacing 5 and widths 40 and 30: the
    // first tag has childLeft 46 and spans 11 to 51; the second has childLeft 84 and spans 59 to
    // 89, leaving an 8 px gap.
    int childLeft = left + padding;
    int childTop = top;
    // Sum of (width + padding) over the text children, plus two itemSpacing. Widths 40 and 30 with
    // the defaults give 46 + 36 + 16 = 98.
    int textTotalWidth = getTextTotalWidth();
    //all tags fit beside the arrow, the more text is not laid out
    if (textTotalWidth < viewWidth - arrowWidth) {
      moreView = null;
      moreWidth = 0;
    }

    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      int childWidth = child.getMeasuredWidth();
      int childHeight = child.getMeasuredHeight();
      if (i == 0) {
        childLeft += childWidth;
        // The first child's height fixes the row's bottom edge, and later children share that
        // bottom.
        childTop = padding + childHeight;
      } else {
        childLeft += (itemSpacing + childWidth); //子View横向边距
      }
      // Non-text children still advance childLeft above but are not positioned in this loop.
      if (child.getTag() != null && textTag.equals(child.getTag())) { //text child
        if (childLeft + itemSpacing + padding + padding + moreWidth + arrowWidth >= viewWidth) { //leave space for arrow and more text
          //leave space for arrow and more text view
          childLeft -= (padding + childWidth);
          break;
        }
        int right = childLeft + lineSpacing;
        int childBottom = childTop;
        int left1 = right - childWidth;
        int top1 = childBottom - childHeight;
        //子View布局
        child.layout(left1, top1, right, childBottom);
      }
    }

    if (moreView != null) {
      //more view
      int leftMore = childLeft + padding + lineSpacing;
      int childBottom2 = childTop;
      int rightMore = leftMore + moreWidth;
      int top2 = childBottom2 - moreHeight;
      moreView.layout(leftMore, top2, rightMore, childBottom2);
    }

    int ownBottom = childTop + padding;
    if (arrowView != null) {
      // Right-aligned inside the padding and centred between 0 and ownBottom. For example,
      // ownBottom 40 and arrowHeight 20 give a top of 10.
      arrowView.layout(viewWidth - arrowWidth - padding, (ownBottom - arrowHeight) / 2, viewWidth - padding, (ownBottom - arrowHeight) / 2 + arrowHeight);
    }
    // The row bottom plus bottom padding becomes the measured height when the height mode is not
    // EXACTLY.
    return ownBottom;
  }

  //多行布局
  private int layoutMultiLine(int left, int top) {
    // Places every child in order and wraps when its right side plus itemSpacing and padding would
    // pass viewWidth; each right side sits at childLeft + itemSpacing. Example with viewWidth 100,
    // padding 6, itemSpacing 8 and two 40 px tags: the first ends at 54. The second would reach 92
    // + 14 = 106, so it wraps to a new row spanning 14 to 54.
    int childLeft = left;
    int childTop = top;

    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      int width = child.getMeasuredWidth();
      int height = child.getMeasuredHeight();
      childLeft += (padding + width);
      if (i == 0) {
        childTop = padding + height;
      }
      if (childLeft + itemSpacing + padding > viewWidth) {
        childLeft = padding + width;
        // The new row is lineSpacing plus the wrapping child's height lower, so the row pitch
        // follows that child's height.
        childTop += (lineSpacing + height);
        int right = childLeft + itemSpacing;
        int bottom = childTop;
        int left1 = right - width;
        int top1 = bottom - height;
        child.layout(left1,top1,right,bottom);
      } else {
        int right = childLeft + itemSpacing;
        int bottom = childTop;
        int left1 = right - width;
        int top1 = bottom - height;
        child.layout(left1,top1,right,bottom);
      }
    }
    return childTop + padding;
  }

  private int getTextTotalWidth() {
    int totalWidth = 0;
    // Returns 0 with no children. With children, any non-null tag must be an Integer, because it
    // is cast before comparing.
    if (getChildCount() != 0) {
      int temp = 0;
      for (int i = 0; i < getChildCount(); i++) {
        View child = getChildAt(i);
        if (child.getTag() != null && ((Integer) child.getTag()).intValue() == textTag.intValue()) {
          temp += (child.getMeasuredWidth() + padding);
        }
      }
      totalWidth = temp + itemSpacing * 2;
    }
    return totalWidth;
  }

  @Override public LayoutParams generateLayoutParams(AttributeSet attrs) {
    return super.generateLayoutParams(attrs);
  }

  public void setTags(List<Tag> tags, Tag selectedTag) {
    this.tags = tags;
    this.selectedTag = selectedTag;

    // New views are appended after the children already present, including those from an earlier
    // call. A null or empty list adds nothing.
    if (this.tags != null && this.tags.size() > 0) {
      for (int i = 0; i < this.tags.size(); i++) {
        TextView item = (TextView) inflater.inflate(itemLayout, null);
        if (itemLayout == R.layout.item_tag) {
          item.setBackgroundResource(tagBackground);
          item.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
          item.setTextColor(textColor);
        }
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        item.setLayoutParams(lp);
        item.setText(this.tags.get(i).text);
        // Selection uses id equality alone, so a different Tag object with the same id is still
        // marked.
        if (this.selectedTag != null && this.selectedTag.id == this.tags.get(i).id) {
          item.setSelected(true);
        } else {
          item.setSelected(false);
        }
        // Marks the view as a text child for the measure and width code.
        item.setTag(textTag);

        final Tag tag = this.tags.get(i);
        item.setOnClickListener(new OnClickListener() {
          @Override public void onClick(View view) {
            if (onTagClickListener != null) {
              // Reports the tag this view shows, also after a later setTags gave a new list.
              onTagClickListener.onTagClick(tag);
            }
          }
        });
        addView(item);
      }
    }
    postInvalidate();
  }

  public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
    this.onTagClickListener = onTagClickListener;
  }

  public interface OnTagClickListener {
    void onTagClick(Tag tag);
  }

  public static class Tag implements Serializable {
    /**
     * Compared with selectedTag's id to decide which item is selected.
     */
    public long id;
    public String text;

    public Tag() {
    }

    /**
     * @param id tag id
     * @param text tag text
     */
    public Tag(long id, String text) {
      this.id = id;
      this.text = text;
    }
  }
}
