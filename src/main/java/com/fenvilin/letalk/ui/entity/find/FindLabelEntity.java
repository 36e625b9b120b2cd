/*
 * A Find item of type 3 holding one FindSubLabel through a setter and getter; its toString prints
 * that label under the name mFindLabel.
 */
package com.fenvilin.letalk.ui.entity.find;

import com.fenvilin.letalk.http.entity.find.FindSubLabel;

public class FindLabelEntity extends FindEntity {

    private FindSubLabel subLabel;

    public FindSubLabel getSubLabel() {
        return subLabel;
    }

    public void setSubLabel(FindSubLabel subLabel) {
        this.subLabel = subLabel;
    }

    @Override
    public int getItemType() {
        return 3;
    }

    @Override
    public String toString() {
        return "FindLabelEntity{" +
                "mFindLabel=" + subLabel +
                '}';
    }
}
