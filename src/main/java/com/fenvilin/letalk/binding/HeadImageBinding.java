/*
 * Binds the head-image viewer layout: a zoomable PhotoView image inside a main frame, a progress
 * frame and an included toolbar. The binding declares no variables, so rebinding only drives the
 * toolbar binding. A dirty bitmask records the work: 0x1 for toolbar changes and 0x2 for full
 * invalidation. Construction maps views, invalidates everything and requests the first rebind.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenvilin.letalk.R;
import com.fenvilin.libs.photoview.PhotoView;

public class HeadImageBinding extends ViewDataBinding {

    /**
     * Five slots, indices 0 to 4. Slot 0 is the root and slot 1 is the toolbar include.
     */
    private static final IncludedLayouts INCLUDES =
            new IncludedLayouts(5);
    private static final SparseIntArray VIEWS_WITH_IDS;

    static {
        // Slot 1 receives the binding of the v_com_toolbar include that sits inside the root.
        INCLUDES.setIncludes(0, new String[]{"v_com_toolbar"}, new int[]{1}, new int[]{R.layout.v_com_toolbar});
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.mainView, 2);
        VIEWS_WITH_IDS.put(R.id.image, 3);
        VIEWS_WITH_IDS.put(R.id.fl_progress, 4);
    }

    public final FrameLayout flProgress;
    public final PhotoView image;
    public final FrameLayout mainView;
    private final LinearLayout rootLayout;
    public final ToolbarBinding toolbar;
    private long dirtyFlags = -1L;

    public HeadImageBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Returns views and the toolbar binding in slot order: 0 root, 1 toolbar, 2 mainView, 3
        // image, 4 flProgress.
        Object[] bindings = mapBindings(bindingComponent, root, 5, INCLUDES, VIEWS_WITH_IDS);
        this.flProgress = (FrameLayout) bindings[4];
        this.image = (PhotoView) bindings[3];
        this.mainView = (FrameLayout) bindings[2];
        this.rootLayout = (LinearLayout) bindings[0];
        // The root's tag is cleared once mapping is done with it.
        this.rootLayout.setTag(null);
        this.toolbar = (ToolbarBinding) bindings[1];
        // Stores this binding on the root so that looking up the binding from the view finds this
        // instance.
        setRootTag(root);
        // Sets the mask to 0x2 and schedules the first rebind, so the toolbar is bound without any
        // outside call.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        // Without this call the included toolbar would keep its stale state after a full
        // invalidation.
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Own bits are checked under the lock first; the toolbar's state is checked afterwards.
        synchronized (this) {
            if (dirtyFlags != 0) {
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
            case 0: {
                synchronized (this) {
                    // Records the toolbar change as bit 0x1. Returning true asks the base class to
                    // rebind.
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Clearing under the lock means a later toolbar change starts a new pending cycle.
            this.dirtyFlags = 0;
        }
        toolbar.executePendingBindings();
    }

    public static HeadImageBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root tagged for this layout is bound; otherwise a RuntimeException is thrown.
        if (!"layout/activity_head_image_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new HeadImageBinding(bindingComponent, view);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
