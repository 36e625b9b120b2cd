/*
 * Displays one image that stretches to fill the element. loadFromXml reads the url child, maps it
 * to a local file in local mode, and hands it to GlideUtils to load into the ImageView. start()
 * and stop() do nothing, reset() only clears the drawing cache, and touch-down events are declined
 * so this element does not handle the gesture.
 */
package com.fenvilin.player.strongclasslib.player.control.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvilin.player.strongclasslib.common.AppConfig;
import com.fenvilin.player.strongclasslib.player.PlayerState;
import com.fenvilin.player.strongclasslib.player.control.PlayerElement;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;
import com.fenvilin.player.strongclasslib.utils.GlideUtils;
import com.fenvilin.player.strongclasslib.utils.XmlUtils;

import org.w3c.dom.Element;

public class PlayerElementImage extends PlayerElement {
    private ImageView imageView;
    private String url = "";

    public PlayerElementImage(Context context) {
        this(context, null);
    }

    public PlayerElementImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerElementImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        imageView = new ImageView(getContext());
        // FIT_XY scales width and height independently, so the image fills the element without
        // keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void reset() {
        if (imageView != null) {
            imageView.destroyDrawingCache();
        }
    }

    @Override
    public void loadFromXml(Element element) {
        super.loadFromXml(element);
        url = XmlUtils.getChildText(element, "url");
        // The local path is built only when a player view exists; otherwise the URL from the XML
        // is loaded directly.
        if (AppConfig.isLocal && PlayerState.playerActivity != null) {
            if (PlayerState.playerActivity.getPlayerView() != null) {
                url = FileUtils2.getLocalFile(PlayerState.playerActivity.getPlayerView().getSavePath(), url).getPath();
            }
        }
        // Loading starts as soon as the XML is parsed, not when start() is called.
        GlideUtils.loadImage(getContext(), url, imageView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 不做普通的touch事件
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning false for ACTION_DOWN tells Android this view does not take the gesture,
            // so the rest of that touch sequence is not delivered to it.
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void start() {
        // do nothing
    }

    @Override
    public void stop() {
    }


}
