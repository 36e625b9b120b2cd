/*
 * Binds the QR-result question layout, which includes a toolbar and declares no variables,
 * exposing the image, the error text and the toolbar binding as fields. Bit 0x1 marks a toolbar
 * change and 0x2 a full refresh. Because no view of this layout depends on either bit,
 * executeBindings clears them and forwards to toolbarBinding. invalidateAll and hasPendingBindings
 * also cascade into the toolbar binding.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;

public class QrResultQuestionBinding extends android.databinding.ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Sized to the 4 binding slots; the root, slot 0, includes v_com_toolbar, whose binding is
        // stored in slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, new String[]{"v_com_toolbar"}, new int[]{1}, new int[]{R.layout.v_com_toolbar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.question_img, 2);
        sViewsWithIds.put(R.id.scan_qr_error_text_point, 3);
    }

    private long mDirtyFlags = -1L;
    private final LinearLayout rootLayout;
    public final ImageView questionImage;
    public final TextView scanErrorText;
    public final ToolbarBinding toolbarBinding;

    public QrResultQuestionBinding(DataBindingComponent bindingComponent, View root) {
        // 1 matches the single local field id, 0, which onFieldChange routes to onToolbarChange.
        super(bindingComponent, root, 1);
        // 4 slots: root 0, toolbar 1, and the image and error text at 2 and 3.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.questionImage = (ImageView) bindings[2];
        this.scanErrorText = (TextView) bindings[3];
        // Slot 1 holds the included layout's binding object rather than a View.
        this.toolbarBinding = (ToolbarBinding) bindings[1];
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
            case 0:
                return onToolbarChange((ToolbarBinding) object, fieldId);
        }
        return false;
    }

    private boolean onToolbarChange(ToolbarBinding toolbarBinding, int fieldId) {
        switch (fieldId) {
            // Only property id 0 of the toolbar binding sets a bit; any other id returns false and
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

    public static QrResultQuestionBinding bind(View view, DataBindingComponent bindingComponent) {
        // check tag is correct

        if (!"layout/activity_qr_result_question_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new QrResultQuestionBinding(bindingComponent, view);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
