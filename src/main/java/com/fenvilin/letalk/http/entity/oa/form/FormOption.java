package com.fenvilin.letalk.http.entity.oa.form;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One choice of a select widget on an approval form. The shown text is the value; selected and
 * checked are the same flag.
 */
public class FormOption implements Serializable {

    @SerializedName("key")
    private String key;
    @SerializedName("value")
    private String value;
    @SerializedName("checked")
    private boolean checked;
    @SerializedName("behaviorLinkage")
    private String behaviorLinkage;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getText() {
        return value;
    }

    public boolean getChecked() {
        return checked;
    }

    public boolean isSelected() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getBehaviorLinkage() {
        return behaviorLinkage;
    }

    public void setBehaviorLinkage(String behaviorLinkage) {
        this.behaviorLinkage = behaviorLinkage;
    }

    /**
     * The ids of the widgets this option shows, from behaviorLinkage ("id1,id2"); empty when none.
     */
    public List<String> getLinkedWidgets() {
        List<String> ids = new ArrayList<>();
        if (behaviorLinkage != null) {
            for (String id : behaviorLinkage.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }
}
