/*
 * Shows a fixed-label button that jumps to the next page through PageManager and the player view's
 * page container, and posts CountInfo(2) on EventBus when no jump can be made. It inherits its
 * styled TextView from PlayerElementButton and overrides setText, so the label from the string
 * resource is never replaced.
 */
package com.fenvilin.player.strongclasslib.player.control.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.PlayerState;
import com.fenvilin.player.strongclasslib.player.cache.PageManager;
import com.fenvilin.player.strongclasslib.player.core.CmakePlayerView;
import com.fenvilin.player.strongclasslib.player.data.CountInfo;
import com.fenvilin.player.strongclasslib.player.model.TimedElement;
import com.fenvilin.player.strongclasslib.utils.LogUtils;

import de.greenrobot.event.EventBus;

public class PlayerElementAutoPauseButton extends PlayerElementButton {

    public PlayerElementAutoPauseButton(Context context) {
        this(context, null);
    }

    public PlayerElementAutoPauseButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerElementAutoPauseButton(Context context, AttributeSet attrs,
                                        int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }


    private void initView() {
        // The parent constructor creates textView before this runs.
        if (textView != null) {
            textView.setText(R.string.player_element_auto_pause_button);
            textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 跳到下一页；无法跳转时发送 CountInfo(2)
                    int curIndex = PageManager.getInstance().getCurIndex();
                    // A current index of -1 is handled like the other failure cases below:
                    // CountInfo(2) is posted and no page is shown.
                    if (curIndex == -1) {
                        EventBus.getDefault().post(new CountInfo(2));
                        return;
                    }
                    int nextIndex = PageManager.getInstance().getNextIndex(
                            curIndex);
                    // 没有下一页
                    if (nextIndex == -1) {
                        EventBus.getDefault().post(new CountInfo(2));
                        return;
                    }
                    TimedElement tempElement = PageManager.getInstance().getPage(
                            nextIndex);
                    // 空页
                    if (tempElement == null) {
                        EventBus.getDefault().post(new CountInfo(2));
                        return;
                    }
                    // Pages whose type PageManager reports as a first index, or whose type is 8,
                    // are not navigated to; CountInfo(2) is posted instead.
                    if (PageManager.getInstance().isFirstIndex(tempElement.type)
                            || tempElement.type == 8) {
                        EventBus.getDefault().post(new CountInfo(2));
                        return;
                    }
                    // Navigation needs a CmakePlayerView with a page container. If any link in
                    // that chain is missing, the click does nothing and posts no event.
                    if (PlayerState.playerActivity != null
                            && PlayerState.playerActivity.getPlayerView() != null
                            && PlayerState.playerActivity.getPlayerView() instanceof CmakePlayerView
                            && ((CmakePlayerView) PlayerState.playerActivity
                            .getPlayerView()).getPageContainer() != null) {
                        // Shows the next page, then calls sendIncentiveRecord with the same page
                        // index.
                        LogUtils.logDebug("auto pause button set curpage");
                        ((CmakePlayerView) PlayerState.playerActivity.getPlayerView())
                                .getPageContainer().showPage(tempElement.index);
                        ((CmakePlayerView) PlayerState.playerActivity.getPlayerView())
                                .sendIncentiveRecord(tempElement.index);
                    }

                }
            });
        }
    }

    /**
     * Replaces the parent's setter with a no-op, so calls made through a PlayerElementButton
     * reference leave the label set in initView unchanged.
     */
    @Override
    public void setText(String text) {
        // 固定内容
    }

}
