/*
 * Keeps an ordered list of timed pages, appended by addPage, and answers navigation queries over
 * it: next and previous page, runs of content pages, and the page to jump to for a given time.
 * Some methods take or return list positions (getPage, getNextIndex, getPrevIndex,
 * getPrevContentIndex, getPrevFirstIndex, getLastFirstIndex). Others return each element's own
 * index field (getConsecutiveIndexes, getNextTargetIndex, getPrevTargetIndex, getNextFirstIndex).
 * The two agree only when pages are added with index equal to their position. Type 0 marks a first
 * page, and types 0, 8 and 15 count as non-content.
 */
package com.fenvilin.player.strongclasslib.player.cache;

import com.fenvilin.player.strongclasslib.player.model.TimedElement;
import com.fenvilin.player.strongclasslib.utils.LogUtils;

import java.util.ArrayList;

/**
 * 播放页管理
 *
 */
public class PageManager {
    private static boolean creating = true;
    private static PageManager instance = null;
    private ArrayList<TimedElement> pages;

    /**
     * Set by the caller through setCurIndex; clear leaves it unchanged, and getNextFirstIndex
     * treats -1 as unknown.
     */
    private int curIndex = -1;
    /**
     * -1 means no page has been added; getNextTargetIndex and the other time lookups fall back to
     * this value.
     */
    private int maxIndex = -1;
    private int minIndex = -1;

    public PageManager() {
        if (creating) {
            throw new Error("只能用getInstance()来获取实例");
        }
        pages = new ArrayList();
    }

    public static synchronized PageManager getInstance() {
        if (instance == null) {
            creating = false;
            instance = new PageManager();
            creating = true;
        }
        return instance;
    }

    public void addPage(TimedElement item) {
        pages.add(item);

        maxIndex = Math.max(maxIndex, item.index);
        // -1 marks that no page has been seen yet, so the first page's index is taken as it is
        // rather than through min.
        if (minIndex == -1) {
            minIndex = item.index;
        } else {
            minIndex = Math.min(minIndex, item.index);
        }
    }

    public void setCurIndex(int index) {
        this.curIndex = index;
        LogUtils.logDebug("pagemanager setCurIndex" + index);
    }

    /**
     * 获取当前播放页索引
     */
    public int getCurIndex() {
        LogUtils.logDebug("pagemanager getCurIndex" + curIndex);
        return this.curIndex;
    }

    public void clear() {
        pages.clear();
        maxIndex = -1;
        minIndex = -1;
    }

    public TimedElement getPage(int index) {
        int len = getPageCount();
        // Takes a list position and returns null outside 0..count-1 instead of throwing.
        return (index < len && index >= 0) ? pages.get(index) : null;
    }

    public int getPageCount() {
        return pages.size();
    }

    public boolean isFirstPage(TimedElement page) {
        return page.type == 0;
    }

    public boolean isFirstIndex(int index) {
        return index == 0;
    }

    public boolean isContentType(int type) {
        switch (type) {
            case 0:
            case 8:
            case 15:
                return false;
            default:
                return true;
        }
    }

    /**
     * Returns the index fields of the content pages that directly follow the target, stopping at
     * the first non-content page. With types [0,1,1,8] and indexes [0,1,2,3], target 1 gives [2].
     * A non-content target gives an empty list.
     */
    public ArrayList<Integer> getConsecutiveIndexes(int targetIndex) {
        ArrayList<Integer> result = new ArrayList<Integer>();

        int len = getPageCount();
        boolean targetFound = false;

        for (int i = 0; i < len; i++) {
            TimedElement item = pages.get(i);
            // The follow-up check runs before the match check, so the target itself is never added
            // to the result.
            if (targetFound) {
                if (isContentType(item.type)) {
                    result.add(item.index);
                } else
                    break;
            }
            if (item.index == targetIndex) {
                if (isContentType(item.type)) {
                    targetFound = true;
                } else
                    break;
            }
        }
        return result;
    }

    /**
     * Returns the position right after the matching page, or -1 if the page is missing or last.
     * previousMatched is reset on every item, so only the immediately preceding item counts.
     */
    public int getNextIndex(int targetIndex) {
        int result = -1;

        int len = getPageCount();
        boolean previousMatched = false;

        for (int i = 0; i < len; i++) {
            if (previousMatched) {
                result = i;
                break;
            }

            TimedElement item = pages.get(i);
            previousMatched = item.index == targetIndex;
        }
        return result;
    }

