/*
 * Binds the delete-group screen's layout, exposing the prompt area, the delete and transfer
 * buttons, and an included toolbar. The binding holds no variables. Its only state is a dirty
 * bitmask: 0x1 marks a toolbar change and 0x2 a full invalidation. Rebinding clears that mask and
 * runs the toolbar binding's pending work. bind refuses a root whose tag does not name this
 * layout.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvilin.letalk.R;

public class GroupDeleteGroupBinding extends ViewDataBinding {

    /**
     * Sized to the five mapped slots. Slot 0 is the RelativeLayout root and slot 1 is the toolbar
     * include.
     */
    private static final IncludedLayouts INCLUDES =
            new IncludedLayouts(5);
    private static final SparseIntArray VIEWS_WITH_IDS;

    static {
        // Slot 1 is filled with the binding of the included v_com_toolbar layout, not with a plain
        // view.
        INCLUDES.setIncludes(0, new String[]{"v_com_toolbar"}, new int[]{1}, new int[]{R.layout.v_com_toolbar});
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.ll_prompt, 2);
        VIEWS_WITH_IDS.put(R.id.btn_delete_group, 3);
        VIEWS_WITH_IDS.put(R.id.btn_transfer_group, 4);
    }

    public final Button btnDeleteGroup;
    public final Button btnTransferGroup;
    public final LinearLayout llPrompt;
    private final RelativeLayout rootLayout;
    public final ToolbarBinding toolbar;
    /**
     * Starts with all bits set; the constructor's invalidateAll replaces it with 0x2.
     */
    private long dirtyFlags = -1L;

    public GroupDeleteGroupBinding(DataBindingComponent bindingComponent, View root) {
        // One observed local field, the toolbar binding, reported to onFieldChange as localFieldId
        // 0.
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 5, INCLUDES, VIEWS_WITH_IDS);
        this.btnDeleteGroup = (Button) bindings[3];
        this.btnTransferGroup = (Button) bindings[4];
        this.llPrompt = (LinearLayout) bindings[2];
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the root's tag once mapping has read it.
        this.rootLayout.setTag(null);
        this.toolbar = (ToolbarBinding) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        // Propagates the full invalidation into the included toolbar so it also redraws.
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
        // Pending work in the toolbar counts as pending here, even when this mask is zero.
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
                    // Marks only the toolbar bit. The caller then schedules the rebind because
                    // true is returned.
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
            // Taking and zeroing the mask under the lock keeps a concurrent onChangeToolbar from
            // being lost.
            this.dirtyFlags = 0;
        }
        toolbar.executePendingBindings();
    }

    public static GroupDeleteGroupBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view inflated from a different layout fails here with its actual tag in the message.
        if (!"layout/activity_group_delete_group_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new GroupDeleteGroupBinding(bindingComponent, view);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
