/*
 * Binds the fragment_my_qr_info view tree. It puts an avatar, the name, class and school texts, a
 * QR image, a progress spinner and an included toolbar binding into fields. The layout declares no
 * variables, so all its binding work goes to the toolbar: invalidation, pending checks and
 * execution are forwarded there. A toolbar change reported through onFieldChange sets dirty bit
 * 0x1 here.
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

public class FragmentMyQrInfoBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final SimpleDraweeView avatarView;
    public final ImageView qrView;
    public final SpinKitView progressBar;
    public final ToolbarBinding toolbar;
    public final TextView classText;
    public final TextView nameText;
    public final TextView schoolText;
    private final LinearLayout rootLayout;
    /**
     * Starts with all bits set; the constructor's invalidateAll replaces it with 0x2, and
     * executeBindings clears it.
     */
    private long dirtyFlags = -1;

    public FragmentMyQrInfoBinding(DataBindingComponent component, View root) {
        super(component, root, 1);
        // Eight slots: the root at 0, the toolbar binding at 1, and the avatar, name, class,
        // school, QR image and progress bar at 2 to 7, as mapped in sViewsWithIds.
        final Object[] bindings = mapBindings(component, root, 8, sIncludes, sViewsWithIds);
        this.avatarView = (SimpleDraweeView) bindings[2];
        this.qrView = (ImageView) bindings[6];
        this.rootLayout = (LinearLayout) bindings[0];
        // The root is found by its layout tag rather than by id, and that tag is cleared once it
        // has been read.
        this.rootLayout.setTag(null);
        this.progressBar = (SpinKitView) bindings[7];
        this.toolbar = (ToolbarBinding) bindings[1];
        this.classText = (TextView) bindings[4];
        this.nameText = (TextView) bindings[3];
        this.schoolText = (TextView) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // An assignment, not an OR, so a pending toolbar bit 0x1 is replaced by the
            // full-invalidation bit 0x2.
            dirtyFlags = 0x2L;
        }
        // The included toolbar is invalidated too, and hasPendingBindings() also reports dirty while the toolbar
        // is.
        this.toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Reports pending work while the toolbar has some, even when this binding's own flags are
        // zero.
        if (this.toolbar.hasPendingBindings()) {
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

    /**
     * Only toolbar field id 0 sets bit 0x1 and returns true to ask for a rebind; other ids return
     * false.
     */
    private boolean onChangeToolbar(ToolbarBinding handler, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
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
        // Brings the included toolbar up to date in the same pass; there are no expressions of
        // this layout's own to apply.
        this.toolbar.executePendingBindings();
    }

    public static FragmentMyQrInfoBinding bind(View view, DataBindingComponent component) {
        if (!"layout/fragment_my_qr_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentMyQrInfoBinding(component, view);
    }

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        // The root at index 0 includes v_com_toolbar, and its binding fills slot 1.
        sIncludes.setIncludes(0, new String[]{"v_com_toolbar"}, new int[]{1}, new int[]{R.layout.v_com_toolbar});
        sViewsWithIds = new SparseIntArray();
        // The avatar is found under the id iv_avtvar, so renaming that id in the layout means
        // renaming it here too.
        sViewsWithIds.put(R.id.iv_avtvar, 2);
        sViewsWithIds.put(R.id.tv_name, 3);
        sViewsWithIds.put(R.id.tv_class, 4);
        sViewsWithIds.put(R.id.tv_school, 5);
        sViewsWithIds.put(R.id.iv_qr, 6);
        sViewsWithIds.put(R.id.progress_bar, 7);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
