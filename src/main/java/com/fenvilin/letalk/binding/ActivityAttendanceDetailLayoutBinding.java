/*
 * Binds the activity_attendance_detail_layout view tree. It holds the single FrameLayout root and
 * one dirty flag that marks the tree for rebinding. There are no variables and no observed fields,
 * so a rebinding pass changes no views.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

public class ActivityAttendanceDetailLayoutBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    public final FrameLayout frameLayout;
    /**
     * Starts with every bit set. The constructor's invalidateAll narrows it to 0x1, and
     * executeBindings clears it to zero.
     */
    private long mDirtyFlags = -1;

    public ActivityAttendanceDetailLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Collects one view, the root itself at index 0; with no includes and no id map, nothing
        // else is gathered.
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.frameLayout = (FrameLayout) bindings[0];
        // Clears the layout tag that mapBindings just read; setRootTag then stores this binding on
        // the root so it can be looked up from the view.
        this.frameLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Takes and clears the flags under the lock, so hasPendingBindings reports false once
            // a pass has run; the layout has no expressions to apply.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static ActivityAttendanceDetailLayoutBinding bind(View view, DataBindingComponent component) {
        // Rejects any view whose tag is not this layout's tag string, including an untagged view,
        // whose tag prints as null in the message.
        if (!"layout/activity_attendance_detail_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityAttendanceDetailLayoutBinding(component, view);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
