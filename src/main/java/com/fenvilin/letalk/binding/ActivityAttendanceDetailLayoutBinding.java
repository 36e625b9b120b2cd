package com.fenvilin.letalk.binding;

import android.databinding.d_2;
import android.databinding.n;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

public class ActivityAttendanceDetailLayoutBinding extends n {

    private static final b_2 sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    public final FrameLayout frameLayout;
    /**
     * -1 sets every bit, so the binding starts dirty even before invalidateAll runs.
     */
    private long mDirtyFlags = -1;

    public ActivityAttendanceDetailLayoutBinding(d_2 bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // One slot only: this layout has no includes and no views with ids besides the root.
        final Object[] bindings = a(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.frameLayout = (FrameLayout) bindings[0];
        this.frameLayout.setTag(null);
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean a(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void b() {
        // Flags are read and cleared under the lock; with no variables there is nothing else to
        // update.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static ActivityAttendanceDetailLayoutBinding bind(View view, d_2 component) {
        // Only a view carrying this layout's tag can be bound; any other tag throws.
        if (!"layout/activity_attendance_detail_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityAttendanceDetailLayoutBinding(component, view);
    }
}
