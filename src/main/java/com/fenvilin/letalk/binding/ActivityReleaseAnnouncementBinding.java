/*
 * Holds the view tree of the form for composing an announcement: type, range and role rows, title
 * and content inputs with their counters, a picture list, start and end times, an urgency checkbox
 * and a progress overlay. The constructor fills 28 binding slots through mapBindings and keeps
 * typed references, with the toolbar as a nested binding. No variables are declared, so every
 * rebind only runs the toolbar's pending bindings. Dirty state lives in mDirtyFlags under this
 * instance's lock and is combined with the toolbar's own state when pending work is checked.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;

import android.databinding.ViewDataBinding;

import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.widget.JustifyTextView;
import com.fenvilin.libs.spinkit.SpinKitView;

public class ActivityReleaseAnnouncementBinding extends android.databinding.ViewDataBinding {

    /**
     * Size 28 covers index 0 for the root FrameLayout, index 1 for the inner LinearLayout, index 2
     * for the toolbar, and indices 3 to 27 for the views listed in sViewsWithIds.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes =
            new ViewDataBinding.IncludedLayouts(28);
    private static final SparseIntArray sViewsWithIds;

    static {
        // The toolbar include is nested in the view at index 1 rather than in the root, so 1 is
        // the parent index and the toolbar binding is stored at 2.
        sIncludes.setIncludes(1, new String[]{"v_com_toolbar"},
                new int[]{2},
                new int[]{R.layout.v_com_toolbar});
        // Each id maps to one slot; for example rv_picture goes to 17, so the RecyclerView at
        // bindings[17] becomes pictureList.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_type, 3);
        sViewsWithIds.put(R.id.tv_type, 4);
        sViewsWithIds.put(R.id.line1, 5);
        sViewsWithIds.put(R.id.ll_range, 6);
        sViewsWithIds.put(R.id.tv_range_name, 7);
        sViewsWithIds.put(R.id.tv_range, 8);
        sViewsWithIds.put(R.id.line2, 9);
        sViewsWithIds.put(R.id.ll_role, 10);
        sViewsWithIds.put(R.id.tv_role_name, 11);
        sViewsWithIds.put(R.id.tv_role, 12);
        sViewsWithIds.put(R.id.tv_announcement_title, 13);
        sViewsWithIds.put(R.id.tv_residual_input_one, 14);
        sViewsWithIds.put(R.id.tv_announcement_content, 15);
        sViewsWithIds.put(R.id.tv_residual_input, 16);
        sViewsWithIds.put(R.id.rv_picture, 17);
        sViewsWithIds.put(R.id.tv_announcement_time, 18);
        sViewsWithIds.put(R.id.ll_start_time, 19);
        sViewsWithIds.put(R.id.tv_start, 20);
        sViewsWithIds.put(R.id.tv_start_time, 21);
        sViewsWithIds.put(R.id.ll_end_time, 22);
        sViewsWithIds.put(R.id.tv_end, 23);
        sViewsWithIds.put(R.id.tv_end_time, 24);
        sViewsWithIds.put(R.id.checkbox_urgency, 25);
        sViewsWithIds.put(R.id.fl_progress, 26);
        sViewsWithIds.put(R.id.progress_bar, 27);
    }

    public final EditText announcementContent;
    public final TextView announcementTime;
    public final EditText announcementTitle;
    public final CheckBox checkboxUrgency;
    public final TextView endLabel;
    public final TextView endTime;
    public final FrameLayout flProgress;
    public final View dividerOne;
    public final View dividerTwo;
    private final FrameLayout rootLayout;

    public final SpinKitView progressBar;
    public final RecyclerView pictureList;
    public final TextView residualInputOne;
    public final TextView residualInput;
    public final TextView startTime;
    public final TextView startLabel;
    public final TextView typeValue;
    public final TextView roleValue;
    public final TextView roleName;
    public final JustifyTextView rangeValue;
    public final TextView rangeName;
    public final LinearLayout llType;
    public final LinearLayout llStartTime;
    public final LinearLayout llRole;
    public final LinearLayout llRange;
    public final LinearLayout llEndTime;
    private final LinearLayout contentLayout;
    public final ToolbarBinding toolbar;
    /**
     * All bits are set at first, so hasPendingBindings() is true before the first executeBindings().
     */
    private long mDirtyFlags = -1L;

    public ActivityReleaseAnnouncementBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The final argument reserves one observed local field, which onFieldChange receives as id
        // 0 for the toolbar.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds);
        this.checkboxUrgency = (CheckBox) bindings[25];
        this.flProgress = (FrameLayout) bindings[26];
        this.dividerOne = (View) bindings[5];
        this.dividerTwo = (View) bindings[9];
        this.llEndTime = (LinearLayout) bindings[22];
        this.llRange = (LinearLayout) bindings[6];
        this.llRole = (LinearLayout) bindings[10];
        this.llStartTime = (LinearLayout) bindings[19];
        this.llType = (LinearLayout) bindings[3];
        this.rootLayout = (FrameLayout) bindings[0];
        // Clears the layout marker tag on the root once it is captured; the inner container at
        // index 1 is cleared the same way below.
        this.rootLayout.setTag(null);
        this.contentLayout = (LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.progressBar = (SpinKitView) bindings[27];
        this.pictureList = (RecyclerView) bindings[17];
        this.toolbar = (ToolbarBinding) bindings[2];
        this.announcementContent = (EditText) bindings[15];
        this.announcementTime = (TextView) bindings[18];
        this.announcementTitle = (EditText) bindings[13];
        this.endLabel = (TextView) bindings[23];
        this.endTime = (TextView) bindings[24];
        this.residualInputOne = (TextView) bindings[14];
        this.residualInput = (TextView) bindings[16];
        this.startLabel = (TextView) bindings[20];
        this.startTime = (TextView) bindings[21];
        // The view with id tv_range must be a JustifyTextView in the layout, or this cast throws.
        this.rangeValue = (JustifyTextView) bindings[8];
        this.rangeName = (TextView) bindings[7];
        this.roleValue = (TextView) bindings[12];
        this.roleName = (TextView) bindings[11];
        this.typeValue = (TextView) bindings[4];
        setRootTag(root);
        // Called last because invalidateAll() reaches toolbar.invalidateAll(), which needs the toolbar field assigned.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Takes and clears the flags under the lock, so bits set during this pass survive to
            // the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only the toolbar has bindings to run; none of this form's own views are set here.
        toolbar.executePendingBindings();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwrites whatever bits were set with bit 1 alone, which is enough to mark the
            // binding pending.
            mDirtyFlags = 2L;
        }
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work inside the toolbar counts as pending here even when this binding's own
        // flags are zero.
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Only local field 0, the toolbar, is observed; any other id returns false and
                // requests no rebind.
                return onChangeToolbar((ToolbarBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeToolbar(ToolbarBinding toolbarBinding, int fieldId) {
        switch (fieldId) {
            // Field id 0 marks bit 0 dirty and returns true so a rebind is scheduled; other ids
            // are ignored.
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    public static ActivityReleaseAnnouncementBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // A root whose tag names a different layout cannot be mapped into these 28 slots, so the
        // check fails fast with the actual tag in the message.
        if (!"layout/activity_release_announcement_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityReleaseAnnouncementBinding(bindingComponent, view);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
