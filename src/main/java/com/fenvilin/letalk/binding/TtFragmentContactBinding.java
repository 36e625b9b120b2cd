/*
 * Maps the contact fragment layout into fields: a FrameLayout root plus seven id'd views. These
 * include a SearchEditText, a cancel text, the contact ListView, a SortSideBar with its dialog
 * text, a request-progress InterceptViewGroup and a SpinKitView. With no variables or observed
 * fields, the binding only cycles dirtyFlags (-1 at field initialisation, 1 after invalidateAll, 0
 * after executeBindings). The rebinds it schedules change no view.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.widget.InterceptViewGroup;
import com.fenvilin.letalk.ui.widget.SearchEditText;
import com.fenvilin.letalk.ui.widget.SortSideBar;
import com.fenvilin.libs.spinkit.SpinKitView;

public class TtFragmentContactBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ListView allContactList;

    public final TextView dialogText;

    public final SearchEditText filterEdit;




    public final SpinKitView loadingProgress;


    private long dirtyFlags = -1;
    private final FrameLayout rootLayout;


    public final InterceptViewGroup requestProgressLayout;

    public final SortSideBar sortSideBar;



    static {
        // Each number indexes the array that mapBindings returns. For example, tv_cancel lands in
        // slot 2 and is read into cancelText.
        sViewsWithIds.put(R.id.filter_edit, 1);
        sViewsWithIds.put(R.id.tv_cancel, 2);
        sViewsWithIds.put(R.id.all_contact_list, 3);
        sViewsWithIds.put(R.id.dialog, 4);
        sViewsWithIds.put(R.id.sort_side_bar, 5);
        sViewsWithIds.put(R.id.req_progress_layout, 6);
        sViewsWithIds.put(R.id.fl_progress, 7);
    }

    public TtFragmentContactBinding(DataBindingComponent component, View view) {
        super(component, view, 0);
        // 8 slots hold the root at 0 and the seven ids at 1 to 7.
        Object[] bindings = mapBindings(component, view, 8, sIncludes, sViewsWithIds);
        this.allContactList = (ListView) bindings[3];
        this.dialogText = (TextView) bindings[4];
        this.filterEdit = (SearchEditText) bindings[1];
        this.loadingProgress = (SpinKitView) bindings[7];
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.requestProgressLayout = (InterceptViewGroup) bindings[6];
        this.sortSideBar = (SortSideBar) bindings[5];
        // cancelText is declared further down the class, but as a final field it still has to be
        // assigned before the constructor ends.
        this.cancelText = (TextView) bindings[2];
        setRootTag(view);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Flag cycle: 1 here, 0 after executeBindings(). hasPendingBindings() is true only in between.
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public final TextView cancelText;

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }


    public static TtFragmentContactBinding bind(View view, DataBindingComponent component) {
        // Only the root of tt_fragment_contact carries this tag. Other views throw before any
        // cast.
        if ("layout/tt_fragment_contact_0".equals(view.getTag())) {
            return new TtFragmentContactBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
