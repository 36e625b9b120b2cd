/*
 * Tracks one answer state per page id in a shared map, plus a flag that is true only when no
 * recorded page is in state NONE. setStatus recomputes that flag on every call, and getStatus
 * reads one page. reset empties the map, clears the flag and drops the shared instance, so the
 * next getInstance builds a fresh manager.
 */
package com.fenvilin.player.strongclasslib.player.cache;

import com.fenvilin.player.strongclasslib.player.answer.AnswerState;

import java.util.HashMap;
import java.util.Map;

/**
 * 答题状态管理
 */
public class ExamStatusManager {
    /**
     * Stays true except while getInstance runs the constructor, so any direct call to new throws
     * an Error.
     */
    private static boolean constructing = true;
    private static ExamStatusManager instance = null;

    private boolean allDone = false;

    private HashMap<Integer, AnswerState> statusMap = new HashMap<Integer, AnswerState>();

    public ExamStatusManager() {
        if (constructing) {
            throw new Error("\u53ea\u80fd\u7528getInstance()\u6765\u83b7\u53d6\u5b9e\u4f8b");
        }
    }

    public static synchronized ExamStatusManager getInstance() {
        if (instance == null) {
            constructing = false;
            instance = new ExamStatusManager();
            constructing = true;
        }
        return instance;
    }

    /**
     * Only pages already passed in are scanned, so pages never recorded don't block allDone. For
     * example, one call setStatus(3, X) on an empty map, with X not NONE, makes allDone true.
     */
    public void setStatus(int pageId, AnswerState status) {
        statusMap.put(pageId, status);

        allDone = true;
        for (Map.Entry<Integer, AnswerState> entry : statusMap.entrySet()) {
            AnswerState state = entry.getValue();

            if (state == AnswerState.NONE) {
                allDone = false;
                break;
            }
        }

    }

    /**
     * Returns null for a page with no recorded state, and null never equals AnswerState.NONE in
     * the callers' checks.
     */
    public AnswerState getStatus(int pageId) {
        if (statusMap.containsKey(pageId)) {
            return statusMap.get(pageId);
        }
        return null;
    }

    public boolean isAllDone() {
        return allDone;
    }

    public void reset() {
        statusMap.clear();
        allDone = false;
        instance = null;
    }
}
