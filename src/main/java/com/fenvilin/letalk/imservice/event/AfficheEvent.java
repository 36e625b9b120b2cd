/*
 * Event object carrying an AfficheAction plus whichever payload that action uses: announcement
 * summaries, a tag string, a list of ids with a count, or a count alone. Each constructor fills
 * one payload combination and leaves the rest null or zero. updateAction reassigns the action and
 * summary list on an existing instance.
 */
package com.fenvilin.letalk.imservice.event;

import com.fenvilin.letalk.http.entity.affiche.AfficheSummary;

import java.util.List;

public class AfficheEvent {
    private AfficheAction action;
    private List<AfficheSummary> announces;
    private String tag;
    private List<String> ids;
    private int count;

    public AfficheEvent(AfficheAction action, List<String> ids, int count) {
        this.action = action;
        this.ids = ids;
        this.count = count;
    }

    public AfficheEvent() {
    }

    public AfficheEvent(AfficheAction action, String tag) {
        this.action = action;
        this.tag = tag;
    }

    public AfficheAction getAction() {
        return action;
    }

    /**
     * Replaces the action together with the summaries; tag, ids and count keep their earlier
     * values.
     */
    public void updateAction(AfficheAction action, List<AfficheSummary> announces) {
        this.action = action;
        this.announces = announces;
    }

    public List<AfficheSummary> getAnnounces() {
        return announces;
    }

    public String getTag() {
        return tag;
    }

    public List<String> getIds() {
        return ids;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public enum AfficheAction {
        LE_KE_ANNOUNCE_LIST,
        SCHOOL_ANNOUNCE_LIST,
        PUSH_ADD_ANNOUNCE_DATA,
        PUSH_DELETE_LEKE_ANNOUNCE_DATA,
        PUSH_DELETE_SCHOOL_ANNOUNCE_DATA,
        ERROR_POINT,
        PUSH_ADD_LEKE_ANNOUNCE_DATA_COUNT,;
    }

}
