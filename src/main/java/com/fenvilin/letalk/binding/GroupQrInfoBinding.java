/*
 * Binds the group QR-code display layout and exposes its views as public fields: the group avatar,
 * the name text, two decorative circle images, the QR image, a progress spinner and an included
 * toolbar. State is a single dirty bitmask. Bit 0x1 is set by toolbar changes and bit 0x2 by
 * invalidateAll. executeBindings takes and clears the mask, then runs the toolbar's pending
 * bindings, so all rebinding reaches only the toolbar. bind validates the root tag before building
 * an instance.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.libs.spinkit.SpinKitView;

public class GroupQrInfoBinding extends ViewDataBinding {

    /**
     * Nine slots. Slot 0 is the root, slot 1 the toolbar, and slots 2 to 8 the ids registered
     * below. Adding a view means raising this size and the count passed to mapBindings together.
     */
    private static final IncludedLayouts INCLUDES =
            new IncludedLayouts(9);
    private static final SparseIntArray VIEWS_WITH_IDS;

    static {
        // The root includes v_com_toolbar, and its binding goes to slot 1.
        INCLUDES.setIncludes(0, new String[]{"v_com_toolbar"}, new int[]{1}, new int[]{R.layout.v_com_toolbar});
        VIEWS_WITH_IDS = new SparseIntArray();
        // Each entry maps a view id to its slot in the array returned by mapBindings.
        VIEWS_WITH_IDS.put(R.id.ll_group_qrcode, 2);
        VIEWS_WITH_IDS.put(R.id.iv_avtvar, 3);
        VIEWS_WITH_IDS.put(R.id.tv_name, 4);
        VIEWS_WITH_IDS.put(R.id.iv_qr_left_circle, 5);
        VIEWS_WITH_IDS.put(R.id.iv_qr_right_circle, 6);
        VIEWS_WITH_IDS.put(R.id.iv_qr, 7);
        VIEWS_WITH_IDS.put(R.id.progress_bar, 8);
    }

    public final SimpleDraweeView ivAvtvar;
    public final ImageView ivQr;
    public final ImageView ivQrLeftCircle;
    public final ImageView ivQrRightCircle;
    public final LinearLayout llGroupQrcode;
    private final LinearLayout rootLayout;
    public final SpinKitView progressBar;
    public final ToolbarBinding toolbar;
    public final TextView tvName;
    /**
     * -1L sets every bit before the constructor's invalidateAll sets it to 0x2.
     */
    private long dirtyFlags = -1L;

    public GroupQrInfoBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // The count 9 must match INCLUDES and exceed the largest slot, 8. A smaller count would
        // leave slots out of the array.
        Object[] bindings = mapBindings(bindingComponent, root, 9, INCLUDES, VIEWS_WITH_IDS);
        this.ivAvtvar = (SimpleDraweeView) bindings[3];
        this.ivQr = (ImageView) bindings[7];
        this.ivQrLeftCircle = (ImageView) bindings[5];
        this.ivQrRightCircle = (ImageView) bindings[6];
        this.llGroupQrcode = (LinearLayout) bindings[2];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root view's tag after mapping has consumed it.
        this.rootLayout.setTag(null);
        this.progressBar = (SpinKitView) bindings[8];
        this.toolbar = (ToolbarBinding) bindings[1];
        this.tvName = (TextView) bindings[4];
        // Attaches this binding to the root view for later lookup from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any pending 0x1 bit is overwritten, because a full rebind covers it.
            dirtyFlags = 0x2L;
        }
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero mask means a rebind is outstanding, whichever bit is set.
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
                // localFieldId 0 is the toolbar, the single field registered by super(..., 1).
                // Other ids are ignored.
                return onChangeToolbar((ToolbarBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeToolbar(ToolbarBinding toolbarBinding, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    // Only fieldId 0 from the toolbar marks this binding dirty.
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
            this.dirtyFlags = 0;
        }
        // Runs the toolbar's own pending bindings; this layout has no expressions of its own to
        // apply.
        toolbar.executePendingBindings();
    }

    public static GroupQrInfoBinding bind(View view, DataBindingComponent bindingComponent) {
        // The expected tag names the layout variant this class was built for; a mismatch throws a
        // RuntimeException.
        if (!"layout/activity_group_qr_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new GroupQrInfoBinding(bindingComponent, view);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
