/*
 * Holds every page of an exercise set as full-size children and shows one at a time. loadPages
 * builds pages from "p" elements through PageFactory, registers each with PageNavigator, and may
 * append a generated statistic page. showPage swaps the visible page, pausing the player for every
 * page type except the statistic page. Registered on the default EventBus, the container receives
 * the level-1 ElementInfo that TestPage posts. Once ExamStatusManager reports every question done,
 * it shows the next page in the same group. Otherwise it shows the page PageNavigator picks from
 * the playback time.
 */
package com.fenvilin.player.strongclasslib.player.pages;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvilin.player.strongclasslib.player.PlayerState;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.cache.ExamStatusManager;
import com.fenvilin.player.strongclasslib.player.cache.PageNavigator;
import com.fenvilin.player.strongclasslib.player.core.CmakeVideoPlayerView;
import com.fenvilin.player.strongclasslib.player.data.ElementInfo;
import com.fenvilin.player.strongclasslib.player.model.TimedElement;
import com.fenvilin.player.strongclasslib.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 练习题的集合
 *
 */
public class TestPageContainer extends RelativeLayout {

    /**
     * 当前显示的页
     */
    private ClassPage currentPage = null;
    /**
     * Set only when loadPages appends its own statistic page. A non-null value is what triggers
     * learn-result submission in handleElementChange.
     */
    private StatisticPage statisticPage;
    /**
     * 缓存所有的练习Page
     */
    private ArrayList<ClassPage> pages = new ArrayList<>();

    /**
     * Registers at construction. setEventRegistered can detach the container later so the default
     * EventBus stops delivering events to it.
     */
    public TestPageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    public TestPageContainer(Context context) {
        this(context, null);
    }

    public TestPageContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 加载页
     *
     * @param xml
     */
    public void loadPages(Element xml) {
        // Only the navigator is reset here, not pages. Call clearPages before loading again, or
        // the old pages stay in the list and the view.
        PageNavigator.getInstance().reset();
        PageNavigator.getInstance().clearPages();
        NodeList nodes = xml.getChildNodes();
        // The flag follows the last TestPage or StatisticPage created. For example, types 2 then 8
        // give false, so nothing is appended. Type 2 alone, or no pages at all, gives true.
        boolean hasTestPage = true;//是否需要在末尾添加进步页
        for (int i = 0, count = nodes.getLength(); i < count; i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if (!node.getNodeName().equals("p")) {//页
                continue;
            }
            TimedElement info = new TimedElement();
            info.parseXml((Element) node);
            // A null page comes from an unmapped type. It is skipped before being added to the
            // navigator, so the navigator never lists it.
            ClassPage page = PageFactory.getInstance().createPage(info.type, getContext());
            if (page == null) {
                continue;
            }
            if (page instanceof TestPage) {
                hasTestPage = true;
            }
            if (page instanceof StatisticPage) {
                hasTestPage = false;
            }
            PageNavigator.getInstance().addPage(info);

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            addView(page, lp);
            // For a TestPage this also records the index as unanswered in ExamStatusManager.
            page.setBaseInfo(info);


            page.parseNodes((Element) node);
            // Every page starts hidden, and showPage reveals them one at a time.
            page.setVisibility(View.GONE);
            pages.add(page);
        }
        // 末尾添加  进步页
        if (hasTestPage) {
            TimedElement info = new TimedElement();
            // The appended page takes the next free id. For example, with a navigator maximum of 5
            // it gets index 6. Its time is -1, and it is never given XML to parse.
            info.index = PageNavigator.getInstance().getMaxPageId() + 1;
            info.time = -1;
            info.out = 0;
            info.pin = 0;
            info.model = "";
            info.type = 8;// 进步页类型
            PageNavigator.getInstance().addPage(info);

            statisticPage = new StatisticPage(getContext());
            statisticPage.setBaseInfo(info);
            statisticPage.setVisibility(View.GONE);
            pages.add(statisticPage);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            addView(statisticPage, lp);
        }
    }

