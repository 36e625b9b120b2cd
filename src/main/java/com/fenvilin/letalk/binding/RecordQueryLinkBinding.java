/*
 * Binds the record-by-link search layout: an included toolbar, a ListView of results and an
 * empty-state view. It declares no variables. A dirty bitmask tracks toolbar changes (0x1) and
 * full invalidation (0x2), and rebinding just clears the mask and runs the toolbar's pending
 * bindings. bind checks the root tag before constructing.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenvilin.letalk.R;
import com.fenvilin.libs.view.LeTalkEmptyView;

public class RecordQueryLinkBinding extends ViewDataBinding {
    /**
     * Four slots: 0 root, 1 toolbar, 2 searchLink, 3 emptyView.
     */
    private static final IncludedLayouts INCLUDES =
            new IncludedLayouts(4);
    private static final SparseIntArray VIEWS_WITH_IDS;

    static {
        // Slot 1 holds the binding of the included v_com_toolbar layout.
        INCLUDES.setIncludes(0, new String[]{"v_com_toolbar"}, new int[]{1}, new int[]{R.layout.v_com_toolbar});
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.search_link, 2);
        VIEWS_WITH_IDS.put(R.id.empty_view, 3);
    }

    public final LeTalkEmptyView emptyView;
    private final LinearLayout rootLayout;
    public final ListView searchLink;
    public final ToolbarBinding toolbar;
    /**
     * Starts fully set; invalidateAll in the constructor sets it to 0x2.
     */
    private long dirtyFlags = -1L;

    public RecordQueryLinkBinding(DataBindingComponent bindingComponent, View root) {
        // Registers one observed field, the toolbar, as localFieldId 0.
        super(bindingComponent, root, 1);
        // Returns the views in slot order as set in the static block.
        Object[] bindings = mapBindings(bindingComponent, root, 4, INCLUDES, VIEWS_WITH_IDS);
        this.emptyView = (LeTalkEmptyView) bindings[3];
        this.rootLayout = (LinearLayout) bindings[0];
        // Root tag is cleared once mapping has read it.
        this.rootLayout.setTag(null);
        this.searchLink = (ListView) bindings[2];
        this.toolbar = (ToolbarBinding) bindings[1];
        // Links this binding to its root view for later lookup.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        // Extends the full invalidation into the toolbar binding.
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending toolbar work is reported as pending here too.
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
                    // Only fieldId 0 from the toolbar sets bit 0x1 and returns true.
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
            // Clearing inside the lock lets a change arriving mid-run queue its own rebind.
            this.dirtyFlags = 0;
        }
        toolbar.executePendingBindings();
    }

    public static RecordQueryLinkBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws on any root tag other than this layout's.
        if (!"layout/activity_group_record_query_link_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RecordQueryLinkBinding(bindingComponent, view);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
