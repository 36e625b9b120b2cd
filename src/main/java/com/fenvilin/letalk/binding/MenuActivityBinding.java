/*
 * Binds the menu layout, which includes a toolbar, to a FormAddActivityViewModel. The view model's
 * observable title is shown in titleText, addNodeText forwards clicks to openPersonPicker, and
 * addButton forwards clicks to submit. Dirty bits: 0x1 is a toolbar change, 0x2 a title field
 * change, 0x4 a new view model and 0x8 a full refresh. executeBindings snapshots and clears the
 * bits, re-registers the title observable and finally runs the toolbar's own pending bindings.
 * invalidateAll and hasPendingBindings both reach into toolbarBinding as well.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.viewmodel.FormAddActivityViewModel;
import com.fenvilin.letalk.ui.widget.RecyclerScrollView;
import com.fenvilin.libs.view.LeTalkEmptyView;

public class MenuActivityBinding extends android.databinding.ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(14);
        // Slot 0, the root, includes v_com_toolbar, whose child binding is stored in slot 5 of the
        // bindings array.
        sIncludes.setIncludes(0, new String[]{"v_com_toolbar"}, new int[]{5}, new int[]{R.layout.v_com_toolbar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.form_add_srcollview, 6);
        sViewsWithIds.put(R.id.menu_bottom_line, 7);
        sViewsWithIds.put(R.id.activity_menu_add_line, 8);
        sViewsWithIds.put(R.id.activity_meny_list_line, 9);
        sViewsWithIds.put(R.id.activity_menu_approve_list, 10);
        sViewsWithIds.put(R.id.bottom_add_node_btn_line, 11);
        sViewsWithIds.put(R.id.bottom_add_btn_line, 12);
        sViewsWithIds.put(R.id.empty_view, 13);
    }

    public final LinearLayout addLine;
    public final RecyclerView approveList;
    public final TextView titleText;
    public final RelativeLayout listLine;
    public final LinearLayout bottomAddBtnLine;
    public final LinearLayout bottomAddNodeBtnLine;
    public final LeTalkEmptyView emptyView;
    public final RecyclerScrollView formScrollView;
    private final LinearLayout rootLayout;
    private FormAddActivityViewModel viewModel;
    private PersonPickerClickListener personPickerListener;
    private SubmitClickListener submitListener;
    private long mDirtyFlags = -1L;
    private final FrameLayout contentFrame;
    public final TextView addNodeText;
    public final LinearLayout bottomLine;
    public final Button addButton;
    public final ToolbarBinding toolbarBinding;

    public MenuActivityBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 2 matches the local field ids 0 (toolbar) and 1 (title) dispatched in
        // onFieldChange.
        super(bindingComponent, root, 2);
        // 14 slots: tagged views 0 to 4 (the toolbar being slot 5) plus the 8 id-only views 6 to
        // 13.
        final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.addLine = (LinearLayout) bindings[8];
        this.approveList = (RecyclerView) bindings[10];
        this.titleText = (TextView) bindings[2];
        this.titleText.setTag(null);
        this.listLine = (RelativeLayout) bindings[9];
        this.bottomAddBtnLine = (LinearLayout) bindings[12];
        this.bottomAddNodeBtnLine = (LinearLayout) bindings[11];
        this.emptyView = (LeTalkEmptyView) bindings[13];
        this.formScrollView = (RecyclerScrollView) bindings[6];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.contentFrame = (FrameLayout) bindings[1];
        this.contentFrame.setTag(null);
        this.addNodeText = (TextView) bindings[3];
        this.addNodeText.setTag(null);
        this.bottomLine = (LinearLayout) bindings[7];
        this.addButton = (Button) bindings[4];
        this.addButton.setTag(null);
        // This slot holds the included layout's binding object, not a View.
        this.toolbarBinding = (ToolbarBinding) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
        }
        // The included toolbar is invalidated along with this binding, so a full refresh covers
        // both.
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
        // A pending toolbar update counts as pending for this binding, even when its own flags are
        // clear.
        if (toolbarBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * The view model itself is not registered for observation; only its title field is, inside
     * executeBindings.
     */
    public void setViewModel(FormAddActivityViewModel ViewModel) {
        viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onToolbarChange((ToolbarBinding) object, fieldId);
            case 1 :
                // Local field 1 is the title ObservableField that executeBindings registers.
                return onTitleChange((android.databinding.ObservableField<String>) object, fieldId);
        }
        return false;
    }

    private boolean onToolbarChange(ToolbarBinding toolbarBinding, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onTitleChange(android.databinding.ObservableField<String> title, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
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
        java.lang.String titleGet = null;
        MenuActivityBinding.PersonPickerClickListener personPickerOnClick = null;
        MenuActivityBinding.SubmitClickListener submitOnClick = null;
        android.databinding.ObservableField<String> viewModelTitle = null;
        FormAddActivityViewModel viewModel = this.viewModel;
        if ((dirtyFlags & 0xfL) != 0) {


            // 0xe = 0x2|0x4|0x8: a title change, a new view model or a full refresh rereads the
            // title. A toolbar change alone (0x1) skips both blocks and only reaches
            // toolbarBinding.executePendingBindings().
            if ((dirtyFlags & 0xeL) != 0) {

                if (viewModel != null) {
                    viewModelTitle = viewModel.title;
                }
                // Swaps the observed title to the current view model's field; with no view model
                // this passes null, so no title is observed and the title is set to null.
                updateRegistration(1, viewModelTitle);

                if (viewModelTitle!= null) {
                    titleGet = viewModelTitle.get();
                }
            }
            // 0xc is a new view model or a full refresh, the only cases in which the listener
            // objects are re-pointed.
            if ((dirtyFlags & 0xcL) != 0) {

                if(viewModel != null) {
                    // read viewModel::personPickerListener
                    personPickerListener = (personPickerListener == null) ? new PersonPickerClickListener() : personPickerListener;
                    personPickerOnClick = personPickerListener.bindViewModel(viewModel);
                    // read viewModel::submitListener
                    submitListener = (submitListener == null) ? new SubmitClickListener() : submitListener;
                    submitOnClick = submitListener.bindViewModel(viewModel);
                }
            }
        }
        if ((dirtyFlags & 0xeL) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, titleGet);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            // addNodeText calls openPersonPicker and addButton calls submit; with no view
            // model both get null listeners.
            this.addNodeText.setOnClickListener(personPickerOnClick);
            this.addButton.setOnClickListener(submitOnClick);
        }
        // Runs on every pass, so toolbar changes are applied even when none of this binding's own
        // bits are set.
        toolbarBinding.executePendingBindings();
    }

    public static class PersonPickerClickListener implements View.OnClickListener {
        private FormAddActivityViewModel value;

        public PersonPickerClickListener bindViewModel(FormAddActivityViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            // value is non-null here, because bindViewModel returns null, and no listener is
            // attached, when the view model is null.
            this.value.openPersonPicker(view);
        }
    }

    public static class SubmitClickListener implements View.OnClickListener {
        private FormAddActivityViewModel value;

        public SubmitClickListener bindViewModel(FormAddActivityViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            this.value.submit(view);
        }
    }

    public static MenuActivityBinding bind(View view, DataBindingComponent bindingComponent) {
        // check tag is correct

        if (!"layout/activity_menu_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MenuActivityBinding(bindingComponent, view);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Variable id 6 is the one setViewModel notifies; any other id leaves the binding unchanged.
        if (variableId == 6) {
            setViewModel((FormAddActivityViewModel) variable);
            return true;
        }
        return false;
    }
}
