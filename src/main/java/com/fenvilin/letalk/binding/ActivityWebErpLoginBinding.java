/*
 * Holds the view tree of a screen that confirms an account and offers a login button and a cancel
 * label under the shared toolbar. The constructor maps six slots once and stores typed views, with
 * the toolbar kept as a nested binding. Since no variables exist, every invalidate, pending check
 * and execution is passed on to the toolbar, and mDirtyFlags only marks this level as needing a
 * pass.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;

import android.databinding.ViewDataBinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;

public class ActivityWebErpLoginBinding extends android.databinding.ViewDataBinding {
    /**
     * Six slots: 0 is the root LinearLayout, 1 the toolbar, and 2 to 5 the views in sViewsWithIds.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes =
            new ViewDataBinding.IncludedLayouts(6);
    private static final SparseIntArray sViewsWithIds;

    static {
        // The toolbar include lives directly in the root (index 0) and is stored as a binding at
        // index 1.
        sIncludes.setIncludes(0, new String[]{"v_com_toolbar"}, new int[]{1}, new int[]{R.layout.v_com_toolbar});
        sViewsWithIds = new SparseIntArray();
        // For example erp_login maps to 4, so the Button is read from bindings[4].
        sViewsWithIds.put(R.id.tv_confirm_account, 2);
        sViewsWithIds.put(R.id.confirm_point, 3);
        sViewsWithIds.put(R.id.erp_login, 4);
        sViewsWithIds.put(R.id.tv_cancel, 5);
    }

    public final TextView confirmAccountLabel;
    public final TextView confirmPoint;
    public final TextView cancelLabel;
    public final Button erpLogin;
    private final LinearLayout rootLayout;
    public final ToolbarBinding toolbar;
    /**
     * -1 sets every bit, so hasPendingBindings() reports pending work until executeBindings() clears it.
     */
    private long mDirtyFlags = -1L;

    public ActivityWebErpLoginBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Each cast below must match the layout's view type at that slot, or a ClassCastException
        // is thrown.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.confirmAccountLabel = (TextView) bindings[2];
        this.confirmPoint = (TextView) bindings[3];
        this.cancelLabel = (TextView) bindings[5];
        this.erpLogin = (Button) bindings[4];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.toolbar = (ToolbarBinding) bindings[1];
        setRootTag(root);
        // Runs after the toolbar field is set, because invalidateAll calls toolbar.invalidateAll.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and reset happen together under the lock, so a flag raised during the pass
            // is kept for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        toolbar.executePendingBindings();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 alone replaces any earlier bits and makes hasPendingBindings return true.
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
            // Field id 0 sets bit 0 and returns true so a rebind is scheduled; other ids return
            // false.
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    public static ActivityWebErpLoginBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Any tag other than this layout's marker throws, with the actual tag in the message.
        if (!"layout/activity_web_erp_login_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityWebErpLoginBinding(bindingComponent, view);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