    public int getPrevIndex(int targetIndex) {
        int result = -1;

        int len = getPageCount();

        for (int i = 0; i < len; i++) {
            TimedElement item = pages.get(i);
            if (item.index == targetIndex) {
                // A match at position 0 gives -1, the same as no match.
                result = i - 1;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the list position of the last non-content page before the target, or -1 if there is
     * none or the target is missing. With types [0,1,8,1], the target at position 3 gives 2.
     */
    public int getPrevContentIndex(int targetIndex) {
        int result = -1;

        int len = getPageCount();

        for (int i = 0; i < len; i++) {
            TimedElement item = pages.get(i);
            if (item.index == targetIndex) {
                return result;
            }

            // Content pages keep the previous value, so only non-content positions are remembered.
            result = isContentType(item.type) ? result : i;
        }
        return -1;
    }

    public int getPrevFirstIndex(int targetIndex) {
        int result = -1;

        int len = getPageCount();

        for (int i = 0; i < len; i++) {
            TimedElement item = pages.get(i);
            if (item.index == targetIndex) {
                return result;
            }

            // isFirstIndex is applied to the type here, so this remembers the position of the last
            // type-0 page before the target.
            result = isFirstIndex(item.type) ? i : result;
        }
        return -1;
    }

    /**
     * For time 0 it returns 0, or -1 when the list is empty. Otherwise it returns the smallest
     * index among pages whose time is later than the given time, and maxIndex if none is later.
     * With (index,time) pages (0,0),(1,10),(2,20), time 15 gives 2 and time 25 gives 2.
     */
    public int getNextTargetIndex(int time) {
        int result = 0;

        int len = getPageCount();
        if (time == 0) {
            result = len > 0 ? 0 : -1;
        } else {
            result = getMaxIndex();

            for (int t = 0; t < len; t++) {
                TimedElement item = pages.get(t);
                result = item.time > time ? Math.min(result, item.index) : result;
            }
        }
        return result;
    }

    public int getPrevTargetIndex(int time) {
        int result = -1;

        int len = getPageCount();
        if (time == 0) {
            result = len > 0 ? 0 : -1;
        } else {
            result = getMaxIndex();
            int index = -1;

            // Walks backwards through the groups that each start at a first page. For first pages
            // later than the time it keeps the smallest index. An earlier first page ends the
            // walk. A first page at exactly the time returns the page just after it, which the
            // non-first branch last stored in index. With (index,type,time) pages
            // (0,0,0),(1,1,5),(2,0,10),(3,1,15), time 10 gives 3 and time 7 gives 2.
            for (int t = len - 1; t >= 0; t--) {
                TimedElement item = pages.get(t);
                if (isFirstPage(item)) {
                    if (item.time < time) {
                        break;
                    } else if (item.time == time) {
                        result = index != -1 ? index : result;
                        break;
                    } else {
                        result = Math.min(result, item.index);
                        index = -1;
                    }
                } else {
                    // Overwritten on each non-first page, so on reaching a first page it holds the
                    // page directly after that first page, capped by result.
                    index = Math.min(result, item.index);
                }
            }
        }
        return result;
    }

    public int getNextFirstIndex(int time) {
        int result = -1;
        int len = getPageCount();
        if (time == 0) {

            result = len > 0 ? 0 : -1;
        } else {
            result = getMaxIndex();

            // Same backward walk as getPrevTargetIndex, but only first pages at or after curIndex,
            // and other pages after it, can become the result. Without a current page it falls
            // back to that method.
            if (curIndex != -1) {
                int index = -1;

                for (int t = len - 1; t >= 0; t--) {
                    TimedElement item = pages.get(t);
                    if (isFirstPage(item)) {
                        if (item.time < time) {
                            break;
                        } else if (item.time == time) {
                            result = index != -1 ? index : result;
                            break;
                        } else {
                            if (item.index >= curIndex) {
                                result = Math.min(result, item.index);
                                index = -1;
                            }
                        }
                    } else {
                        if (item.index > curIndex) {
                            index = Math.min(result, item.index);
                        }
                    }
                }
            } else {
                result = getPrevTargetIndex(time);
            }
        }
        return result;
    }

    public int getMaxIndex() {
        return maxIndex;
    }

    /**
     * Returns the list position of the last type-0 page, or -1 when there is none.
     */
    public int getLastFirstIndex() {
        for (int t = getPageCount() - 1; t >= 0; t--) {
            TimedElement item = pages.get(t);
            if (isFirstIndex(item.type)) {
                return t;
            }
        }
        return -1;
    }

    public void release() {
        if (pages != null) {
            pages.clear();
            // The list is dropped rather than just cleared, and the static is cleared too, so the
            // next getInstance builds a new manager with a fresh list.
            pages = null;
        }
        instance = null;

        maxIndex = -1;
        minIndex = -1;
    }

}
