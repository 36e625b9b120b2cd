/*
 * Binds the chat-limit screen layout, which includes a toolbar and declares no variables, so its
 * fields simply expose the views and the included toolbar binding. Dirty bit 0x1 marks a toolbar
 * change and 0x2 a full refresh. No view of this layout depends on either bit, so executeBindings
 * clears them and forwards to toolbarBinding. invalidateAll and hasPendingBindings also cascade
 * into the toolbar binding.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.widget.NoScrollGridView;
import com.fenvilin.libs.spinkit.SpinKitView;
import com.fenvilin.libs.view.LeTalkEmptyView;

public class ParentStudentChatLimitBinding extends android.databinding.ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        // The root, slot 0, includes v_com_toolbar, whose binding is stored in slot 1.
        sIncludes.setIncludes(0, new String[]{"v_com_toolbar"}, new int[]{1}, new int[]{R.layout.v_com_toolbar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_content, 2);
        sViewsWithIds.put(R.id.tv_instruction, 3);
        sViewsWithIds.put(R.id.tv_choose_class, 4);
        sViewsWithIds.put(R.id.btn_confirm, 5);
        sViewsWithIds.put(R.id.gv_class_list, 6);
        sViewsWithIds.put(R.id.empty_view, 7);
        sViewsWithIds.put(R.id.progress_bar, 8);
        sViewsWithIds.put(R.id.line_shape, 9);
    }

    private long mDirtyFlags = -1L;
    public final Button confirmButton;
    public final LeTalkEmptyView emptyView;
    public final NoScrollGridView classGridView;
    public final View lineShape;
    public final LinearLayout contentLayout;
    private final RelativeLayout rootLayout;
    public final SpinKitView progressBar;
    public final ToolbarBinding toolbarBinding;
    public final TextView chooseClassText;
    public final TextView instructionText;

    public ParentStudentChatLimitBinding(DataBindingComponent bindingComponent, View root) {
        // 1 matches the single local field id, 0, which onFieldChange routes to onToolbarChange.
        super(bindingComponent, root,1);
        // 10 slots: root 0, toolbar 1 and the id-only views 2 to 9.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.confirmButton = (Button) bindings[5];
        this.emptyView = (LeTalkEmptyView) bindings[7];
        this.classGridView = (NoScrollGridView) bindings[6];
        this.lineShape = (View) bindings[9];
        this.contentLayout = (LinearLayout) bindings[2];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.progressBar = (SpinKitView) bindings[8];
        // Slot 1 holds the included layout's binding object rather than a View.
        this.toolbarBinding = (ToolbarBinding) bindings[1];
        this.chooseClassText = (TextView) bindings[4];
        this.instructionText = (TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x2L;
        }
        // A full refresh here also invalidates the included toolbar.
        toolbarBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending toolbar work keeps this binding reported as pending.
        if (toolbarBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onToolbarChange((ToolbarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onToolbarChange(ToolbarBinding toolbarBinding, int fieldId) {
        switch (fieldId) {
            // Only property id 0 of the toolbar binding is handled; any other id returns false and
            // triggers no rebind.
            case 0: {
                synchronized (this) {
                        mDirtyFlags |= 0x1L;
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The toolbar's pending bindings run on every pass regardless of which bits were set.
        toolbarBinding.executePendingBindings();
    }
    public static ParentStudentChatLimitBinding bind(View view, DataBindingComponent bindingComponent) {
        // check tag is correct

        if (!"layout/activity_parent_student_chat_limit_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ParentStudentChatLimitBinding(bindingComponent, view);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
