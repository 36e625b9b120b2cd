/*
 * Binds the user detail layout. It exposes the rows and text views for the avatar, name, lenum,
 * sex, QR code, school and role, with their arrows, plus a progress overlay and an included
 * toolbar binding. No expressions are bound: the flags only track bit 0x2 from invalidateAll and
 * bit 0x1 for toolbar changes. executeBindings clears them before running the toolbar's own
 * pending bindings. hasPendingBindings is true while either this binding or the toolbar has work
 * left, and bind wraps a view inflated from this layout and rejects any other.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;

public class UserDetailBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final FrameLayout flProgress;
    public final SimpleDraweeView ivMyFoto;
    public final ImageView ivUserQrcode;
    public final RelativeLayout lenum;
    public final View lineShape;
    public final FrameLayout mainView;
    public final RelativeLayout name;
    public final RelativeLayout rlQrcode;
    public final RelativeLayout rlUserfoto;
    public final RelativeLayout role;
    public final RelativeLayout school;
    public final RelativeLayout sex;
    public final ImageView showArrow1;
    public final ImageView showArrow3;
    public final ImageView showArrow4;
    public final ImageView showArrow5;
    public final ToolbarBinding toolbar;
    public final TextView tvUserLenum;
    public final TextView tvUserRealName;
    public final TextView tvUserSex;
    private long mDirtyFlags;
    /**
     * Private, so the LinearLayout root is reached through getRoot() rather than through a field.
     */
    private final LinearLayout rootLayout;

    static {
        // 21 slots: the root in 0, the included toolbar binding in 1, and nineteen id-mapped views
        // in 2 through 20.
        sIncludes = new ViewDataBinding.IncludedLayouts(21);
        UserDetailBinding.sIncludes.setIncludes(0, new String[] { "v_com_toolbar" }, new int[] { 1 }, new int[] {R.layout.v_com_toolbar});
        sViewsWithIds = new SparseIntArray();
        UserDetailBinding.sViewsWithIds.put(R.id.mainView, 2);
        UserDetailBinding.sViewsWithIds.put(R.id.rl_userfoto, 3);
        UserDetailBinding.sViewsWithIds.put(R.id.showarrow1, 4);
        UserDetailBinding.sViewsWithIds.put(R.id.iv_myfoto, 5);
        UserDetailBinding.sViewsWithIds.put(R.id.name, 6);
        UserDetailBinding.sViewsWithIds.put(R.id.tv_userrealname, 7);
        UserDetailBinding.sViewsWithIds.put(R.id.lenum, 8);
        UserDetailBinding.sViewsWithIds.put(R.id.tv_userlenum, 9);
        UserDetailBinding.sViewsWithIds.put(R.id.sex, 10);
        UserDetailBinding.sViewsWithIds.put(R.id.tv_usersex, 11);
        UserDetailBinding.sViewsWithIds.put(R.id.rl_qrcode, 12);
        UserDetailBinding.sViewsWithIds.put(R.id.showarrow3, 13);
        UserDetailBinding.sViewsWithIds.put(R.id.iv_userqrcode, 14);
        UserDetailBinding.sViewsWithIds.put(R.id.school, 15);
        UserDetailBinding.sViewsWithIds.put(R.id.showarrow4, 16);
        UserDetailBinding.sViewsWithIds.put(R.id.role, 17);
        UserDetailBinding.sViewsWithIds.put(R.id.showarrow5, 18);
        UserDetailBinding.sViewsWithIds.put(R.id.fl_progress, 19);
        UserDetailBinding.sViewsWithIds.put(R.id.line_shape, 20);
    }
    
    public UserDetailBinding(final DataBindingComponent bindingComponent, final View root) {
        // One observed local field, the toolbar, handled in onFieldChange as local field id 0.
        super(bindingComponent, root, 1);
        // All bits are set here until invalidateAll() narrows the value to the invalidate-all bit.
        this.mDirtyFlags = -1L;
        // Each cast below depends on the slot given to that id in sViewsWithIds. For example, slot
        // 5 is iv_myfoto, so it is cast to SimpleDraweeView, and slot 14 is iv_userqrcode, cast to
        // ImageView.
        final Object[] mapBindings = ViewDataBinding.mapBindings(bindingComponent, root, 21, UserDetailBinding.sIncludes, UserDetailBinding.sViewsWithIds);
        this.flProgress = (FrameLayout)mapBindings[19];
        this.ivMyFoto = (SimpleDraweeView)mapBindings[5];
        this.ivUserQrcode = (ImageView)mapBindings[14];
        this.lenum = (RelativeLayout)mapBindings[8];
        this.lineShape = (View)mapBindings[20];
        this.mainView = (FrameLayout)mapBindings[2];
        this.rootLayout = (LinearLayout)mapBindings[0];
        // The root's layout tag is cleared after mapping, before setRootTag links the view to this
        // binding.
        this.rootLayout.setTag(null);
        this.name = (RelativeLayout)mapBindings[6];
        this.rlQrcode = (RelativeLayout)mapBindings[12];
        this.rlUserfoto = (RelativeLayout)mapBindings[3];
        this.role = (RelativeLayout)mapBindings[17];
        this.school = (RelativeLayout)mapBindings[15];
        this.sex = (RelativeLayout)mapBindings[10];
        this.showArrow1 = (ImageView)mapBindings[4];
        this.showArrow3 = (ImageView)mapBindings[13];
        this.showArrow4 = (ImageView)mapBindings[16];
        this.showArrow5 = (ImageView)mapBindings[18];
        // Slot 1 holds the include's binding, not a view.
        this.toolbar = (ToolbarBinding)mapBindings[1];
        this.tvUserLenum = (TextView)mapBindings[9];
        this.tvUserRealName = (TextView)mapBindings[7];
        this.tvUserSex = (TextView)mapBindings[11];
        this.setRootTag(root);
        this.invalidateAll();
    }
    
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 is this binding's invalidate-all bit. It overwrites any 0x1 already set, and
            // executeBindings reads neither bit.
            this.mDirtyFlags = 2L;
        }
        // The included toolbar is invalidated too, so both bindings have work pending for the same
        // pass.
        this.toolbar.invalidateAll();
        super.requestRebind();
    }
    
    // No expressions are bound here; only the dirty flags are cleared before the toolbar runs its bindings.
    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
        // The toolbar's bindings run after this binding's flags are cleared, within the same pass.
        this.toolbar.executePendingBindings();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }
        // This is still true when only the toolbar is dirty.
        return this.toolbar.hasPendingBindings();
    }
    
    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch (localFieldId) {
            default: {
                return false;
            }
            case 0: {
                return this.onChangeToolbar((ToolbarBinding)object, fieldId);
            }
        }
    }
    
    private boolean onChangeToolbar(final ToolbarBinding toolbarBinding, final int fieldId) {
        switch (fieldId) {
            default: {
                return false;
            }
            case 0: {
                synchronized (this) {
                    // Returning true makes the library schedule a rebind of this binding.
                    this.mDirtyFlags |= 0x1L;
                    return true;
                }
            }
        }
    }
    
    public static UserDetailBinding bind(final View view, final DataBindingComponent dataBindingComponent) {
        // Any other tag, null included, ends in the RuntimeException that names the tag found.
        if ("layout/tt_fragment_user_detail_0".equals(view.getTag())) {
            return new UserDetailBinding(dataBindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
