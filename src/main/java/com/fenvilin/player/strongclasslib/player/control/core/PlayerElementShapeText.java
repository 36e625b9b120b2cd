/*
 * Shows HTML-formatted text over a background shape: the TextView from the shape_text_element_view
 * layout sits over a ShapeTextBgView added to that layout's background container. loadFromXml
 * reads the border width, the colours, the corner radius and the content text, and passes the
 * style values and baseInfo's type on to the background view. onMeasure fills in the text only
 * once baseInfo, content and the screen scale are available. Touches on the text go to a gesture
 * detector built on PageGestureListener.
 */
package com.fenvilin.player.strongclasslib.player.control.core;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.control.PlayerElement;
import com.fenvilin.player.strongclasslib.player.pages.PageGestureListener;
import com.fenvilin.player.strongclasslib.utils.HtmlUtils;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.TimeUtils;
import com.fenvilin.player.strongclasslib.utils.XmlUtils;

import org.w3c.dom.Element;

public class PlayerElementShapeText extends PlayerElement {
    /**
     * 边框宽度，默认为0
     */
    protected float borderWidth = 0;

    /**
     * 背景色，默认为白色
     */
    protected int bgColor = 0xffffff;
    /**
     * 边框颜色，默认为白色
     */
    protected int borderColor = 0xffffff;

    /**
     * 圆角半径，默认为0，圆角矩形用，默认为0，直角矩形
     */
    protected int radius = 0;

    protected String content;

    private TextView textView;
    private ShapeTextBgView bgView;

    public PlayerElementShapeText(Context context) {
        this(context, null);
    }

    public PlayerElementShapeText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerElementShapeText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The text is set here rather than in loadFromXml because scaleSpans depends on
        // ScreenScaleUtils.scale, so every measure pass rebuilds the spans from content.
        if (baseInfo != null && content != null && ScreenScaleUtils.scale != 0) {

            if (content != "") {
                textView.setText(ScreenScaleUtils.scaleSpans(HtmlUtils.fromHtml(content)));
            } else {
                textView.setText("");
            }
        }
    }

    private void initView() {
        addView(LayoutInflater.from(getContext()).inflate(R.layout.shape_text_element_view, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        textView = (TextView) findViewById(R.id.txt_shape_text_view);
        bgView = new ShapeTextBgView(getContext());
        RelativeLayout bgViewCon = (RelativeLayout) findViewById(R.id.shape_text_view_bg_con);
        bgViewCon.addView(bgView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // ScrollingMovementMethod lets text that is too long scroll inside the TextView.
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());

        PageGestureListener listener = new PageGestureListener();
        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getContext(), listener);
        textView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the detector returns true, the listener consumes the event and the
                // TextView's own touch handling, including scrolling, does not run for it.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    public void loadFromXml(Element elem) {
        super.loadFromXml(elem);
        if (elem.hasAttribute("bw")) {
            // bw uses Float.parseFloat and r uses Integer.parseInt, and both throw on malformed
            // text.
            borderWidth = Float.parseFloat(elem.getAttribute("bw"));
        }
        if (elem.hasAttribute("bgc")) {
            bgColor = TimeUtils.parseIntSafe(elem.getAttribute("bgc"));
        }
        if (elem.hasAttribute("bdc")) {
            borderColor = TimeUtils.parseIntSafe(elem.getAttribute("bdc"));
        }
        if (elem.hasAttribute("r")) {
            radius = Integer.parseInt(elem.getAttribute("r"));
        }

        // Only the raw HTML is stored here; it is parsed and shown in onMeasure.
        content = XmlUtils.getChildText(elem, "content");
        bgView.setStrokeWidth(borderWidth);
        bgView.setStrokeColor(bgColor);
        bgView.setFillColor(borderColor);

        // baseInfo.getType() is read without a null check, so baseInfo must already be set by this
        // point or a NullPointerException is thrown.
        bgView.setShape(baseInfo.getType());
        bgView.setCornerRadius(radius);
    }
}
