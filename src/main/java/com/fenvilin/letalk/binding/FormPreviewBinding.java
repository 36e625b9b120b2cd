/*
 * Binds the form preview screen, wiring five click targets (cancel, submit, approve, refuse and
 * transfer) to a FormPreviewViewModel and driving an included toolbar binding. mDirtyFlags uses
 * three bits: 0x1 when the toolbar reports a change, 0x2 when setViewModel runs and 0x4 from
 * invalidateAll. executeBindings takes and clears the flags under the lock, rebuilds the listeners
 * only when 0x2 or 0x4 is set, and then lets the toolbar run its own pending bindings. Each nested
 * listener class holds the view model and forwards its click to the matching view model method.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.viewmodel.FormPreviewViewModel;
import com.fenvilin.libs.view.LeTalkEmptyView;

/**
 * Databinding
 */
public class FormPreviewBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final LinearLayout addLine;
    public final RecyclerView approveList;
    public final LeTalkEmptyView emptyView;
    public final ImageView formPreviewStuta;
    private final LinearLayout root;
    private final RelativeLayout headerLayout;
    private final TextView tvCancel;
    private final TextView tvSubmit;
    private final TextView tvApprove;
    private final TextView tvTransfer;
    public final LinearLayout myselfShow;
    public final RelativeLayout otherPersonShow;
    public final TextView tvRefuse;
    public final ToolbarBinding toolbar;
    /**
     * Read in executeBindings(). Set through setViewModel(), which also marks bit 0x2.
     */
    private FormPreviewViewModel viewModel;

    /**
     * The five listeners are created lazily, on the first rebind with a non-null view model, and
     * are then reused; later rebinds only swap the view model inside them.
     */
    private CancelClickListener cancelClickListener;
    private SubmitClickListener submitClickListener;
    private ApproveClickListener approveClickListener;
    private RefuseClickListener refuseClickListener;
    private TransferClickListener transferClickListener;
    private long mDirtyFlags;

    static {
        // Fourteen slots in all. The root in slot 0 includes v_com_toolbar, whose binding lands in
        // slot 7.
        sIncludes = new IncludedLayouts(14);
        sIncludes.setIncludes(0, new String[]{"v_com_toolbar"}, new int[]{7},
                new int[]{R.layout.v_com_toolbar});
        // Views found by id rather than by binding tag go into slots 8 through 13.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.activity_priview_add_line, 8);
        sViewsWithIds.put(R.id.activity_priview_approve_list, 9);
        sViewsWithIds.put(R.id.form_preview_stuta, 10);
        sViewsWithIds.put(R.id.myself_show, 11);
        sViewsWithIds.put(R.id.other_person_show, 12);
        sViewsWithIds.put(R.id.empty_view, 13);
    }

    public FormPreviewBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 is the count of observed local fields; onFieldChange handles local field id 0 as
        // the toolbar.
        super(bindingComponent, root, 1);
        mDirtyFlags = -1L;
        Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        addLine = (LinearLayout) bindings[8];
        approveList = (RecyclerView) bindings[9];
        emptyView = (LeTalkEmptyView) bindings[13];
        formPreviewStuta = (ImageView) bindings[10];
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        // Slots 1 through 6 hold views that carry binding tags in the layout, and each tag is
        // cleared once its view is mapped. The slot order is not the field order: tvRefuse is slot
        // 5 and tvTransfer is slot 6.
        headerLayout = (RelativeLayout) bindings[1];
        headerLayout.setTag(null);
        tvCancel = (TextView) bindings[2];
        tvCancel.setTag(null);
        tvSubmit = (TextView) bindings[3];
        tvSubmit.setTag(null);
        tvApprove = (TextView) bindings[4];
        tvApprove.setTag(null);
        tvTransfer = (TextView) bindings[6];
        tvTransfer.setTag(null);
        myselfShow = (LinearLayout) bindings[11];
        otherPersonShow = (RelativeLayout) bindings[12];
        tvRefuse = (TextView) bindings[5];
        tvRefuse.setTag(null);
        // This slot holds the included layout's binding object rather than a view, hence the cast
        // to ToolbarBinding.
        toolbar = (ToolbarBinding) bindings[7];
        setRootTag(root);
        invalidateAll();
    }


    public void invalidateAll() {
        synchronized (this) {
            // Only bit 0x4 is set, so any pending 0x1 or 0x2 is dropped. 0x4 alone still passes
            // the 0x6 test in executeBindings, so every listener is reapplied.
            mDirtyFlags = 0x4;
        }
        // The toolbar is invalidated as well, and its pending state is rebuilt when
        // executeBindings calls toolbar.executePendingBindings().
        toolbar.invalidateAll();
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Work is pending when this binding's flags are non-zero or, failing that, when the
        // toolbar still has some.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Passing null still marks bit 0x2. On the next rebind the five locals then stay null, and all
     * click listeners are removed.
     */
    public void setViewModel(FormPreviewViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2;
        }
        // 6 is the variable id that setVariable maps to this view model; the call tells
        // property-change listeners on this binding that the value changed.
        notifyPropertyChanged(6);
        super.requestRebind();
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
     * Field id 0 sets bit 0x1 and returns true, which makes the library schedule a rebind. Any
     * other field id is ignored.
     */
    private boolean onChangeToolbar(ToolbarBinding toolbarBinding, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x1;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reading and clearing happen together under the lock, so a flag set by another thread
            // during this pass is kept for the next pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        FormPreviewViewModel viewModel = this.viewModel;
        CancelClickListener cancelOnClick = null;
        SubmitClickListener submitOnClick = null;
        ApproveClickListener approveOnClick = null;
        RefuseClickListener refuseOnClick = null;
        TransferClickListener transferOnClick = null;

        // 0x6 combines the view-model bit 0x2 and the invalidate-all bit 0x4. After invalidateAll
        // the flags are 0x4, and 0x4 & 0x6 = 4, so the listeners are rebuilt. A toolbar-only
        // change leaves 0x1, and 0x1 & 0x6 = 0, so the click listeners stay as they were.
        if ((dirtyFlags & 0x6) != 0) {
            // With a null view model all five locals stay null, and the block below then clears
            // the click listeners.
            if (viewModel != null) {
                {
                    if (cancelClickListener == null) {
                        cancelClickListener = new CancelClickListener();
                    }
                    cancelOnClick
                            = cancelClickListener.setViewModel(viewModel);
                }
                {
                    if (submitClickListener == null) {
                        submitClickListener = new SubmitClickListener();
                    }
                    submitOnClick
                            = submitClickListener.setViewModel(viewModel);
                }
                {
                    if (approveClickListener == null) {
                        approveClickListener = new ApproveClickListener();
                    }
                    approveOnClick
                            = approveClickListener.setViewModel(viewModel);
                }
                {
                    if (refuseClickListener == null) {
                        refuseClickListener = new RefuseClickListener();
                    }
                    refuseOnClick
                            = refuseClickListener.setViewModel(viewModel);
                }
                {
                    if (transferClickListener == null) {
                        transferClickListener = new TransferClickListener();
                    }
                    transferOnClick
                            = transferClickListener.setViewModel(viewModel);
                }
            }
        }
        // 事件绑定
        if ((dirtyFlags & 0x6) != 0) {
            // These assignments run under the same 0x6 test, so the views get new listeners,
            // possibly null, only when the view model or the whole binding changed.
            this.tvCancel.setOnClickListener(cancelOnClick);
            this.tvSubmit.setOnClickListener(submitOnClick);
            this.tvApprove.setOnClickListener(approveOnClick);
            this.tvRefuse.setOnClickListener(refuseOnClick);
            this.tvTransfer.setOnClickListener(transferOnClick);
        }
        // The toolbar is always flushed last, even when none of this binding's own bits were set.
        toolbar.executePendingBindings();
    }

    public static FormPreviewBinding bind(View view, DataBindingComponent bindingComponent) {
        // Any view whose tag is not this layout's name, null included, ends in the
        // RuntimeException.
        if ("layout/activity_form_preview_0".equals(view.getTag())) {
            return new FormPreviewBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }


    public static class CancelClickListener implements View.OnClickListener {
        private FormPreviewViewModel viewModel;

        /**
         * Returns this for a non-null model and null otherwise, so executeBindings can hand the
         * result straight to setOnClickListener.
         */
        public CancelClickListener setViewModel(FormPreviewViewModel viewModel) {
            this.viewModel = viewModel;
            if (viewModel != null) {
                return this;
            }
            return null;
        }

        @Override
        public void onClick(View view) {
            // While executeBindings keeps this listener attached, viewModel is non-null: the
            // listener only receives a model inside the null check in executeBindings, and a null
            // model leaves every view without a listener.
            this.viewModel.onCancelClick(view);
        }
    }

    public static class SubmitClickListener implements View.OnClickListener {
        private FormPreviewViewModel viewModel;

        public SubmitClickListener setViewModel(FormPreviewViewModel viewModel) {
            this.viewModel = viewModel;
            if (viewModel != null) {
                return this;
            }
            return null;
        }

        @Override
        public void onClick(View view) {
            this.viewModel.onSubmitClick(view);
        }
    }

    public static class ApproveClickListener implements View.OnClickListener {
        private FormPreviewViewModel viewModel;

        public ApproveClickListener setViewModel(FormPreviewViewModel viewModel) {
            this.viewModel = viewModel;
            if (viewModel != null) {
                return this;
            }
            return null;
        }

        @Override
        public void onClick(View view) {
            this.viewModel.onApproveClick(view);
        }
    }

    public static class RefuseClickListener implements View.OnClickListener {
        private FormPreviewViewModel viewModel;

        public RefuseClickListener setViewModel(FormPreviewViewModel viewModel) {
            this.viewModel = viewModel;
            if (viewModel != null) {
                return this;
            }
            return null;
        }

        @Override
        public void onClick(View view) {
            this.viewModel.onRefuseClick(view);
        }
    }

    public static class TransferClickListener implements View.OnClickListener {
        private FormPreviewViewModel viewModel;

        public TransferClickListener setViewModel(FormPreviewViewModel viewModel) {
            this.viewModel = viewModel;
            if (viewModel != null) {
                return this;
            }
            return null;
        }

        @Override
        public void onClick(View view) {
            this.viewModel.onTransferClick(view);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Variable id 6 is the one setViewModel notifies; any other id leaves the binding unchanged.
        if (variableId == 6) {
            setViewModel((FormPreviewViewModel) variable);
            return true;
        }
        return false;
    }
}
