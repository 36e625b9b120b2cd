/*
 * Binds the layout inflated for the attendance user detail screen. Its only mapped view is the
 * FrameLayout root, and it holds no bound expressions or variables. The constructor maps the view
 * tree, links the root to this binding and ends in invalidateAll, which sets one dirty bit and
 * asks the library to schedule a rebind. executeBindings later clears that bit. bind wraps an
 * already inflated view and accepts it only when the view's tag names this layout.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

public class AttendanceUserDetailBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final FrameLayout root;
    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    
    public AttendanceUserDetailBinding(final DataBindingComponent bindingComponent, final View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // One slot is enough: slot 0 holds the root, and no includes or id lookups are declared.
        final Object[] mapBindings = ViewDataBinding.mapBindings(bindingComponent, root, 1, AttendanceUserDetailBinding.sIncludes, AttendanceUserDetailBinding.sViewsWithIds);
        this.root = (FrameLayout)mapBindings[0];
        // The layout's binding tag on the root has served its purpose once mapping is done, so it
        // is cleared before setRootTag links the view to this binding.
        this.root.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }
    
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x1 is the only flag; hasPendingBindings() stays true until executeBindings() clears it.
            this.mDirtyFlags = 1L;
        }
        super.requestRebind();
    }
    
    // No expressions are bound here; only the dirty flags are cleared.
    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }
    
    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }
    
    public static AttendanceUserDetailBinding bind(final View view, final DataBindingComponent dataBindingComponent) {
        // Any other tag, including null, falls through to the exception. Calling equals on the
        // literal means a null tag doesn't throw a NullPointerException here.
        if ("layout/activity_attendance_user_detail_layout_0".equals(view.getTag())) {
            return new AttendanceUserDetailBinding(dataBindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
