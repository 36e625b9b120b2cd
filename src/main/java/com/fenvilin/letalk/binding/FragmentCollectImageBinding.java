/*
 * Holds the view tree of a screen that shows a collected image: the toolbar, an avatar, name and
 * time labels, and a zoomable image view. The constructor maps six slots once into typed fields,
 * keeping the toolbar as a nested binding. No variables are declared, so rebinding only passes
 * through to the toolbar, and mDirtyFlags, guarded by this instance's lock, marks whether this
 * level still needs a pass.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;

import android.databinding.ViewDataBinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;

public class FragmentCollectImageBinding extends android.databinding.ViewDataBinding {

    /**
     * Six slots: 0 is the root LinearLayout, 1 the toolbar, and 2 to 5 the views in sViewsWithIds.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes =
            new ViewDataBinding.IncludedLayouts(6);
    private static final SparseIntArray sViewsWithIds;

    static {
        // The include sits directly in the root at index 0, and its binding is stored at index 1.
        sIncludes.setIncludes(0, new String[]{"v_com_toolbar"}, new int[]{1}, new int[]{R.layout.v_com_toolbar});
        sViewsWithIds = new SparseIntArray();
        // Both image views are SimpleDraweeViews: sdv maps to slot 2 and becomes avatar, while
        // zoomview maps to 5 and becomes zoomView.
        sViewsWithIds.put(R.id.sdv, 2);
        sViewsWithIds.put(R.id.tv_name, 3);
        sViewsWithIds.put(R.id.tv_time, 4);
        sViewsWithIds.put(R.id.zoomview, 5);
    }

    public final SimpleDraweeView zoomView;
    public final SimpleDraweeView avatar;
    private final LinearLayout rootLayout;
    public final ToolbarBinding toolbar;
    public final TextView nameText;
    public final TextView timeText;

    /**
     * Every bit starts set, so hasPendingBindings is true until the first executeBindings clears
     * it.
     */
    private long mDirtyFlags = -1L;

    public FragmentCollectImageBinding(final android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.avatar = (SimpleDraweeView) bindings[2];
        this.toolbar = (ToolbarBinding) bindings[1];
        this.nameText = (TextView) bindings[3];
        this.timeText = (TextView) bindings[4];
        this.zoomView = (SimpleDraweeView) bindings[5];
        setRootTag(root);
        // Called after all fields are set, because it reaches toolbar.invalidateAll.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taken and cleared under the lock, so a flag set during this pass survives for the
            // next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        toolbar.executePendingBindings();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 alone replaces any earlier bits and marks the binding pending.
            mDirtyFlags = 2L;
        }
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeToolbar((ToolbarBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeToolbar(ToolbarBinding toolbarBinding, int fieldId) {
        switch (fieldId) {
            // Field id 0 sets bit 0 and returns true to schedule a rebind; any other id is
            // ignored.
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    public static FragmentCollectImageBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {

        // A root tagged for another layout throws here before any slot is mapped.
        if (!"layout/fragment_collect_image_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }

        return new FragmentCollectImageBinding(bindingComponent, view);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