    /**
     * 计算所有的题目中 对错题数
     *
     * @return 构造一个包含对错题的bundle
     */
    public Bundle getTestInfo() {
        // Counts only TestPage instances. Any status other than RIGHT, NONE or WRONG adds to total
        // only. For example, three pages that are right, wrong and unanswered give total 3, right
        // 1, wrong 1 and none 1.
        int rightTest = 0;
        int wrongTest = 0;
        int noneTest = 0;
        int totalTest = 0;
        for (int i = 0; i < pages.size(); i++) {
            ClassPage page = pages.get(i);
            if (page instanceof TestPage) {
                totalTest++;
                AnswerState status = ((TestPage) page).getTestStatus();
                if (status == AnswerState.RIGHT) {
                    rightTest++;
                } else if (status == AnswerState.NONE) {
                    noneTest++;
                } else if (status == AnswerState.WRONG) {
                    wrongTest++;
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("total", totalTest);
        bundle.putInt("right", rightTest);
        bundle.putInt("wrong", wrongTest);
        bundle.putInt("none", noneTest);
        return bundle;
    }

    /**
     * 显示对应id的题
     *
     * @param index
     */
    public boolean showPage(int index) {
        // The navigator's current id is set even when no page matches, and the method then returns
        // false. Pages before the match are hidden, and the loop stops at the match, so pages
        // after it keep their current visibility.
        boolean shown = false;
        PageNavigator.getInstance().setCurrentId(index);
        for (int i = 0; i < pages.size(); i++) {
            ClassPage page = pages.get(i);
            if (page.getBaseInfo() == null) {
                continue;
            }

            if (page.getBaseInfo().index == index) {
                LogUtils.logDebug("testpage container findPage");
                setVisibility(VISIBLE);
                // The previous page is released before the new one is shown. If it is the same
                // page, it is released and then reloaded.
                hideCurrentPage();
                page.setVisibility(View.VISIBLE);

                //修改播放器状态
                if (!(page instanceof StatisticPage)) {
                    // Requires PlayerState.playerActivity to be set whenever a non-statistic page
                    // is shown.
                    PlayerState.playerActivity.getPlayerView().pausePlayer();
                }
                page.reloadPage();
                currentPage = page;
                shown = true;
                break;
            } else {
                page.setVisibility(View.GONE);
            }
        }
        return shown;
    }

    /**
     * 隐藏当前页
     */
    public void hideCurrentPage() {
        if (currentPage != null) {
            currentPage.releasePage();
            currentPage.setVisibility(View.GONE);
        }
    }

    public ClassPage getCurClassPage() {
        return currentPage;
    }

    /**
     * 答案映射数据，设置当前题目的答案是否正确
     *
     * @param info
     */
    public void onEventMainThread(ElementInfo info) {
        // Greenrobot EventBus delivers onEventMainThread on the main thread. Only level 1, the
        // advance request from TestPage, is handled.
        switch (info.level) {
            case 1:
                handleElementChange(info.element);
                break;
        }
    }

    private void handleElementChange(TimedElement element) {
        if (element == null) {
            return;
        }
        //判断当前的做题情况，查询下一个没有做题的
        if (ExamStatusManager.getInstance().isAllDone()) {
            //自动跳题
            List<TimedElement> group = PageNavigator.getInstance().getGroup(element.time);
            // The group is looked up by the requesting page's time, and the page after it in the
            // group is shown. For example, in a group with indices 3, 4 and 5, a request from 4
            // shows 5. A request from 5 only cancels the player's pending message. A page missing
            // from the group changes nothing.
            if (group.size() > 0) {
                for (int i = 0; i < group.size(); i++) {
                    TimedElement pe = group.get(i);
                    if (element.index == pe.index) {
                        if (i < group.size() - 1) {
                            int index = group.get(i + 1).index;
                            if (index != -1) {
                                LogUtils.logDebug("testpage container findPage");
                                showPage(index);
                                // Learn results are submitted only when loadPages appended its own
                                // statistic page.
                                if (statisticPage != null) {
                                    ((CmakeVideoPlayerView) PlayerState.playerActivity.getPlayerView()).submitLearnResult();
                                }
                            }
                        } else {
                            //最后一题
                            ((CmakeVideoPlayerView) PlayerState.playerActivity.getPlayerView()).cancelPendingMessage();
                        }
                        break;
                    }
                }
            }
        } else {
            //找到上一题没做题的
            int noneTestPageIndex = PageNavigator.getInstance().findPreviousPage(PlayerState.playerActivity.getPlayerView().getTime() / 1000);
            LogUtils.logDebug("player curtime = %d, noneTestPageIndex = %d ", PlayerState.playerActivity.getPlayerView().getTime() / 1000, noneTestPageIndex);
            if (noneTestPageIndex == -1) {
                ((CmakeVideoPlayerView) PlayerState.playerActivity.getPlayerView()).cancelPendingMessage();
            } else {
                //跳到上一的题目
                showPage(noneTestPageIndex);
                //存在进步页时提交
                if (statisticPage != null) {
                    ((CmakeVideoPlayerView) PlayerState.playerActivity.getPlayerView()).submitLearnResult();
                }
            }

        }
    }

    /**
     * 设置EventBus的绑定
     *
     * @param isRegistered
     */
    public void setEventRegistered(boolean isRegistered) {
        // The isRegistered checks let repeated calls with the same value run without registering
        // or unregistering twice.
        if (isRegistered) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } else {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    public void pauseAll() {
        // Calls startAllElements on every page, hidden ones included. On a TestPage that halts the
        // countdown and the analysis audio.
        for (ClassPage page : pages) {
            page.startAllElements();
        }
    }

    public void resumeCurrent() {
        // Calls stopAllElements on the current page. On a TestPage that restarts the countdown if
        // time remains.
        if (this.currentPage != null) {
            currentPage.stopAllElements();
        }
    }

    public void stopCurrent() {
        // Calls onPageReady on the current page. On a TestPage that applies the text sizes and
        // button sizes again.
        if (this.currentPage != null) {
            currentPage.onPageReady();
        }
    }

    public boolean hasUnfinishedTest(int index) {
        // True only when the page with this index is a TestPage that is still unanswered. A
        // non-test page returns false at once. An answered match does not stop the scan, so a
        // later page with the same index can still return true.
        boolean has = false;
        for (int i = 0; i < pages.size(); i++) {
            ClassPage page = pages.get(i);
            if (page.getBaseInfo() == null) {
                continue;
            }

            if (page.getBaseInfo().index == index) {
                if (!(page instanceof TestPage)) {
                    return has;
                }
                TestPage testPage = (TestPage) page;
                if (testPage.getTestStatus() == AnswerState.NONE) {
                    return true;
                }
            }
        }
        return has;
    }

    public StatisticPage getStatisticPage() {
        return statisticPage;
    }

    /**
     * PageNavigator is not touched here. The next loadPages call resets it.
     */
    public void clearPages() {
        // Destroys and detaches every page, then drops all references so no current or progress
        // page remains.
        for (ClassPage page : pages) {
            page.destroy();
            removeView(page);
        }
        pages.clear();
        currentPage = null;
        statisticPage = null;
    }
}
