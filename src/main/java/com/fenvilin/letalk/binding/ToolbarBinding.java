/*
 * Binds the shared v_com_toolbar layout, which other bindings in this package include, and exposes
 * the Toolbar root and its title text view. It binds no expressions or variables: invalidateAll
 * sets one bit and requests a rebind, executeBindings clears it, and hasPendingBindings checks it.
 * The bindings that include it call invalidateAll, hasPendingBindings and executePendingBindings
 * on it alongside their own.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.fenvilin.letalk.R;

public class ToolbarBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final Toolbar toolbar;
    public final TextView toolbarTitle;
    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The title is found by id and placed in slot 1; slot 0 is the Toolbar, which is also the
        // root view.
        ToolbarBinding.sViewsWithIds.put(R.id.toolbar_title, 1);
    }
    
    public ToolbarBinding(final DataBindingComponent bindingComponent, final View root) {
        super(bindingComponent, root, 0);
        // All bits are set until invalidateAll() narrows the value to bit 0x1.
        this.mDirtyFlags = -1L;
        // Two slots: the Toolbar root and the title. No layouts are included.
        final Object[] mapBindings = ViewDataBinding.mapBindings(bindingComponent, root, 2, ToolbarBinding.sIncludes, ToolbarBinding.sViewsWithIds);
        this.toolbar = (Toolbar)mapBindings[0];
        // The root is the Toolbar itself, so its layout tag is cleared here instead of on a
        // separate container.
        this.toolbar.setTag(null);
        this.toolbarTitle = (TextView)mapBindings[1];
        this.setRootTag(root);
        this.invalidateAll();
    }
    
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x1 is the only flag used; hasPendingBindings() stays true until executeBindings() clears it.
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
        // No fields are observed, so nothing can mark this binding dirty except invalidateAll.
        return false;
    }
    
    public static ToolbarBinding bind(final View view, final DataBindingComponent dataBindingComponent) {
        // The tag names the included layout, so this succeeds on the root of a v_com_toolbar
        // inflation and fails on any other view.
        if ("layout/v_com_toolbar_0".equals(view.getTag())) {
            return new ToolbarBinding(dataBindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
