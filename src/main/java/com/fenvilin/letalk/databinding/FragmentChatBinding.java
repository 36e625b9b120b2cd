/*
 * Holds typed references to the chat fragment's views, found in one pass over the inflated tree,
 * plus the included title bar as a nested binding. There are no variables, so the binding work is
 * only dirty-flag bookkeeping and passing rebinds on to the title bar. invalidateAll and field
 * changes set bits, and executeBindings clears them and runs the header's bindings.
 */
package com.fenvilin.letalk.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.libs.swapeview.SwipeMenuRecyclerView;

/**
 * Binding of tt_fragment_chat as ChatFragment reads it: the included title bar, the connection
 * bar, the session list and its loading and empty states.
 */
public class FragmentChatBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to its slot in the array mapBindings returns; slots 2 to 12 line up with
     * the fields assigned in the constructor.
     */
    private static final SparseIntArray sViewsWithIds;
    public final LayoutTitleBarBinding header;
    public final RelativeLayout notifyBar;
    public final ImageView notifyIcon;
    public final TextView notifyText;
    public final ImageView notifyArrow;
    public final ProgressBar loginProgress;
    public final LinearLayout hintLayout;
    public final SwipeMenuRecyclerView recyclerView;
    public final FrameLayout loadingLayout;
    public final LinearLayout emptyLayout;
    public final ImageView emptyImage;
    public final TextView emptyText;
    private final RelativeLayout rootLayout;
    /**
     * Bit 0 is set when the title bar reports a change and bit 1 by invalidateAll; -1 sets every
     * bit, so the binding counts as pending until the first executeBindings.
     */
    private long mDirtyFlags = -1L;

    static {
        // The title bar is included directly under the root (slot 0) and bound into slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(13);
        sIncludes.setIncludes(0, new String[]{"layout_title_bar"}, new int[]{1}, new int[]{R.layout.layout_title_bar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.no_network, 2);
        sViewsWithIds.put(R.id.imageWifi, 3);
        sViewsWithIds.put(R.id.disconnect_text, 4);
        sViewsWithIds.put(R.id.notify_arrow, 5);
        sViewsWithIds.put(R.id.progressbar_reconnect, 6);
        sViewsWithIds.put(R.id.hint_layout, 7);
        sViewsWithIds.put(R.id.rv_recent_session, 8);
        sViewsWithIds.put(R.id.loading_layout, 9);
        sViewsWithIds.put(R.id.empty_layout, 10);
        sViewsWithIds.put(R.id.empty_image, 11);
        sViewsWithIds.put(R.id.empty_text, 12);
    }

    public FragmentChatBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 is the number of watched local fields, which is only the title bar, local field 0.
        super(bindingComponent, root, 1);
        // Returns 13 slots: 0 is the root, 1 the title bar binding, 2 to 12 the views with ids.
        Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.rootLayout = (RelativeLayout) bindings[0];
        // Removes the layout tag that bind() checks, before setRootTag stores this binding on the
        // root.
        this.rootLayout.setTag(null);
        this.header = (LayoutTitleBarBinding) bindings[1];
        // Registers the title bar as a child binding of this one.
        setContainedBinding(this.header);
        this.notifyBar = (RelativeLayout) bindings[2];
        this.notifyIcon = (ImageView) bindings[3];
        this.notifyText = (TextView) bindings[4];
        this.notifyArrow = (ImageView) bindings[5];
        this.loginProgress = (ProgressBar) bindings[6];
        this.hintLayout = (LinearLayout) bindings[7];
        this.recyclerView = (SwipeMenuRecyclerView) bindings[8];
        this.loadingLayout = (FrameLayout) bindings[9];
        this.emptyLayout = (LinearLayout) bindings[10];
        this.emptyImage = (ImageView) bindings[11];
        this.emptyText = (TextView) bindings[12];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigned rather than ORed, so a pending title-bar bit is dropped; the header is
            // invalidated next, so it still rebinds.
            mDirtyFlags = 2L;
        }
        header.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        // Also pending when only the title bar has work left.
        return header.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the included title bar.
        if (localFieldId == 0 && fieldId == 0) {
            // fieldId 0 stands for a change of the whole title bar; any other field id is ignored
            // and returns false.
            synchronized (this) {
                mDirtyFlags |= 1L;
            }
            // Returning true tells the base class to schedule a rebind.
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Flags are cleared before the header runs, so a change raised during its bindings
            // marks this binding dirty again instead of being lost.
            mDirtyFlags = 0L;
        }
        executeBindingsOn(header);
    }

    public static FragmentChatBinding bind(View view, DataBindingComponent component) {
        // Only the root of tt_fragment_chat carries this tag, so any other view throws, as does
        // this root once a constructor has cleared its tag.
        if ("layout/tt_fragment_chat_0".equals(view.getTag())) {
            return new FragmentChatBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
