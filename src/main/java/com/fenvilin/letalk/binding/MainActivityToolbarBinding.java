/*
 * Binds the main activity's toolbar layout by exposing its root Toolbar and six id'd child views
 * as final fields. The constructor has mapBindings walk the inflated hierarchy into a 7-slot
 * array, casts each slot to its field, tags the root with this binding and calls invalidateAll.
 * The layout has no variables or observed fields, so dirtyFlags is the only state. invalidateAll
 * sets it to 1 and schedules a rebind, and executeBindings resets it to 0 without writing to any
 * view.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.libs.spinkit.SpinKitView;

public class MainActivityToolbarBinding extends ViewDataBinding {

    /**
     * There are no included layouts, so mapBindings gets null and builds no nested binding.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    public final SpinKitView dataLoadProgressBar;
    public final TextView curRoleText;
    public final LinearLayout changeRoleLayout;


    public final ImageView roleArrow;

    /**
     * Starts with every bit set, so hasPendingBindings() reports pending work even before the constructor's
     * markAllDirty replaces it with 1.
     */
    private long dirtyFlags = -1;
    public final LinearLayout toolbarContent;
    public final Toolbar toolbar;


    public final TextView toolbarTitle;


    static {
        sViewsWithIds = new SparseIntArray();
        // Each number is an index into the array that mapBindings returns. Slot 0 is the root
        // Toolbar, so the ids start at 1 and must match the bindings[...] casts in the
        // constructor.
        sViewsWithIds.put(R.id.ll_toolbar_content, 1);
        sViewsWithIds.put(R.id.data_load_progress_bar, 2);
        sViewsWithIds.put(R.id.toolbar_title, 3);
        sViewsWithIds.put(R.id.ll_change_role, 4);
        sViewsWithIds.put(R.id.tv_cur_role, 5);
        sViewsWithIds.put(R.id.iv_role_arrow, 6);
    }

    public MainActivityToolbarBinding(DataBindingComponent component, View view) {
        // The 0 is the count of observable local fields, so nothing is registered for
        // onFieldChange to handle.
        super(component, view, 0);
        // 7 is the highest slot, 6, plus one, so adding a view with a new slot means raising this
        // size.
        Object[] bindings = mapBindings(component, view, 7, sIncludes, sViewsWithIds);
        this.dataLoadProgressBar = (com.fenvilin.libs.spinkit.SpinKitView) bindings[2];
        this.roleArrow = (ImageView) bindings[6];
        this.changeRoleLayout = (LinearLayout) bindings[4];
        this.toolbarContent = (LinearLayout) bindings[1];
        this.toolbar = (Toolbar) bindings[0];
        // Clears the root's marker tag once mapping has located the view.
        this.toolbar.setTag(null);
        this.toolbarTitle = (TextView) bindings[3];
        this.curRoleText = (TextView) bindings[5];
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(view);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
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
            // Clears the flags under the same lock hasPendingBindings() reads them with, so hasPendingBindings() is false until
            // markAllDirty runs again.
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    public static MainActivityToolbarBinding bind(View view, DataBindingComponent component) {
        // A view with any other tag, or with a null tag, fails equals and falls through to the
        // exception instead of reaching the casts.
        if ("layout/main_activity_toolbar_0".equals(view.getTag())) {
            return new MainActivityToolbarBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
