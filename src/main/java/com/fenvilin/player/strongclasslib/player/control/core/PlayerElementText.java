/*
 * Displays a rich text element loaded from an XML node, drawn over a rounded, bordered background.
 * loadFromXml reads the border width, background and border colors, corner radius and content
 * text, then invalidates. Once base info and a screen scale exist, onMeasure turns the HTML
 * content into scaled spans and puts them in the inflated TextView. setTextColor rewrites every
 * foreground color span and keeps the result in spannableText, which stops onMeasure from
 * overwriting it; a negative color restores the parsed spans and clears that cache. Touches on the
 * inner layout go through a page gesture detector.
 */
package com.fenvilin.player.strongclasslib.player.control.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.GestureDetectorCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.control.PlayerElement;
import com.fenvilin.player.strongclasslib.player.pages.PageGestureListener;
import com.fenvilin.player.strongclasslib.utils.TimeUtils;
import com.fenvilin.player.strongclasslib.utils.LogUtils;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.HtmlUtils;
import com.fenvilin.player.strongclasslib.utils.XmlUtils;

import org.w3c.dom.Element;

public class PlayerElementText extends PlayerElement {
    protected float borderWidth = 0;
    protected String text;
    private int radius;
    /**
     * 0xffffff has no alpha bits, so until bgc is parsed the fill is fully transparent; the same
     * holds for borderColor until bdc is parsed.
     */
    protected int backgroundColor = 0xffffff;
    protected int borderColor = 0xffffff;

    /**
     * Holds the recolored spans from setTextColor; while it is non-null, onMeasure leaves the
     * TextView text alone.
     */
    private SpannableStringBuilder spannableText;
    private Paint paint;
    private TextView textView;

    public PlayerElementText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public PlayerElementText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerElementText(Context context) {
        this(context, null);
    }

    // 初始化视图并加载至文档中
    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View textElementView = layoutInflater.inflate(R.layout.text_view, null); // 布局层
        addView(textElementView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        paint = new Paint();
        textView = (TextView) findViewById(R.id.txt_view_show_text);

        PageGestureListener pageGestureListener = new PageGestureListener();
        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getContext(), pageGestureListener);
        // Touches on the inflated layout go to a gesture detector with a page listener, and its
        // return value decides whether the touch is consumed.
        textElementView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    public void loadFromXml(Element node) {
        // bw is parsed as a float and r as an integer, so a non-numeric value throws
        // NumberFormatException.
        if (node.hasAttribute("bw")) {
            borderWidth = Float.parseFloat(node.getAttribute("bw"));
        }
        if (node.hasAttribute("bgc")) {
            backgroundColor = TimeUtils.parseColor(node.getAttribute("bgc"), 0);
        }
        if (node.hasAttribute("bdc")) {
            borderColor = TimeUtils.parseColor(node.getAttribute("bdc"), 0);
        }
        if (node.hasAttribute("r")) {
            radius = Integer.parseInt(node.getAttribute("r"));
        }
        text = XmlUtils.getChildText(node, "content");
        // Requests a redraw so dispatchDraw picks up the new colors, width and radius.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The corner radius is scaled, then halved: r = 20 gives scaleFont(20) / 2 for both the x
        // and y radii.
        float r = ScreenScaleUtils.scaleFont(radius) / 2f;
        final float strokeWidth = ScreenScaleUtils.scaleFont(borderWidth);
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        // The fill is drawn first and the border stroke second over the same rectangle, so the
        // border sits on top; the stroke is centered on the view edge, so half of it falls outside
        // the bounds.
        canvas.drawRoundRect(rectF, r, r, paint);

        this.paint.setStrokeWidth(strokeWidth);
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(rectF, r, r, paint);
        // Children, including the inflated text layout, are drawn last, above the background and
        // border.
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Text is only set once baseInfo and a non-zero screen scale exist, because the spans are
        // scaled; a non-null spannableText means setTextColor already set the text, so it is not
        // replaced.
        if (spannableText == null && baseInfo != null && text != null && ScreenScaleUtils.scale != 0) {
            if (text == "") {
                textView.setText("");
            } else {
                textView.setText(ScreenScaleUtils.scaleSpans(HtmlUtils.parseHtml(text)));
            }
        }

    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }

    //设置文字颜色
    public void setTextColor(int color) {
        LogUtils.logDebug("change text color  %d", color);
        // Same preconditions as onMeasure; with empty text the call does nothing beyond logging.
        if (baseInfo != null && text != null && ScreenScaleUtils.scale != 0) {
            if (text != "") {
                // Any negative int resets: the original spans are set again and the cache is
                // cleared. An opaque ARGB value such as 0xff00ff00 is negative as an int, so it
                // also takes this branch.
                if (color < 0) {
                    textView.setText(ScreenScaleUtils.scaleSpans(HtmlUtils.parseHtml(text)));
                    spannableText = null;
                    return;
                }

                // Spans are parsed once and reused, so later calls recolor the same builder.
                if (spannableText == null) {
                    spannableText = ScreenScaleUtils.scaleSpans(HtmlUtils.parseHtml(text));
                }

                ForegroundColorSpan[] old = spannableText.getSpans(0, spannableText.length(), ForegroundColorSpan.class);

                // Each existing foreground span is replaced in place with the same range and
                // flags, and text outside such spans keeps the TextView's color. The alpha is
                // forced to opaque, so 0x00ff0000 becomes 0xffff0000.
                for (int i = 0; i < old.length; ++i) {
                    int begin = spannableText.getSpanStart(old[i]);
                    int end = spannableText.getSpanEnd(old[i]);
                    int flag = spannableText.getSpanFlags(old[i]);
                    spannableText.removeSpan(old[i]);
                    spannableText.setSpan(new ForegroundColorSpan(0xff000000 | color), begin, end, flag);
                }
                textView.setText(spannableText);
            }
        }
    }
}
