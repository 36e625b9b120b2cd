/*
 * Binds the fragment_collect_text view tree. It puts the avatar, the name, time and content texts
 * and an included toolbar binding into public fields. invalidateAll, hasPendingBindings and
 * executeBindings each reach into the toolbar binding, and a toolbar change reported through
 * onFieldChange sets a dirty bit here. The layout declares no variables, so the only binding work
 * done is the toolbar's.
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

public class FragmentCollectTextBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final SimpleDraweeView avatarView;
    public final ToolbarBinding toolbar;
    private final LinearLayout rootLayout;
    public final TextView contentText;
    public final TextView nameText;
    public final TextView timeText;
    private long dirtyFlags = -1;

    public FragmentCollectTextBinding(DataBindingComponent component, View root) {
        // The final 1 reserves one observed local field; onFieldChange treats id 0 as the toolbar.
        super(component, root, 1);
        // Six slots: the root at 0, the included toolbar binding at 1 (from sIncludes), and the
        // avatar, name, time and content views at 2 to 5 (from sViewsWithIds).
        final Object[] bindings = mapBindings(component, root, 6, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.avatarView = (SimpleDraweeView) bindings[2];
       this.toolbar = (ToolbarBinding) bindings[1];
        this.contentText = (TextView) bindings[5];
        this.nameText = (TextView) bindings[3];
        this.timeText = (TextView) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // This is an assignment, not an OR: a full invalidation sets bit 0x2 and drops any
            // pending toolbar bit 0x1.
            dirtyFlags = 0x2L;
        }
       // The included toolbar is invalidated too, and hasPendingBindings() also reports dirty while the toolbar is.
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
     * Only field id 0 of the toolbar marks this binding dirty, with bit 0x1, and returns true to
     * ask for a rebind; any other id returns false and changes nothing.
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
            this.dirtyFlags = 0;
        }
       // Runs the toolbar's pending bindings in the same pass, so the included layout is brought
       // up to date together with this one.
       this.toolbar.executePendingBindings();
    }

    public static FragmentCollectTextBinding bind(View view, DataBindingComponent component) {
        if (!"layout/fragment_collect_text_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentCollectTextBinding(component, view);
    }

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        // The root at index 0 includes the v_com_toolbar layout, whose binding fills slot 1.
        sIncludes.setIncludes(0, new String[]{"v_com_toolbar"}, new int[]{1}, new int[]{R.layout.v_com_toolbar});
        sViewsWithIds = new SparseIntArray();
        // Maps each view id to its slot in the bindings array. The constructor's casts rely on
        // these numbers, so changing one here means changing the matching cast.
        sViewsWithIds.put(R.id.sdv, 2);
        sViewsWithIds.put(R.id.tv_name, 3);
        sViewsWithIds.put(R.id.tv_time, 4);
        sViewsWithIds.put(R.id.tv_content, 5);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
