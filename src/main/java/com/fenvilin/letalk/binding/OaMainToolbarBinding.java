/*
 * Binds a two-view toolbar layout, with the root Toolbar in slot 0 and its title TextView in slot
 * 1. The constructor maps the hierarchy into a 2-slot array, tags the root and calls
 * invalidateAll. There are no variables or observed fields, so executeBindings only resets
 * dirtyFlags.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.fenvilin.letalk.R;

public class OaMainToolbarBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    /**
     * -1 sets every bit, so the binding counts as pending from field initialisation until the
     * first executeBindings.
     */
    private long dirtyFlags = -1;
    public final Toolbar toolbar;
    public final TextView toolbarTitle;


    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar_title, 1);
    }

    public OaMainToolbarBinding(DataBindingComponent component, View view) {
        super(component, view, 0);
        // The size of 2 is the highest slot, 1, plus one.
        Object[] bindings = mapBindings(component, view, 2, sIncludes, sViewsWithIds);
        this.toolbar = (Toolbar) bindings[0];
        // Drops the root's marker tag after mapping has used it.
        this.toolbar.setTag(null);
        this.toolbarTitle = (TextView) bindings[1];
        setRootTag(view);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Flag cycle: 1 here, 0 after executeBindings(). hasPendingBindings() is true only in between.
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    public static OaMainToolbarBinding bind(View view, DataBindingComponent component) {
        // A view inflated from any other layout fails this check and throws rather than being cast
        // to the wrong views.
        if ("layout/oa_main_toolbar_0".equals(view.getTag())) {
            return new OaMainToolbarBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
