/*
 * A vertical container for the stem of a test question. loadElements parses the XML nodes named
 * "e", keeps only a fixed set of element types, and creates a PlayerElement for each through the
 * factory, adding it to the given container. It then records the vertical extent of those elements
 * and shifts every element's y so that the topmost one sits at 0. startAll, stopAll and resumeAll
 * forward lifecycle calls to the loaded elements. A subclass can register a gesture listener to
 * watch taps across the whole area.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvilin.player.strongclasslib.player.control.PlayerElement;
import com.fenvilin.player.strongclasslib.player.control.PlayerElementFactory;
import com.fenvilin.player.strongclasslib.player.model.PositionedElement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * 这个是CK2TestStemView
 */
public class CK2TestStem extends LinearLayout {
    /**
     * 题目启动位置
     * Offset of the stem: the smallest y of the loaded elements minus getMinHeight().
     */
    protected int              startOffset      = 0;
    /**
     * 基础高度
     */
    protected int              baseHeight = 105;
    /**
     * After loadElements this holds the span from the top of the highest kept element to the
     * lowest element bottom. For example, elements at y 120 with height 40 and at y 200 with
     * height 30 give 230 - 120 = 110.
     */
    protected int              maxBottom        = Integer.MIN_VALUE;
    /**
     * Only the elements the factory actually created. The list is cleared at the start of each
     * loadElements.
     */
    protected ArrayList<PlayerElement> elements         = new ArrayList<PlayerElement>();
    private GestureDetectorCompat tapDetector;

    public CK2TestStem(Context context) {
        super(context);
    }

    public CK2TestStem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CK2TestStem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A stem that calls this gets the taps of its whole area, children included.
     */
    protected void setTapListener(GestureDetector.OnGestureListener listener) {
        tapDetector = new GestureDetectorCompat(getContext(), listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each event before the children do, and its result is ignored, so
        // children still get every touch while the listener observes it.
        if (tapDetector != null) {
            tapDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * 从起始偏移中扣除的高度
     */
    protected int getMinHeight() {
        // Subclasses override this to reserve space. With 0, startOffset equals the smallest
        // element y.
        return 0;
    }
    protected void loadElements(List<Element> nodes, ViewGroup dropHere) {
        // Load all elements
        elements.clear();
        // The sentinels mark whether any kept node was found. With no such node, startOffset and
        // maxBottom keep their earlier values.
        int minY = Integer.MAX_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (int i = 0; i < nodes.size(); ++i) {
            Element node = nodes.get(i);
            String nodeName = node.getNodeName();
            if (!nodeName.equals("e")) {
                continue;
            }
            PositionedElement pe = new PositionedElement();
            pe.parseXml(node);
            // 只加载这几种类型的元素
            if (pe.getType() == 6 || pe.getType() == 4
                    ||pe.getType() == 3 ||pe.getType() == 13
                    ||pe.getType() == 1) {
                // Bounds are updated before the factory call, so a type the factory returns null
                // for still counts toward minY and the bottom.
                minY = Math.min((int) pe.getY(), minY);
                bottom = Math.max((int) pe.getY() + pe.getHeight(), bottom);
                PlayerElement element = PlayerElementFactory.getInstance().createElement(
                        pe.getType(), getContext());
                if (element != null) {
                    element.setBaseInfo(pe);
                    dropHere.addView(element);
                    element.loadFromXml(node);
                    elements.add(element);
                }
            }
        }
        if (minY < Integer.MAX_VALUE) {
            startOffset = minY - getMinHeight();
        }

        if (bottom > Integer.MIN_VALUE) {
            maxBottom = bottom-minY;
        }
        // 把所有元素的 y 坐标移到以最上面的元素为起点
        for (int i = 0; i < elements.size(); ++i) {
            PlayerElement element = elements.get(i);
            PositionedElement base = element.getBaseInfo();
            // This rewrites y on the shared base info after the views were added. In the example
            // above, the elements move to y 0 and y 80.
            base.setY(base.getY() - minY);
        }
    }
    public void startAll(){
        for (int i = 0; i < elements.size(); ++i) {
            PlayerElement element = elements.get(i);
            element.start();
        }
    }
    public void stopAll(){
        for (int i = 0; i < elements.size(); ++i) {
            // Stopping uses pause2 on each element, while resumeAll uses resume.
            elements.get(i).pause2();
        }
    }
    public void resumeAll(){
        for (int i = 0; i < elements.size(); ++i) {
            PlayerElement element = elements.get(i);
            element.resume();
        }
    }
}
