/*
 * Binds the group announcement screen and exposes its header, avatar, name, time, content text,
 * editable content field and tip views, plus an included toolbar binding. It binds no expressions
 * of its own. Two dirty bits are used: 0x2 from invalidateAll and 0x1 when the toolbar reports a
 * change through onChangeToolbar. executeBindings clears both and then has the toolbar run its
 * pending bindings. hasPendingBindings checks this binding first and the toolbar second.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.widget.ContainsEmojiEditText;

public class GroupAfficheBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final ContainsEmojiEditText edAnnounceContent;
    public final LinearLayout llAfficheEditTip;
    public final LinearLayout llGroupAfficheHeader;
    private final LinearLayout root;
    public final SimpleDraweeView sdvAnnounceAvatar;
    public final ToolbarBinding toolbar;
    public final TextView tvAfficheContentNumTip;
    public final TextView tvAnnounceContent;
    public final TextView tvAnnounceName;
    public final TextView tvAnnounceTime;
    public final View vDivider;
    private long mDirtyFlags;

    static {
        // Eleven slots: the root in 0, the included v_com_toolbar binding in 1, and nine id-mapped
        // views in 2 through 10.
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        GroupAfficheBinding.sIncludes.setIncludes(0, new String[] { "v_com_toolbar" }, new int[] { 1 }, new int[] {R.layout.v_com_toolbar });
        sViewsWithIds = new SparseIntArray();
        GroupAfficheBinding.sViewsWithIds.put(R.id.ll_group_affiche_header, 2);
        GroupAfficheBinding.sViewsWithIds.put(R.id.sdv_announce_avatar, 3);
        GroupAfficheBinding.sViewsWithIds.put(R.id.tv_announce_name, 4);
        GroupAfficheBinding.sViewsWithIds.put(R.id.tv_announce_time, 5);
        GroupAfficheBinding.sViewsWithIds.put(R.id.v_divider, 6);
        GroupAfficheBinding.sViewsWithIds.put(R.id.tv_announce_content, 7);
        GroupAfficheBinding.sViewsWithIds.put(R.id.ed_announce_content, 8);
        GroupAfficheBinding.sViewsWithIds.put(R.id.ll_affiche_edit_tip, 9);
        GroupAfficheBinding.sViewsWithIds.put(R.id.tv_affiche_content_num_tip, 10);
    }
    
    public GroupAfficheBinding(final DataBindingComponent bindingComponent, final View root) {
        // One observed local field, the toolbar, which onFieldChange handles as local field id 0.
        super(bindingComponent, root, 1);
        // All bits are set here until invalidateAll() narrows the value to the invalidate-all bit.
        this.mDirtyFlags = -1L;
        final Object[] mapBindings = ViewDataBinding.mapBindings(bindingComponent, root, 11, GroupAfficheBinding.sIncludes, GroupAfficheBinding.sViewsWithIds);
        this.edAnnounceContent = (ContainsEmojiEditText)mapBindings[8];
        this.llAfficheEditTip = (LinearLayout)mapBindings[9];
        this.llGroupAfficheHeader = (LinearLayout)mapBindings[2];
        this.root = (LinearLayout)mapBindings[0];
        this.root.setTag(null);
        this.sdvAnnounceAvatar = (SimpleDraweeView)mapBindings[3];
        // Slot 1 holds the include's binding object, as set up by setIncludes in the static block,
        // so it is cast to ToolbarBinding rather than to a view.
        this.toolbar = (ToolbarBinding)mapBindings[1];
        this.tvAfficheContentNumTip = (TextView)mapBindings[10];
        this.tvAnnounceContent = (TextView)mapBindings[7];
        this.tvAnnounceName = (TextView)mapBindings[4];
        this.tvAnnounceTime = (TextView)mapBindings[5];
        this.vDivider = (View)mapBindings[6];
        this.setRootTag(root);
        this.invalidateAll();
    }
    
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 is this binding's invalidate-all bit. Any 0x1 already set is overwritten,
            // and executeBindings reads neither bit.
            this.mDirtyFlags = 2L;
        }
        // The toolbar is invalidated together with this binding, so both have pending work for the
        // same rebind pass.
        this.toolbar.invalidateAll();
        super.requestRebind();
    }
    
    // No expressions are bound here; only the dirty flags are cleared before the toolbar runs its bindings.
    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
        // The toolbar's bindings run as part of this pass, after this binding's flags are cleared.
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
    
    public static GroupAfficheBinding bind(final View view, final DataBindingComponent dataBindingComponent) {
        // Any other tag, including null, is rejected with a RuntimeException that names the tag
        // found.
        if ("layout/activity_group_affiche_0".equals(view.getTag())) {
            return new GroupAfficheBinding(dataBindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
