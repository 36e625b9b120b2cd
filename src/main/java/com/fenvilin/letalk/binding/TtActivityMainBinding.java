/*
 * Binds the main activity layout: a root FrameLayout holding a container, four NaviTabButton tabs
 * and the included main_activity_toolbar, which gets its own MainActivityToolbarBinding. The
 * constructor maps 7 slots, takes slot 1 as that nested binding and links it with
 * setContainedBinding. invalidateAll and hasPendingBindings also reach into the nested binding.
 * executeBindings clears this binding's flags and then runs the nested one. A change reported on
 * local field 0 sets bit 1 through onFieldChange.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.widget.NaviTabButton;

public class TtActivityMainBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;


    public final NaviTabButton chatTab;

    public final FrameLayout flContainer;

    private long dirtyFlags = -1;

    public final NaviTabButton contactTab;


    public final NaviTabButton internalTab;


    public final NaviTabButton myTab;


    public final MainActivityToolbarBinding mainToolbar;
    private final FrameLayout rootLayout;


    static {
        // The 7 slots are shared by the include and the id'd views. The include takes slot 1, so
        // the ids start at 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);

        // The include sits inside the view in slot 0, the root. mapBindings binds its views with
        // R.layout.main_activity_toolbar and stores the resulting binding in slot 1.
        sIncludes.setIncludes(0, new String[]{"main_activity_toolbar"}, new int[]{1}, new int[]{R.layout.main_activity_toolbar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fl_container, 2);
        sViewsWithIds.put(R.id.tabbutton_chat, 3);
        sViewsWithIds.put(R.id.tabbutton_contact, 4);
        sViewsWithIds.put(R.id.tabbutton_internal, 5);
        sViewsWithIds.put(R.id.tabbutton_my, 6);

    }

    public TtActivityMainBinding(DataBindingComponent component, View view) {
        // There is one observable local field, the nested toolbar binding, which onFieldChange
        // handles as id 0.
        super(component, view, 1);
        Object[] bindings = mapBindings(component, view, 7, sIncludes, sViewsWithIds);
        this.flContainer = (FrameLayout) bindings[2];
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.chatTab = (NaviTabButton) bindings[3];
        this.contactTab = (NaviTabButton) bindings[4];
        this.internalTab = (NaviTabButton) bindings[5];
        this.myTab = (NaviTabButton) bindings[6];
        // Slot 1 holds a binding object rather than a View because it was declared as an include.
        this.mainToolbar = (MainActivityToolbarBinding) bindings[1];
        // Links the nested binding to this one as its container.
        setContainedBinding(this.mainToolbar);
        setRootTag(view);
        // Must stay after mainToolbar is assigned. invalidateAll calls into it and would throw
        // NullPointerException on a null field.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 is set here, and bit 1 by onChangeMainToolbar. The nested toolbar is marked
            // too, so hasPendingBindings() here stays true until both bindings are cleared.
            this.dirtyFlags = 2;
        }
        this.mainToolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        // Reached only when this binding's own flags are 0. It runs after the synchronized block,
        // so this binding's lock is not held while the nested binding takes its own.
        if (this.mainToolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean changed;
        switch (localFieldId) {
            case 0:
                // Local field 0 is the nested toolbar binding. Any other id reports no change.
                changed = onChangeMainToolbar((MainActivityToolbarBinding) object, fieldId);
                break;
            default:
                changed = false;
                break;
        }
        return changed;
    }

    private boolean onChangeMainToolbar(MainActivityToolbarBinding mainToolbar, int fieldId) {
        boolean changed;
        switch (fieldId) {
            // fieldId 0 is the data binding library's id for all properties. A whole-object change
            // therefore sets bit 1 and returns true, which makes the library request a rebind.
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 1;
                    changed = true;
                    break;
                }
            default:
                changed = false;
                break;
        }
        return changed;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Runs the nested toolbar's pending work in the same pass, after this binding's flags are
        // cleared.
        executeBindingsOn(this.mainToolbar);
    }

    public static TtActivityMainBinding bind(View view, DataBindingComponent component) {
        // Only the root of tt_activity_main carries this tag, so any other view throws before the
        // casts run.
        if ("layout/tt_activity_main_0".equals(view.getTag())) {
            return new TtActivityMainBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
