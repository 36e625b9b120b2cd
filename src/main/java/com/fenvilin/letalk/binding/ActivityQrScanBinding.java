/*
 * Holds the view tree of the QR scan screen. The constructor resolves each view once through
 * mapBindings and keeps typed references in final fields, with the included toolbar kept as a
 * nested binding. The layout declares no variables, so the only binding work is passing
 * invalidation, pending checks and execution on to the toolbar binding. mDirtyFlags, read and
 * written under this instance's lock, records whether this level still needs a pass.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;

import android.databinding.ViewDataBinding;

import android.util.SparseIntArray;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvilin.letalk.R;

public class ActivityQrScanBinding extends android.databinding.ViewDataBinding {
    /**
     * Size 8 matches the bindings array: index 0 is the root, index 1 is the included toolbar, and
     * indices 2 to 7 are the views listed in VIEWS_WITH_IDS.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts INCLUDES =
            new android.databinding.ViewDataBinding.IncludedLayouts(8);
    private static final SparseIntArray VIEWS_WITH_IDS;

    static {
        INCLUDES.setIncludes(0, new String[] {"v_com_toolbar"}, new int[] {1}, new int[] {R.layout.v_com_toolbar});
        // Maps each view id to its slot in the bindings array; for example capture_preview goes to
        // 3, so the SurfaceView is read from bindings[3].
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.capture_containter, 2);
        VIEWS_WITH_IDS.put(R.id.capture_preview, 3);
        VIEWS_WITH_IDS.put(R.id.top_mask, 4);
        VIEWS_WITH_IDS.put(R.id.capture_crop_layout, 5);
        VIEWS_WITH_IDS.put(R.id.capture_scan_line, 6);
        VIEWS_WITH_IDS.put(R.id.bottom_mask, 7);
    }

    public final ImageView bottomMask;

    public final RelativeLayout captureContainer;

    public final RelativeLayout captureCropLayout;

    public final SurfaceView capturePreview;

    public final ImageView captureScanLine;
    /**
     * Starts with every bit set, so hasPendingBindings() reports pending work until executeBindings() first clears it.
     */
    private long mDirtyFlags = -1L;
    private final LinearLayout rootLayout;

    public final ToolbarBinding toolbar;

    public final ImageView topMask;

    public ActivityQrScanBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Each cast below must match the view type the layout puts at that slot, or a
        // ClassCastException is thrown.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, INCLUDES, VIEWS_WITH_IDS);
        this.bottomMask = (ImageView) bindings[7];
        this.captureContainer = (RelativeLayout) bindings[2];
        this.captureCropLayout = (RelativeLayout) bindings[5];
        this.capturePreview = (SurfaceView) bindings[3];
        this.captureScanLine = (ImageView) bindings[6];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.toolbar = (ToolbarBinding) bindings[1];
        this.topMask = (ImageView) bindings[4];
        setRootTag(root);
        // Runs last because invalidateAll() calls toolbar.invalidateAll(), so the toolbar field must already be assigned.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reads and clears the flags in one locked step, so a change flagged after this point
            // is kept for a later pass rather than lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        toolbar.executePendingBindings();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Replaces any earlier bits with bit 1 alone, which is enough to make
            // hasPendingBindings return true.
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
            case 0 :
                return onChangeToolbar((ToolbarBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeToolbar(ToolbarBinding toolbarBinding, int fieldId) {
        switch (fieldId) {
            // Field id 0 sets bit 0 and returns true so the caller schedules a rebind; other ids
            // change nothing and return false.
            case 0:
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    public static ActivityQrScanBinding bind(View view, android.databinding.DataBindingComponent bindingComponent)
    {
        if (!"layout/activity_qr_scan_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityQrScanBinding(bindingComponent, view);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
