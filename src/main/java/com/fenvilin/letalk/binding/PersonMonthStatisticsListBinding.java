package com.fenvilin.letalk.binding;

import android.databinding.d_2;
import android.databinding.n;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Binding for a layout with no bound expressions. It holds only the root FrameLayout, observes no
 * fields and has a single dirty bit, 0x1, for a full refresh.
 */
public class PersonMonthStatisticsListBinding extends android.databinding.n {

    private static final n.b_2 sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }
    private long mDirtyFlags = -1L;
    public final FrameLayout rootFrame;

    public PersonMonthStatisticsListBinding(d_2 bindingComponent, View root) {
        // The 0 matches a(int, Object, int), which observes no local fields and always returns
        // false.
        super(bindingComponent, root, 0);
        final Object[] bindings = a(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.rootFrame = (FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        a(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x1L;
        }
        f();
    }

    @Override
    public boolean c() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean a(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    protected void b() {
        // There is nothing to apply, so this only clears the pending bits.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    public static PersonMonthStatisticsListBinding bind(View view, d_2 bindingComponent) {
        // check tag is correct

        if (!"layout/activity_person_month_statistics_list_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PersonMonthStatisticsListBinding(bindingComponent, view);
    }

}
