package com.fenvilin.letalk.imservice.entity;

import java.io.Serializable;

/**
 * Where a search keyword matched in a name: [startIndex, endIndex), or -1 for both when nothing
 * matched.
 */
public class SearchElement implements Serializable {

    public int startIndex = -1;
    public int endIndex = -1;

    public void reset() {
        startIndex = -1;
        endIndex = -1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SearchElement)) {
            return false;
        }
        SearchElement that = (SearchElement) o;
        return startIndex == that.startIndex && endIndex == that.endIndex;
    }

    @Override
    public int hashCode() {
        return 31 * startIndex + endIndex;
    }
}
