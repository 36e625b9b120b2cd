/*
 * Pairs a related child and a related parent with a relation type, and offers a static lookup that
 * turns a relation type into a localized label.
 */
package com.fenvilin.letalk.ui.entity.relationship;

import android.content.Context;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.relationship.RelatedChild;
import com.fenvilin.letalk.http.entity.relationship.RelatedParent;

/**
 * 关联
 */

public class RelationBinding {

    /**
     * Set by setRelationType; getRelationLabel takes its type as an argument, not from here.
     */
    private int            relationType;
    private RelatedChild  child;
    private RelatedParent parent;

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public void setChild(RelatedChild child) {
        this.child = child;
    }

    public RelatedChild getChild() {
        return child;
    }

    public void setParent(RelatedParent parent) {
        this.parent = parent;
    }

    public RelatedParent getParent() {
        return parent;
    }

    public static String getRelationLabel(Context context, int relationType){
        String label;
        // Code 1 maps to the father label and 2 to the mother label; any other value, such as 0 or
        // 3, gets the other label.
        switch (relationType) {
            case 1:
                label = context.getString(R.string.related_bind_father);
                break;

            case 2:
                label = context.getString(R.string.related_bind_mother);
                break;

            default:
                label = context.getString(R.string.related_bind_other);
                break;
        }
        return label;
    }
}
