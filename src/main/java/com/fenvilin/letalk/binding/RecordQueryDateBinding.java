/*
 * Binds the record-by-date search layout: an included toolbar, an empty-state view and a
 * RecyclerView. No variables are declared, so rebinding only forwards to the toolbar binding. A
 * dirty bitmask marks toolbar changes (0x1) and full invalidation (0x2), and executeBindings
 * clears it. Instances are built through bind after the root tag is checked.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvilin.letalk.R;
import com.fenvilin.libs.view.LeTalkEmptyView;

public class RecordQueryDateBinding extends ViewDataBinding {

    /**
     * Four slots: 0 root, 1 toolbar include, 2 emptyView, 3 rvView.
     */
    private static final IncludedLayouts INCLUDES =
            new IncludedLayouts(4);
    private static final SparseIntArray VIEWS_WITH_IDS;

    static {
        // The root's v_com_toolbar include is mapped into slot 1 as a binding.
        INCLUDES.setIncludes(0, new String[]{"v_com_toolbar"}, new int[]{1}, new int[]{R.layout.v_com_toolbar});
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.empty_view, 2);
        VIEWS_WITH_IDS.put(R.id.rv_view, 3);
    }

    public final LeTalkEmptyView emptyView;
    private final LinearLayout rootLayout;
    public final RecyclerView rvView;
    public final ToolbarBinding toolbar;
    /**
     * Every bit is set until the constructor's invalidateAll sets the mask to 0x2.
     */
    private long dirtyFlags = -1L;

    public RecordQueryDateBinding(DataBindingComponent bindingComponent, View root) {
        // One observed field, the toolbar at localFieldId 0.
        super(bindingComponent, root, 1);
        // The count 4 must exceed the highest slot, 3.
        Object[] bindings = mapBindings(bindingComponent, root, 4, INCLUDES, VIEWS_WITH_IDS);
        this.emptyView = (LeTalkEmptyView) bindings[2];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root tag after mapping.
        this.rootLayout.setTag(null);
        this.rvView = (RecyclerView) bindings[3];
        this.toolbar = (ToolbarBinding) bindings[1];
        // Attaches this binding to the root view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces any pending bits with the full-rebind bit.
            dirtyFlags = 0x2L;
        }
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
        // A pending toolbar rebind also counts as pending work for this binding.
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
                    // Toolbar change sets bit 0x1; true makes the base class schedule a rebind.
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
            // The mask is read and zeroed in one locked step so concurrent marks are not lost.
            this.dirtyFlags = 0;
        }
        toolbar.executePendingBindings();
    }

    public static RecordQueryDateBinding bind(View view, DataBindingComponent bindingComponent) {
        // A wrongly tagged root throws, naming its actual tag.
        if (!"layout/activity_group_record_query_date_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RecordQueryDateBinding(bindingComponent, view);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
