/*
 * Binds the media record search layout. It exposes a content area with a RecyclerView, an action
 * bar with save and forward texts, an empty-state view and an included toolbar. There are no
 * variables, so rebinding only forwards to the toolbar binding. Toolbar changes set bit 0x1 and
 * invalidateAll sets 0x2. executeBindings clears both bits before running the toolbar's pending
 * bindings.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.libs.view.LeTalkEmptyView;

public class RecordQueryMediaBinding extends ViewDataBinding {

    /**
     * Eight slots: 0 root, 1 toolbar, 2 to 7 the id-mapped views below.
     */
    private static final IncludedLayouts INCLUDES =
            new IncludedLayouts(8);
    private static final SparseIntArray VIEWS_WITH_IDS;

    static {
        // The toolbar include inside the root is placed in slot 1.
        INCLUDES.setIncludes(0, new String[]{"v_com_toolbar"}, new int[]{1}, new int[]{R.layout.v_com_toolbar});
        VIEWS_WITH_IDS = new SparseIntArray();
        // Each id maps to the slot its view takes in the mapped array, which the constructor's
        // casts rely on.
        VIEWS_WITH_IDS.put(R.id.ll_content, 2);
        VIEWS_WITH_IDS.put(R.id.rv_view, 3);
        VIEWS_WITH_IDS.put(R.id.ll_action, 4);
        VIEWS_WITH_IDS.put(R.id.tv_save, 5);
        VIEWS_WITH_IDS.put(R.id.tv_forward, 6);
        VIEWS_WITH_IDS.put(R.id.empty_view, 7);
    }

    public final LeTalkEmptyView emptyView;
    public final LinearLayout llAction;
    public final LinearLayout llContent;
    private final LinearLayout rootLayout;
    public final RecyclerView rvView;
    public final ToolbarBinding toolbar;
    public final TextView tvForward;
    public final TextView tvSave;
    /**
     * All bits set until the constructor's invalidateAll runs.
     */
    private long dirtyFlags = -1L;

    public RecordQueryMediaBinding(DataBindingComponent bindingComponent, View root) {
        // One observed local field: the toolbar binding, as localFieldId 0.
        super(bindingComponent, root, 1);
        // The count 8 matches INCLUDES and exceeds the highest slot, 7. Adding a slot requires
        // raising both.
        Object[] bindings = mapBindings(bindingComponent, root, 8, INCLUDES, VIEWS_WITH_IDS);
        this.emptyView = (LeTalkEmptyView) bindings[7];
        this.llAction = (LinearLayout) bindings[4];
        this.llContent = (LinearLayout) bindings[2];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root's tag after mapping.
        this.rootLayout.setTag(null);
        this.rvView = (RecyclerView) bindings[3];
        this.toolbar = (ToolbarBinding) bindings[1];
        this.tvForward = (TextView) bindings[6];
        this.tvSave = (TextView) bindings[5];
        // Stores this binding on the root view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assignment drops a pending 0x1 bit, since the full rebind covers it.
            dirtyFlags = 0x2L;
        }
        // Keeps the included toolbar in step with the full invalidation.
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
        // Reports pending work still queued in the toolbar binding.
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
                    // A toolbar change sets bit 0x1; returning true schedules a rebind.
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
            // Read and reset happen under the same lock as the markers, so no mark is lost between
            // them.
            this.dirtyFlags = 0;
        }
        toolbar.executePendingBindings();
    }

    public static RecordQueryMediaBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root tagged for this layout is accepted; any other tag throws a RuntimeException.
        if (!"layout/activity_group_record_query_media_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RecordQueryMediaBinding(bindingComponent, view);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
