/*
 * Binds the fragment_standard_modify view tree. It puts a title, a content frame holding an
 * emoji-aware edit field, a tip text, a progress frame and an included toolbar binding into
 * fields. The layout has no variables, so its rebinding passes only invalidate, check and execute
 * the toolbar binding. A toolbar change reported through onFieldChange sets dirty bit 0x1 here.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.widget.ContainsEmojiEditText;

public class FragmentStandardModifyBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final ContainsEmojiEditText remarkEdit;
    public final FrameLayout contentLayout;
    public final FrameLayout progressLayout;
    public final ToolbarBinding toolbar;
    public final TextView tipText;
    public final TextView titleText;
    private final LinearLayout rootLayout;
    /**
     * Starts with all bits set; the constructor's invalidateAll replaces it with 0x2.
     */
    private long dirtyFlags = -1;

    public FragmentStandardModifyBinding(DataBindingComponent component, View root) {
        super(component, root, 1);
        // Seven slots: the root at 0, the toolbar at 1, then tv_title 2, fl_content 3, cet_remark
        // 4, tv_tip 5 and fl_progress 6.
        final Object[] bindings = mapBindings(component, root, 7, sIncludes, sViewsWithIds);
        // remarkEdit is the ContainsEmojiEditText with id cet_remark, at slot 4.
        this.remarkEdit = (ContainsEmojiEditText) bindings[4];
        this.contentLayout = (FrameLayout) bindings[3];
        this.progressLayout = (FrameLayout) bindings[6];
        this.rootLayout = (LinearLayout) bindings[0];
        // The root is found by its layout tag, which is cleared after mapBindings has read it.
        this.rootLayout.setTag(null);
        this.toolbar = (ToolbarBinding) bindings[1];
        this.tipText = (TextView) bindings[5];
        this.titleText = (TextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // An assignment, not an OR, so any toolbar bit 0x1 is dropped in favour of 0x2.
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
        // The included toolbar's pending state counts for this binding as well.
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
     * Toolbar field id 0 sets bit 0x1 and returns true to request a rebind; any other field id
     * returns false.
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
            // Flags are read and cleared under the lock, so a bit set during the pass waits for
            // the next one.
            this.dirtyFlags = 0;
        }
        // Runs the toolbar's pending bindings; this layout applies nothing of its own.
        this.toolbar.executePendingBindings();
    }

    public static FragmentStandardModifyBinding bind(View view, DataBindingComponent component) {
        if (!"layout/fragment_standard_modify_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentStandardModifyBinding(component, view);
    }

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        // v_com_toolbar is included into the root at index 0 and fills slot 1.
        sIncludes.setIncludes(0, new String[]{"v_com_toolbar"}, new int[]{1}, new int[]{R.layout.v_com_toolbar});
        sViewsWithIds = new SparseIntArray();
        // Slot numbers here must match the indexes cast in the constructor.
        sViewsWithIds.put(R.id.tv_title, 2);
        sViewsWithIds.put(R.id.fl_content, 3);
        sViewsWithIds.put(R.id.cet_remark, 4);
        sViewsWithIds.put(R.id.tv_tip, 5);
        sViewsWithIds.put(R.id.fl_progress, 6);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
