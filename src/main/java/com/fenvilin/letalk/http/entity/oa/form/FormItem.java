package com.fenvilin.letalk.http.entity.oa.form;

import java.util.List;

/**
 * An entry of a form list: an applied form or a workflow waiting for approval.
 */
public abstract class FormItem {

    public abstract long getRowId();

    public abstract String getLogoUrl();

    public abstract String getTemplateName();

    public abstract String getWfMemo();

    public abstract int getWfState();

    public abstract long getAddDatetime();

    public abstract List<FormLabel> getFormLabels();
}
