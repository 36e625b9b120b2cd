/*
 * Keeps the pages (TimedElement) in add order and groups them by their time field. It then answers
 * navigation questions by joining these with the answer states held in ExamStatusManager. addPage
 * must be called for each page before the lookups work. hasPendingInGroup and findPreviousPage
 * read ExamStatusManager page by page, so their answers change as answers are recorded. reset
 * clears the groups, the current id and the id bounds but keeps the page list, which clearPages
 * empties separately.
 */
package com.fenvilin.player.strongclasslib.player.cache;

import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.model.TimedElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PageNavigator {
    private static PageNavigator instance = null;

    private HashMap<Integer, List<TimedElement>> pagesByGroup = new HashMap<Integer, List<TimedElement>>();

    private ArrayList<TimedElement> pages = new ArrayList<TimedElement>();
    /**
     * -1 means no page has been added yet, for both bounds.
     */
    private int maxPageId = -1;
    private int minPageId = -1;

    private int currentId = -1;
    private int pendingId = -1;

    public PageNavigator() {

    }

    public static PageNavigator getInstance() {
        if (instance == null) {
            instance = new PageNavigator();
        }
        return instance;
    }

    public void addPage(TimedElement page) {
        pages.add(page);
        maxPageId = Math.max(maxPageId, page.index);

        // The -1 marker lets the first page set the minimum directly; after adding indexes 5 and
        // then 2, minPageId is 2.
        if (minPageId == -1) {
            minPageId = page.index;
        } else {
            minPageId = Math.min(minPageId, page.index);
        }

        // Pages with the same time value share one group list, kept in add order, which is the
        // order getFirstInGroup relies on.
        List<TimedElement> group = pagesByGroup.get(page.time);
        if (group == null) {
            group = new ArrayList<TimedElement>();
        }

        group.add(page);
        putGroup(page.time, group);
    }

    public int getMaxPageId() {
        return maxPageId;
    }

    public void setCurrentId(int currentId) {
        this.currentId = currentId;
    }

    public int getCurrentId() {
        return currentId;
    }

    /**
     * Finds the time of the page with this index, letting the last match win if indexes repeat,
     * then looks that group up. Returns true if any page in the group is in state NONE. Pages with
     * no recorded state don't count. An unknown index or a negative time returns false.
     */
    public boolean hasPendingInGroup(int page) {
        int id = -1;
        for (int i = 0; i < pages.size(); i++) {
            if (page == pages.get(i).index) {
                id = pages.get(i).time;
            }
        }
        if (id < 0) {
            return false;
        }
        List<TimedElement> group = getGroup(id);
        if (group == null) {
            return false;
        }
        for (int i = 0; i < group.size(); i++) {
            AnswerState status = ExamStatusManager.getInstance().getStatus(group.get(i).index);
            if (status == AnswerState.NONE) {
                return true;
            }
        }
        return false;
    }

    public void putGroup(int id, List<TimedElement> group) {
        pagesByGroup.put(id, group);
    }

    public List<TimedElement> getGroup(int id) {
        return pagesByGroup.get(id);
    }

    /**
     * Among pages with time at or below the given time, state NONE and type other than 8, returns
     * the index of the one with the smallest time; ties keep the earliest added because the
     * comparison is strict. Example: (index 1, time 10, NONE) and (index 2, time 5, NONE) with
     * time 12 gives 2. Returns -1 if no page qualifies.
     */
    public int findPreviousPage(int time) {
        int result = -1;
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).time <= time) {
                if (min > pages.get(i).time) {
                    AnswerState status = ExamStatusManager.getInstance().getStatus(pages.get(i).index);
                    if (status == AnswerState.NONE && pages.get(i).type != 8) {
                        min = pages.get(i).time;
                        result = pages.get(i).index;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns -1 for an unknown or empty group.
     */
    public int getFirstInGroup(int id) {
        List<TimedElement> group = getGroup(id);
        int index = -1;
        if (group != null && group.size() > 0) {
            index = group.get(0).index;
        }
        return index;
    }

    public void reset() {
        pagesByGroup.clear();
        currentId = -1;
        maxPageId = -1;
        minPageId = -1;
    }

    /**
     * Linear scan in add order; returns null when no page has this index.
     */
    public TimedElement findById(int id) {
        for (TimedElement item : pages) {
            if (item.index == id) {
                return item;
            }
        }
        return null;
    }

    public void clearPages() {
        pages.clear();
    }

}
