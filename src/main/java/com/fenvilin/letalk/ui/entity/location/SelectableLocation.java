/*
 * One selectable row in a location list: a name, a score, a rank and a checked flag, all plain
 * bean fields with no checks.
 */
package com.fenvilin.letalk.ui.entity.location;

public class SelectableLocation {
    private String  name;
    private int     score;
    private int     rank;
    /**
     * Starts false; only setChecked changes it, so each object keeps its own selection.
     */
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
