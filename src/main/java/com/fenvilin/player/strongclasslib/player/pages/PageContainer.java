/*
 * Hosts one page view for each "p" element of a course description, keeps exactly one of them
 * visible as the current page and keeps the PageManager and PlayManager singletons in step with
 * it. loadPages builds the views and their PageManager entries. showPage switches the visible page
 * with slide animations and pauses playback on test pages. EventBus delivers ElementInfo on the
 * main thread, and level 1 events move to the next page and may resume playback. The remaining
 * methods forward playback calls to the current page or count answer states across test pages.
 */
package com.fenvilin.player.strongclasslib.player.pages;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvilin.player.strongclasslib.common.AppConfig;
import com.fenvilin.player.strongclasslib.player.PlayerState;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.cache.PageManager;
import com.fenvilin.player.strongclasslib.player.cache.PlayManager;
import com.fenvilin.player.strongclasslib.player.cache.PptResManager;
import com.fenvilin.player.strongclasslib.player.core.CmakePlayerView;
import com.fenvilin.player.strongclasslib.player.data.ElementInfo;
import com.fenvilin.player.strongclasslib.player.model.TimedElement;
import com.fenvilin.player.strongclasslib.utils.LogUtils;
import com.fenvilin.player.strongclasslib.utils.XmlUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PageContainer extends RelativeLayout {
    /**
     * The one visible page; showPage hides the previous one when it switches.
     */
    private ClassPage curClassPage;
    /**
     * Pages in document order, plus any appended statistic page, searched linearly by their
     * base-info index.
     */
    private ArrayList<ClassPage>        pages       = new ArrayList<ClassPage>();
    private StatisticPage               statisticPage;

    public PageContainer(Context context) {
        this(context, null);
    }

    public PageContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registers on EventBus at construction; setBusRegistered can detach and re-attach the
        // view later.
        registerBus();
    }

    private void registerBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * EventBus calls this on the main thread for each posted ElementInfo; only level 1 is acted
     * on.
     */
    public void onEventMainThread(ElementInfo info) {
        switch (info.level) {
            case 1:
                handlePageEvent(info.element);
                break;
        }
    }

    /**
     * Looks up the page that follows the fired element; if there is none, nothing happens. A
     * following page whose type isFirstIndex rejects is shown, with an incentive record sent, only
     * when the player view is a CmakePlayerView.
     */
    private void handlePageEvent(TimedElement element) {
        if (element == null) return;
        int currentIndex = element.index;
        int nextIndex = PageManager.getInstance().getNextIndex(currentIndex);
        if (nextIndex != -1) {
            TimedElement tipPage = PageManager.getInstance().getPage(nextIndex);
            if (tipPage == null) return;
            if (!PageManager.getInstance().isFirstIndex(tipPage.type) && PlayerState.playerActivity !=
                    null && PlayerState.playerActivity.getPlayerView() != null) {
                if (PlayerState.playerActivity.getPlayerView() instanceof CmakePlayerView) {
                    LogUtils.logDebug("test page set curpage");
                    showPage(tipPage.index);
                    ((CmakePlayerView) PlayerState.playerActivity.getPlayerView()).sendIncentiveRecord(tipPage.index);
                }
            }
            // For content pages or type 15 that are below the max index, playback is left as it
            // is, which may be paused if showPage entered a test page. In every other case the
            // time lock is cleared and playback resumes.
            if (PageManager.getInstance().isContentType(tipPage.type) || tipPage.type == 15) {
                if (tipPage.index < PageManager.getInstance().getMaxIndex()) {
                    return;
                }
            }
            PlayManager.getInstance().lockTime = -1;
            PlayManager.getInstance().play();
        }
    }

    /**
     * Rebuilds the page list from the "p" children in document order. The first page created
     * becomes current and visible; all others start GONE. The pages of an earlier load are
     * released and removed first.
     */
    public void loadPages(Element node) {
        // Config is applied and the old pages and PageManager state are cleared before parsing, so
        // index lookups only see this load.
        XmlUtils.applyPagesConfig(node);
        releasePages();
        PageManager.getInstance().clear();
        NodeList pageList = node.getChildNodes();
        int size = pageList.getLength();

        // pageKind keeps the strongest kind seen: 1 for any page, 2 for a test page, 3 for a
        // statistic page. Math.max keeps 3 once reached, even if later pages are tests.
        int pageKind = 0;
        int zeroTimePages = 0;
        Boolean firstPage = true;
        for (int i = 0; i < size; i++) {
            Node n = pageList.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals("p")) {
                TimedElement page = new TimedElement();
                page.parseXml((Element) n);
                // A type 0 page with time 0 is skipped once any type 0 page has been kept; type 0
                // pages with times 5 then 0 keep only the first.
                if (page.type == 0) {
                    if (page.time == 0 && zeroTimePages > 0) {
                        continue;
                    } else {
                        zeroTimePages++;
                    }
                }
                ClassPage classpage = PageFactory.getInstance().createPage(page.type, getContext());
                // When PageFactory returns null the page gets no view and is not added to
                // PageManager either.
                if (classpage != null) {
                    if (classpage instanceof TestPage) {
                        pageKind = Math.max(pageKind, 2);
                    }
                    if(classpage instanceof StatisticPage) {
                        statisticPage = (StatisticPage) classpage;
                        pageKind = Math.max(pageKind, 3);
                    }
                    pageKind = Math.max(pageKind, 1);
                    PageManager.getInstance().addPage(page);
                    pages.add(classpage);
                    addView(classpage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                  ViewGroup.LayoutParams.MATCH_PARENT));
                    classpage.setBaseInfo(page);
                    classpage.parseNodes((Element) n);
                    if (firstPage) {
                        curClassPage = classpage;
                        curClassPage.reloadPage();
                        PageManager.getInstance().setCurIndex(page.index);
                        firstPage = false;
                        classpage.setVisibility(VISIBLE);
                    } else {
                        classpage.setVisibility(GONE);
                    }
                }
            }
        }
        // tests without a statistic page get one appended at the end
        if (pageKind == 2) {
            // The appended page takes the next free index and type 8. It is registered in
            // PageManager like parsed pages but never receives parseNodes.
            TimedElement page = new TimedElement();
            page.index = PageManager.getInstance().getMaxIndex() + 1;
            page.time = 0;
            page.out = 0;
            page.pin = 0;
            page.model = "";
            page.type = 8;
            PageManager.getInstance().addPage(page);
            statisticPage = new StatisticPage(getContext());
            pages.add(statisticPage);
            addView(statisticPage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                  ViewGroup.LayoutParams.MATCH_PARENT));
            statisticPage.setBaseInfo(page);
            statisticPage.setVisibility(GONE);
        }
        if (!AppConfig.skipPptResLoad)
            PptResManager.getInstance().start();
    }

    public StatisticPage getStatisticPage() {
        return statisticPage;
    }

    /**
     * Counts test pages by answer state; a state other than RIGHT, NONE or WRONG adds to total
     * only.
     */
    public Bundle getTestInfo() {
        int total = 0;
        int right = 0;
        int wrong = 0;
        int none = 0;
        for (int i = 0; i < pages.size(); i++) {
            ClassPage page = pages.get(i);
            if (page instanceof TestPage) {
                total++;
                AnswerState answerState = ((TestPage) page).getTestStatus();
                if (answerState == AnswerState.RIGHT) {
                    right++;
                } else if (answerState == AnswerState.NONE) {
                    none++;
                } else if (answerState == AnswerState.WRONG) {
                    wrong++;
                }
            }
        }
        Bundle params = new Bundle();
        params.putInt("total", total);
        params.putInt("right", right);
        params.putInt("wrong", wrong);
        params.putInt("none", none);
        return params;
    }

    /**
     * Returns the base index of the first page in list order that is an unanswered test with index
     * at or below the given one, or -1.
     */
    public int findFirstUnanswered(int index) {
        int pIndex = -1;
        for (int i = 0; i < pages.size(); i++) {
            ClassPage page = pages.get(i);
            if (page.getBaseInfo().index <= index && page instanceof TestPage) {
                AnswerState answerState = ((TestPage) page).getTestStatus();
                if (answerState == AnswerState.NONE) {
                    pIndex = page.getBaseInfo().index;
                    break;
                }
            }
        }
        return pIndex;
    }

    public void startCurrentPage() {
        if (curClassPage != null) {
            curClassPage.onPageReady();
        }
    }

    /**
     * Stops at the first page with that index; returns true only if that page is an unanswered
     * test.
     */
    public boolean isTestPending(int index) {
        boolean pending = false;
        for (int i = 0; i < pages.size(); i++) {
            ClassPage page = pages.get(i);
            if (page.getBaseInfo() != null && page.getBaseInfo().index == index) {
                if (page instanceof TestPage) {
                    AnswerState answerState = ((TestPage) page).getTestStatus();
                    if (answerState == AnswerState.NONE) {
                        pending = true;
                    }
                }
                break;
            }
        }
        return pending;
    }

    /**
     * Integer values are boxed for indexOf, which compares by value; returns true at the first
     * unanswered test whose index is listed.
     */
    public boolean hasUnansweredIn(ArrayList<Integer> pageList) {
        boolean pending = false;
        for (int i = 0; i < pages.size(); i++) {
            ClassPage page = pages.get(i);
            if (page.getBaseInfo() != null && pageList.indexOf(page.getBaseInfo().index) >= 0) {
                if (page instanceof TestPage) {
                    AnswerState answerState = ((TestPage) page).getTestStatus();
                    if (answerState == AnswerState.NONE) {
                        pending = true;
                        break;
                    }
                }
            }
        }
        return pending;
    }

    /**
     * Always records curIndex in PageManager. Returns true whenever curIndex differs from the
     * current page, even if no page has that index, in which case the current page stays in place.
     */
    public boolean showPage(int curIndex) {
        PageManager.getInstance().setCurIndex(curIndex);
        boolean changed = false;
        if (curClassPage == null || curClassPage.getBaseInfo().index != curIndex) {
            LogUtils.logDebug("pagecontainer curIndex:" + curIndex);
            changed = true;
            try {
                for (int i = 0; i < pages.size(); i++) {
                    ClassPage page = pages.get(i);
                    if (page.getBaseInfo() != null && page.getBaseInfo().index == curIndex) {
                        page.setVisibility(VISIBLE);
                        LogUtils.logDebug("pagecontainer findPage");
                        if (page instanceof TestPage) {
                            LogUtils.logDebug("pagecontainer is testPage");
                            // Entering a test page pauses playback and stores the position in
                            // lockTime; handlePageEvent resets it to -1 before resuming.
                            PlayManager.getInstance().lockTime = PlayManager.getInstance().getPosition();
                            PlayManager.getInstance().pause();
                        }
                        if (curClassPage != null) {
                            LogUtils.logDebug("pagecontainer release curpage");
                            // Moving backwards, for example from page 5 to 3, slides both pages
                            // toward the right; moving forwards slides them toward the left.
                            if (curClassPage.getBaseInfo().index > curIndex) {
                                page.slideInFromRight();
                                curClassPage.slideOutToRight();
                            } else {
                                page.slideInFromLeft();
                                curClassPage.slideOutToLeft();
                            }
                            curClassPage.setVisibility(GONE);
                        }
                        curClassPage = page;
                        break;
                    }
                }
            } catch (Exception e) {
                // Any exception is only logged, and curClassPage stays whatever it was when the
                // exception was thrown.
                LogUtils.logDebug("pagecontainer set curpage error:" + e.getMessage());
            }
        }
        return changed;
    }

    public ClassPage getCurClassPage() {
        return curClassPage;
    }

    /**
     * Starts elements on every page, while pauseCurrentPage stops only the current one.
     */
    public void resumeAllPages() {
        for (ClassPage page: pages) {
            page.startAllElements();
        }
    }

    public void setBusRegistered(boolean registered) {
        if (registered) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } else {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    public void pauseCurrentPage() {
        if (curClassPage != null) {
            curClassPage.stopAllElements();
        }
    }

    /**
     * Forwards timed updates to the current page only; applyCurrentPage forwards a seek the same
     * way, and both do nothing before a page is loaded.
     */
    public void updateCurrentPage(int time) {
        if (curClassPage != null) {
            curClassPage.updateByTime(time);
        }
    }

    public void applyCurrentPage(int time){
        if (curClassPage != null){
            curClassPage.onSeek(time);
        }
    }

    /**
     * Destroys each page before detaching it and clears both references, including an appended
     * statistic page.
     */
    public void releasePages() {
        for (ClassPage page: pages) {
            page.destroy();
            removeView(page);
        }
        pages.clear();

        curClassPage = null;
        statisticPage = null;
    }
}
