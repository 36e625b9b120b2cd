/*
 * Finds the title bar's toolbar and spinner by id once, at construction, and keeps them as fields.
 * The layout has no variables or observed fields, so the dirty flag only records that a rebind was
 * asked for, and executeBindings just clears it. FragmentChatBinding drives it through
 * invalidateAll, hasPendingBindings and executeBindingsOn.
 */
package com.fenvilin.letalk.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fenvilin.letalk.R;

/**
 * Binding for the title bar that fragments include as their header: a toolbar and a loading
 * spinner over it.
 */
public class LayoutTitleBarBinding extends ViewDataBinding {
    /**
     * No nested includes in this layout.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final Toolbar titleBar;
    public final ProgressBar loadingView;
    private final RelativeLayout rootLayout;
    /**
     * -1 marks the binding as pending until the first executeBindings.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.title_bar, 1);
        sViewsWithIds.put(R.id.loading_view, 2);
    }

    public LayoutTitleBarBinding(DataBindingComponent bindingComponent, View root) {
        // 0 fields are observed, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0);
        // Three slots: 0 is the root, 1 the toolbar, 2 the spinner.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleBar = (Toolbar) bindings[1];
        this.loadingView = (ProgressBar) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound from data; clearing the flag is what ends the pending state that
        // hasPendingBindings reports.
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    public static LayoutTitleBarBinding bind(View view, DataBindingComponent component) {
        // The constructor clears this tag, so a root can be bound only once through this method.
        if ("layout/layout_title_bar_0".equals(view.getTag())) {
            return new LayoutTitleBarBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
