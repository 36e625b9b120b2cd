/*
 * Binds the image cropping layout and exposes the UCropView and the cancel and confirm text views,
 * so callers can attach behaviour themselves. It binds no expressions or variables. sViewsWithIds
 * maps each of the three view ids to a slot in the array filled by mapBindings, and the root takes
 * slot 0. Construction ends in invalidateAll, and executeBindings clears the single dirty bit it
 * sets. bind only wraps a view tagged with this layout's name.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.crop.view.UCropView;

public class CropActivityBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final TextView cancel;
    public final TextView confirm;
    private final FrameLayout root;
    public final UCropView ucropView;
    private long mDirtyFlags;

    static {
        sIncludes = null;
        // Each id is paired with the slot its view lands in: the crop view in 1, cancel in 2 and
        // confirm in 3. The constructor casts those same slots.
        sViewsWithIds = new SparseIntArray();
        CropActivityBinding.sViewsWithIds.put(R.id.weixin_act_ucrop, 1);
        CropActivityBinding.sViewsWithIds.put(R.id.cancel, 2);
        CropActivityBinding.sViewsWithIds.put(R.id.confirm, 3);
    }
    
    public CropActivityBinding(final DataBindingComponent bindingComponent, final View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Four slots: the root plus three id-mapped views. The count has to exceed the highest
        // slot index in sViewsWithIds, here 3, for every mapped view to have a place in the array.
        final Object[] mapBindings = ViewDataBinding.mapBindings(bindingComponent, root, 4, CropActivityBinding.sIncludes, CropActivityBinding.sViewsWithIds);
        this.cancel = (TextView)mapBindings[2];
        this.confirm = (TextView)mapBindings[3];
        // root is private, so outside code reaches the root only through getRoot().
        this.root = (FrameLayout)mapBindings[0];
        this.root.setTag(null);
        // Slot 1 is the view registered under weixin_act_ucrop in the static block, cast to
        // UCropView.
        this.ucropView = (UCropView)mapBindings[1];
        this.setRootTag(root);
        this.invalidateAll();
    }
    
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x1 is the only flag; hasPendingBindings() stays true until executeBindings() clears it.
            this.mDirtyFlags = 1L;
        }
        super.requestRebind();
    }
    
    // No expressions are bound here; only the dirty flags are cleared.
    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }
    
    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }
    
    public static CropActivityBinding bind(final View view, final DataBindingComponent dataBindingComponent) {
        // Any view whose tag differs from this layout's name, null included, is rejected with a
        // RuntimeException that shows the tag found.
        if ("layout/activity_crop_0".equals(view.getTag())) {
            return new CropActivityBinding(dataBindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
