/*
 * Binds the group QR-code info screen's layout and exposes its views as public fields: an included
 * toolbar, the group avatar, the group name text and the join button. Pending work is tracked in a
 * dirty bitmask. Bit 0x1 is set when the toolbar binding reports a change, and bit 0x2 after
 * invalidateAll. executeBindings clears the mask and hands the actual work to the toolbar's
 * pending bindings. Instances come from bind, which checks the root view's tag first.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;

public class GroupBaseQrcodeInfoBinding extends ViewDataBinding {

    /**
     * Five slots. Index 0 is the root, index 1 is the included toolbar, and 2 to 4 are the views
     * with ids below. The size must stay above the highest index used.
     */
    private static final IncludedLayouts INCLUDES =
            new IncludedLayouts(5);
    private static final SparseIntArray VIEWS_WITH_IDS;

    static {
        // The root (slot 0) includes the v_com_toolbar layout, and that layout's binding is placed
        // in slot 1.
        INCLUDES.setIncludes(0, new String[]{"v_com_toolbar"}, new int[]{1}, new int[]{R.layout.v_com_toolbar});
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.sd_group_avatar, 2);
        VIEWS_WITH_IDS.put(R.id.tv_group_name, 3);
        VIEWS_WITH_IDS.put(R.id.bt_join_group, 4);
    }

    public final Button btJoinGroup;
    private final LinearLayout llGroup;
    public final SimpleDraweeView sdGroupAvatar;
    public final ToolbarBinding toolbar;
    public final TextView tvGroupName;
    private long dirtyFlags = -1L;

    public GroupBaseQrcodeInfoBinding(DataBindingComponent bindingComponent, View root) {
        // The final 1 is the number of observed local fields; field 0 is the toolbar, which
        // onFieldChange routes.
        super(bindingComponent, root, 1);
        // Walks the view tree once and returns views and included bindings in an array ordered by
        // the slots set in the static block.
        Object[] bindings = mapBindings(bindingComponent, root, 5, INCLUDES, VIEWS_WITH_IDS);
        this.btJoinGroup = (Button) bindings[4];
        this.llGroup = (LinearLayout) bindings[0];
        this.llGroup.setTag(null);
        this.sdGroupAvatar = (SimpleDraweeView) bindings[2];
        this.toolbar = (ToolbarBinding) bindings[1];
        this.tvGroupName = (TextView) bindings[3];
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so a pending toolbar bit 0x1 is replaced by the full-rebind
            // bit 0x2.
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
                    // A toolbar change sets bit 0x1, and returning true lets the base class
                    // schedule a rebind. Any other fieldId returns false and schedules nothing.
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
            // The mask is read and cleared in one locked step, so a change arriving mid-run sets a
            // fresh bit and triggers its own rebind.
            this.dirtyFlags = 0;
        }
        toolbar.executePendingBindings();
    }


    public static GroupBaseQrcodeInfoBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only the expected layout tag is accepted. Any other tag, including null, throws before
        // any view is mapped.
        if (!"layout/activity_group_base_qrcode__info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new GroupBaseQrcodeInfoBinding(bindingComponent, view);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
