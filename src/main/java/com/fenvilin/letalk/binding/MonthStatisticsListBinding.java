/*
 * Binds a layout whose only bound view is its root FrameLayout, exposed as rootFrame. The layout
 * has no variables, observed fields or expressions, so executeBindings only clears the single
 * dirty bit.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

public class MonthStatisticsListBinding extends android.databinding.ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // No views are referenced by id, so mapBindings fills only the root slot.
        sViewsWithIds = null;
    }
    private long mDirtyFlags = -1L;
    public final FrameLayout rootFrame;

    public MonthStatisticsListBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 matches onFieldChange(int, Object, int), which observes no local fields and always returns
        // false.
        super(bindingComponent, root, 0);
        // One slot, for the root FrameLayout.
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.rootFrame = (FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
                // 0x1 is the only bit; it marks a full refresh, although nothing is updated when
                // the pass runs.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are cleared so that hasPendingBindings reports false after a pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    public static MonthStatisticsListBinding bind(View view, DataBindingComponent bindingComponent) {
        // check tag is correct

        if (!"layout/activity_month_statistics_list_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MonthStatisticsListBinding(bindingComponent, view);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
