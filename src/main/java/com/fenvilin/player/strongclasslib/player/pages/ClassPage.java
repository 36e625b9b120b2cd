/*
 * Renders one timed lesson page made of a background image, a drawing board and player elements
 * built from the page's XML child nodes. setBaseInfo must come before parseNodes when paint
 * children exist, and parseNodes must come before any load. loadElements turns each "e" node into
 * an element and sorts the list by effect type. Elements are then revealed either by time in
 * updateByTime or step by step in startNextEffect, playPrevEffect and jumpToEnd, which share
 * currentEffectIndex and collect effects for clearEffects to stop. Pages change by sliding
 * horizontally for one second, and a page sliding out is released when its slide ends or is cut
 * short.
 */
package com.fenvilin.player.strongclasslib.player.pages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.AppConfig;
import com.fenvilin.player.strongclasslib.custom.AbsoluteLayoutExpand;
import com.fenvilin.player.strongclasslib.player.PlayerState;
import com.fenvilin.player.strongclasslib.player.cache.DrawDataCache;
import com.fenvilin.player.strongclasslib.player.control.PlayerElement;
import com.fenvilin.player.strongclasslib.player.control.PlayerElementFactory;
import com.fenvilin.player.strongclasslib.player.control.core.Pausable;
import com.fenvilin.player.strongclasslib.player.control.core.PlayerElementPPT;
import com.fenvilin.player.strongclasslib.player.control.core.PlayerElementVideoPlayer;
import com.fenvilin.player.strongclasslib.player.effect.EffectFactory;
import com.fenvilin.player.strongclasslib.player.effect.PlayerEffect;
import com.fenvilin.player.strongclasslib.player.model.PositionedElement;
import com.fenvilin.player.strongclasslib.player.model.TimedElement;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;
import com.fenvilin.player.strongclasslib.utils.GlideUtils;
import com.fenvilin.player.strongclasslib.utils.LogUtils;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClassPage extends AbsoluteLayout {

    protected TimedElement baseInfo;
    protected AbsoluteLayoutExpand elementContainer;
    protected ArrayList<PlayerElement> playerElements = new ArrayList<PlayerElement>();
    protected ArrayList<PlayerEffect> effects = new ArrayList<PlayerEffect>();
    protected ImageView bgImage;
    protected ArrayList<Element> elementNodes = null;
    protected DrawBoardLayout drawBoard;
    /**
     * Starts at -1 and returns to -1 after clearEffects. The stepping methods compare it with
     * positions in playerElements, while updateByTime sets it from the size of effects.
     */
    private int currentEffectIndex = -1;
    // 0: idle, 1: sliding out, 2: sliding in
    int animationState = 0;

    /**
     * Once destroy has cleared baseInfo, late callbacks do nothing.
     */
    private android.view.animation.Animation.AnimationListener animationListener =
            new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if(baseInfo!=null)
                        LogUtils.logDebug("onAnimationStart page %d",baseInfo.index);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(baseInfo!=null) {
                        LogUtils.logDebug("onAnimationEnd page %d",baseInfo.index);
                        // State 1 means this page was sliding out, so its effects and elements are
                        // dropped only now that it is off screen.
                        if (animationState == 1) {
                            clearEffects();
                            releasePage();
                        }
                        animationState = 0;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if(baseInfo!=null)
                        LogUtils.logDebug("onAnimationRepeat page %d",baseInfo.index);
                }
            };

    public ClassPage(Context context) {
        super(context);
        initViews();
    }

    public ClassPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    protected void initViews() {
        // attachToRoot is true, so v is this page itself and the lookups search its new children.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.class_page_view, this, true);
        drawBoard = (DrawBoardLayout) v.findViewById(R.id.draw_board_con);
        elementContainer = (AbsoluteLayoutExpand) v.findViewById(R.id.class_page_element_con);
        bgImage = (ImageView) v.findViewById(R.id.class_page_bg);
    }

    /**
     * Only element children are kept, so text and comment nodes are skipped. "paint" children go
     * to DrawDataCache under baseInfo.index instead of the list. Nothing is created here;
     * loadElements does that from elementNodes.
     */
    public void parseNodes(Element node) {
        NodeList children = node.getChildNodes();
        elementNodes = new ArrayList<Element>();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                if (child.getNodeName().equals("paint")) {
                    DrawDataCache.getInstance().savePage(baseInfo.index, (Element) child);
                } else {
                    elementNodes.add((Element) child);
                }
            }
        }
        if(!AppConfig.isLocal) {
        }
    }

    public ArrayList<PlayerElement> getPlayerElementList() {
        return playerElements;
    }

    public void startAllElements() {
        for (PlayerElement element : playerElements) {
            element.resume();
        }
    }

    public void stopAllElements() {
        for (PlayerElement element : playerElements) {
            element.pause2();
        }
    }

    /**
     * Views are detached and the list emptied, but the elements are not reset. destroy resets them
     * separately.
     */
    protected void removeElements() {
        for (PlayerElement element : playerElements) {
            elementContainer.removeView(element);
        }
        playerElements.clear();
        if (drawBoard != null) drawBoard.clearBoard();
    }

    public void onPageReady() {

    }

    /**
     * Clearing first means a repeat call rebuilds from elementNodes instead of adding duplicates.
     * elementNodes starts null, so parseNodes must have run.
     */
    protected void loadElements() {
        removeElements();
        for (int j = 0; j < elementNodes.size(); j++) {
            Element node = elementNodes.get(j);
            // Only "e" nodes become elements. Types for which the factory returns null are
            // skipped.
            if (node.getNodeName().equals("e")) {
                PositionedElement element = new PositionedElement();
                element.parseXml(node);
                PlayerElement playerElement = PlayerElementFactory.getInstance().createElement(element.getType(), getContext());
                if (playerElement != null) {
                    playerElement.setPageIndex(baseInfo.index);
                    playerElement.setBaseInfo(element);
                    elementContainer.addView(playerElement);
                    playerElement.loadFromXml(node);
                    playerElements.add(playerElement);
                }
            }
        }
        // Sorts ascending by effect type, the value updateByTime compares with the time. Types 5,
        // 0 and 12 end up ordered 0, 5, 12, and the stepping methods treat that order as reveal
        // order. The sort is stable, so equal values keep their XML order.
        Collections.sort(playerElements, new Comparator<PlayerElement>() {
            @Override
            public int compare(PlayerElement lhs, PlayerElement rhs) {
                return lhs.baseInfo.getEffectType() - rhs.baseInfo.getEffectType();
            }
        });
        updateDrawBoard();
    }

    protected void updateDrawBoard() {
        if (drawBoard != null && baseInfo != null)
            drawBoard.loadPage(baseInfo.index);
    }

    /**
     * Rebuilds the elements, stops each one, then calls onPageReady. That hook is empty here but
     * can be overridden.
     */
    public void reloadPage() {
        loadElements();
        for (int i = 0; i < playerElements.size(); i++) {
            playerElements.get(i).stop();
        }
        onPageReady();
    }

    /**
     * Calls start on each element before removing it. The log reads baseInfo.index, so baseInfo
     * must be set.
     */
    public void releasePage() {
        LogUtils.logDebug("release page %d list", baseInfo.index);
        for (int i = 0; i < playerElements.size(); i++) {
            playerElements.get(i).start();
        }
        removeElements();
    }

    /**
     * Setting the info loads the background immediately.
     */
    public void setBaseInfo(TimedElement info) {
        this.baseInfo = info;
        loadBackground();
    }

    /**
     * An empty model loads PlayerState.videoUrl as the background. When not local, model is loaded
     * as given. When local, "blank" hides the image, and any other value is resolved as a file
     * under the player view's save path.
     */
    protected void loadBackground() {
        if (baseInfo != null) {
            if (baseInfo.model.equals("")) {
                bgImage.setVisibility(View.VISIBLE);
                GlideUtils.loadImage(getContext(), PlayerState.videoUrl, bgImage);
            } else {
                if (!AppConfig.isLocal)
                    GlideUtils.loadImage(getContext(), baseInfo.model, bgImage);
                else {
                    if (baseInfo.model.equals("blank"))
                        bgImage.setVisibility(View.GONE);
                    else {
                        bgImage.setVisibility(View.VISIBLE);
                        String bg = FileUtils2.getLocalFile(PlayerState.playerActivity.getPlayerView().getSavePath(), baseInfo.model).getPath();
                        GlideUtils.loadImage(getContext(), bg, bgImage);
                    }
                }
            }
        }
    }

    public TimedElement getBaseInfo() {
        return baseInfo;
    }

    /**
     * Only the drawing board moves to the time; elements are left unchanged.
     */
    public void onSeek(int time) {
        LogUtils.logDebug("classpage seek time:%d", time);
        if (drawBoard != null) drawBoard.seekTo(time);
    }

    /**
     * An element with a nonzero effect is visible when its effect type is at most time. At time 5,
     * types 3 and 5 show and 8 hides. An exact match also records a new PlayerEffect, so repeating
     * the same time records a second one. Every element then gets setState(time).
     */
    public void updateByTime(int time) {
        for (PlayerElement playerElement : playerElements) {
            if (playerElement.getBaseInfo() != null) {
                if (playerElement.getBaseInfo().getEffect() != 0) {
                    if (playerElement.getBaseInfo().getEffectType() <= time) {
                        playerElement.setVisibility(VISIBLE);
                    } else playerElement.setVisibility(GONE);
                    if (playerElement.getBaseInfo().getEffectType() == time) {
                        LogUtils.logDebug("effect play page %d ,elementType %d  ,effect %d",
                                baseInfo.index, playerElement.getBaseInfo().getType(), playerElement.getBaseInfo().getEffect());
                        effects.add(EffectFactory.getInstance().createEffect(playerElement, playerElement.getBaseInfo()));
                        currentEffectIndex = effects.size() - 1;
                    }
                }
            }
            playerElement.setState(time);
        }
        if (drawBoard != null) drawBoard.queueStrokes(time);
    }

    /**
     * With currentEffectIndex k, effect elements at positions up to k+1 are shown and later ones
     * hidden. The element at k+1 gets a new effect, and a video element there is stopped. The
     * result is 1 when a step played and -1 otherwise, but any PPT element replaces it with
     * getOrder(), and the last PPT in the list wins.
     */
    public int startNextEffect() {
        int index = -1;
        int effectVal = -1;
        for (int i = 0; i < playerElements.size(); i++) {
            PlayerElement playerElement = playerElements.get(i);
            if (playerElement.getBaseInfo() != null) {
                if (playerElement.getBaseInfo().getEffect() != 0) {
                    if (i <= currentEffectIndex + 1) playerElement.setVisibility(VISIBLE);
                    else {
                        playerElement.setVisibility(GONE);
                    }
                    if (i == currentEffectIndex + 1) {
                        LogUtils.logDebug("effect play page %d ,elementType %d  ,effect %d",
                                baseInfo.index, playerElement.getBaseInfo().getType(), playerElement.getBaseInfo().getEffect());
                        effects.add(EffectFactory.getInstance().createEffect(playerElement, playerElement.getBaseInfo()));
                        index = currentEffectIndex + 1;
                        if (playerElement instanceof PlayerElementVideoPlayer) {
                            playerElement.stop();
                        }
                        effectVal = 1;
                    }
                }

            }

            if (playerElement instanceof PlayerElementPPT) {
                effectVal = playerElement.getOrder();
            }

        }
        // If the element at k+1 has no effect or does not exist, the index falls to -1, so the
        // next call starts again at position 0.
        currentEffectIndex = index;
        return effectVal;
    }

    /**
     * Mirrors startNextEffect, stepping back to position k-1. A PPT element supplies
     * getPageCount() instead of getOrder(). Because the scan runs from the end, the PPT nearest
     * the front wins. From k = 0 or -1 there is no earlier position, so every effect element is
     * hidden and the index becomes -1.
     */
    public int playPrevEffect() {
        int index = -1;
        int effectVal = -1;
        for (int i = playerElements.size() - 1; i >= 0; i--) {
            PlayerElement playerElement = playerElements.get(i);
            if (playerElement.getBaseInfo() != null) {
                if (playerElement.getBaseInfo().getEffect() != 0) {
                    if (i <= currentEffectIndex - 1) playerElement.setVisibility(VISIBLE);
                    else {
                        playerElement.setVisibility(GONE);
                    }
                    if (i == currentEffectIndex - 1) {
                        LogUtils.logDebug("effect play page %d ,elementType %d  ,effect %d",
                                baseInfo.index, playerElement.getBaseInfo().getType(), playerElement.getBaseInfo().getEffect());
                        effects.add(EffectFactory.getInstance().createEffect(playerElement, playerElement.getBaseInfo()));
                        index = currentEffectIndex - 1;
                        if (playerElement instanceof PlayerElementVideoPlayer) {
                            playerElement.stop();
                        }
                        effectVal = 1;
                    }
                }
            }

            if (playerElement instanceof PlayerElementPPT) {
                effectVal = playerElement.getPageCount();
            }

        }

        currentEffectIndex = index;
        return effectVal;

    }

    public int jumpToEnd() {
        int index = -1;
        // The last position is set as the target before the scan, so every effect element counts
        // as reached and is shown.
        currentEffectIndex = playerElements.size() - 1;
        int effectVal = -1;
        for (int i = playerElements.size() - 1; i >= 0; i--) {
            PlayerElement playerElement = playerElements.get(i);
            if (playerElement.getBaseInfo() != null) {
                if (playerElement.getBaseInfo().getEffect() != 0) {
                    if (i <= currentEffectIndex) playerElement.setVisibility(VISIBLE);
                    else {
                        playerElement.setVisibility(GONE);
                    }
                    // Only the last element can get an effect here. If it has none,
                    // currentEffectIndex ends at -1 rather than at the last position.
                    if (i == currentEffectIndex) {
                        LogUtils.logDebug("effect play page %d ,elementType %d  ,effect %d",
                                baseInfo.index, playerElement.getBaseInfo().getType(), playerElement.getBaseInfo().getEffect());
                        effects.add(EffectFactory.getInstance().createEffect(playerElement, playerElement.getBaseInfo()));
                        index = i;
                        if (playerElement instanceof PlayerElementVideoPlayer) {
                            playerElement.stop();
                        }
                        effectVal = 1;
                    }
                }
            }

            if (playerElement instanceof PlayerElementPPT) {
                (( PlayerElementPPT) playerElement).setCurIndex((( PlayerElementPPT) playerElement).getPPTResModelListSize());
                effectVal = playerElement.getPageCount();
            }

        }

        currentEffectIndex = index;
        return effectVal;

    }



    /**
     * Null effects from the factory are skipped. Stepping resets to -1, and the log reads
     * baseInfo.index, so baseInfo must still be set.
     */
    public void clearEffects() {
        for (PlayerEffect pe : effects) {
            if (pe != null)
                pe.stop();
        }
        effects.clear();
        currentEffectIndex = -1;
        LogUtils.logDebug("effect clear page %d list", baseInfo.index);
    }

    /**
     * stopPageEffect runs before baseInfo is cleared because its release path logs baseInfo.index.
     * After this, setBaseInfo is needed again before the page is used, since several methods read
     * baseInfo.index.
     */
    public void destroy() {
        clearEffects();
        for (PlayerElement e : playerElements) {
            e.reset();
            elementContainer.removeView(e);
        }
        playerElements.clear();
        stopPageEffect();
        currentEffectIndex = -1;
        baseInfo = null;
        if (drawBoard != null) drawBoard.reset();
    }

    public void slideInFromLeft() {
        startSlide(true, true);
    }

    public void slideInFromRight() {
        startSlide(false, true);
    }

    public void slideOutToLeft() {
        startSlide(true, false);
    }

    public void slideOutToRight() {
        startSlide(false, false);
    }


    /**
     * A true flag means leftward motion: entering from the right edge (screenWidth to 0) or
     * leaving off the left edge (0 to -screenWidth). A false flag mirrors this, so with width 1080
     * slideOutToRight goes from 0 to 1080. Stopping a slide first releases a page whose slide-out
     * was still running.
     */
    private void startSlide(boolean flag, boolean entry) {
        stopPageEffect();
        float from = 0, to = 0;
        LogUtils.logDebug("pageEffect:" + (flag ? "left" : "right") + " " + (entry ? "entry" : "out"));
        if (flag) {
            if (entry) {
                from = ScreenScaleUtils.screenWidth;
                to = 0;
            } else {
                from = 0;
                to = -ScreenScaleUtils.screenWidth;
            }

        } else {
            if (entry) {
                from = -ScreenScaleUtils.screenWidth;
                to = 0;
            } else {
                from = 0;
                to = ScreenScaleUtils.screenWidth;
            }
        }
        TranslateAnimation animation = new TranslateAnimation(from, to, 0, 0);
        animation.setDuration(1000);
        animation.setRepeatCount(0);
        animation.setAnimationListener(animationListener);
        // A page leaving is marked state 1 so the listener releases it at the end. A page entering
        // is reloaded before the animation starts, so it appears with rebuilt, stopped elements.
        if (!entry) {
            animationState = 1;
        } else {
            animationState = 2;
            this.reloadPage();
        }
        this.startAnimation(animation);
    }

    /**
     * A slide-out that is cut short is finished here the same way onAnimationEnd would finish it.
     * The listener is then detached before clearAnimation, so the removed animation cannot call
     * back into the page.
     */
    public void stopPageEffect() {
        LogUtils.logDebug("pageEffect: stopPageEffect");
        if (animationState == 1) {
            clearEffects();
            releasePage();
        }
        animationState = 0;
        if (this.getAnimation() != null) {
            this.getAnimation().setAnimationListener(null);
            this.clearAnimation();
        }
    }

    /**
     * Only elements that implement Pausable are paused; the others are left as they are.
     */
    public void pauseVideos(){
        for (int i = 0; i < playerElements.size(); i++) {
            if(playerElements.get(i) instanceof Pausable){
                ((Pausable) playerElements.get(i)).pause();
            }
        }
    }
}
