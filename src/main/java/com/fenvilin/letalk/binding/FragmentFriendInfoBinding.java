/*
 * Binds the fragment_friend_info view tree, which has a head area with avatar, gender and name,
 * and a set of labelled rows for organization, department, post, school, class, phone and
 * archives. It also has a send-message area, a progress overlay and an included toolbar. The
 * constructor pulls 35 entries from the tree into fields; the layout has no variables, so this
 * class binds no values into them. Invalidation, pending checks and execution all pass through to
 * the toolbar binding, and a toolbar change reported through onFieldChange sets a dirty bit here.
 */
package com.fenvilin.letalk.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.libs.spinkit.SpinKitView;

public class FragmentFriendInfoBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final FrameLayout flProgress;
    public final RelativeLayout headLayout;
    public final SimpleDraweeView avatarView;
    public final ImageView genderView;
    public final LinearLayout sendMessageLayout;
    public final SpinKitView progressBar;
    public final RelativeLayout archivesLayout;
    public final RelativeLayout classLayout;
    public final RelativeLayout departmentLayout;
    public final RelativeLayout organizationLayout;
    public final RelativeLayout phoneLayout;
    public final RelativeLayout postLayout;
    public final RelativeLayout schoolLayout;
    public final LinearLayout roleLayout;
    public final ToolbarBinding toolbar;
    public final TextView addFriendText;
    public final TextView archivesText;
    public final TextView classText;
    public final TextView classNameText;
    public final TextView departmentText;
    public final TextView departmentLabel;
    public final TextView jobLabel;
    public final TextView leNumberText;
    public final TextView nameText;
    public final TextView orgLabel;
    public final TextView organizationText;
    public final TextView phoneLabel;
    public final TextView phoneText;
    public final TextView postText;
    public final TextView schoolLabel;
    public final TextView schoolText;
    public final TextView sendMessageText;
    public final TextView validatedText;
    private final FrameLayout rootFrame;
    private final RelativeLayout baseLayout;
    /**
     * Starts with all bits set until the constructor's invalidateAll replaces it with 0x2. Bit 0x1
     * records a toolbar change and bit 0x2 a full invalidation.
     */
    private long dirtyFlags = -1;

    public FragmentFriendInfoBinding(DataBindingComponent component, View root) {
        // Reserves one observed local field, id 0, which onFieldChange uses for the toolbar.
        super(component, root, 1);
        // 35 slots: 0 is the root FrameLayout, 1 the RelativeLayout that includes the toolbar, 2
        // the toolbar binding, and 3 to 34 the views listed in sViewsWithIds.
        final Object[] bindings = mapBindings(component, root, 35, sIncludes, sViewsWithIds);
        this.flProgress = (FrameLayout) bindings[33];
        this.headLayout = (RelativeLayout) bindings[3];
        this.avatarView = (SimpleDraweeView) bindings[4];
        this.genderView = (ImageView) bindings[5];
        this.sendMessageLayout = (LinearLayout) bindings[31];
        this.rootFrame = (FrameLayout) bindings[0];
        // The root and baseLayout have no id mapping and are found by their layout tags, which are
        // cleared here once mapBindings has read them.
        this.rootFrame.setTag(null);
        this.baseLayout = (RelativeLayout) bindings[1];
        this.baseLayout.setTag(null);
        this.progressBar = (SpinKitView) bindings[34];
        this.archivesLayout = (RelativeLayout) bindings[29];
        this.classLayout = (RelativeLayout) bindings[23];
        this.departmentLayout = (RelativeLayout) bindings[14];
        this.organizationLayout = (RelativeLayout) bindings[11];
        this.phoneLayout = (RelativeLayout) bindings[26];
        this.postLayout = (RelativeLayout) bindings[17];
        this.schoolLayout = (RelativeLayout) bindings[20];
        this.roleLayout = (LinearLayout) bindings[7];
        this.toolbar = (ToolbarBinding) bindings[2];
        this.addFriendText = (TextView) bindings[8];
        this.archivesText = (TextView) bindings[30];
        this.classText = (TextView) bindings[24];
        this.classNameText = (TextView) bindings[25];
        this.departmentText = (TextView) bindings[16];
        // Field names do not follow the ids one to one: departmentLabel is tv_dpt, jobLabel is
        // tv_job and orgLabel is tv_org.
        this.departmentLabel = (TextView) bindings[15];
        this.jobLabel = (TextView) bindings[18];
        this.leNumberText = (TextView) bindings[10];
        this.nameText = (TextView) bindings[6];
        this.orgLabel = (TextView) bindings[12];
        this.organizationText = (TextView) bindings[13];
        this.phoneLabel = (TextView) bindings[27];
        this.phoneText = (TextView) bindings[28];
        this.postText = (TextView) bindings[19];
        // schoolLabel reads tv_school and schoolText reads tv_school_name; likewise phoneLabel is
        // tv_phone and phoneText is tv_phone_str, and classText is tv_class while classNameText is
        // tv_class_name.
        this.schoolLabel = (TextView) bindings[21];
        this.schoolText = (TextView) bindings[22];
        this.sendMessageText = (TextView) bindings[32];
        this.validatedText = (TextView) bindings[9];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Replaces the flags rather than OR-ing into them, so a pending toolbar bit 0x1 gives
            // way to the full-invalidation bit 0x2.
            dirtyFlags = 0x2L;
        }
        // The included toolbar is invalidated with this binding, and hasPendingBindings() also reports dirty while
        // the toolbar is.
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // The toolbar's pending work counts as this binding's, so a caller checking this binding
        // also sees the toolbar's state.
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Id 0 is the only observed field; any other id returns false.
                return onChangeToolbar((ToolbarBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeToolbar(ToolbarBinding handler, int fieldId) {
        switch (fieldId) {
            case 0:
                // Uses the same lock as executeBindings, which reads and clears these flags
                // together. A bit set after the clear stays for the next pass.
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
        // No values are bound from the snapshot; the pass only runs the toolbar's pending
        // bindings.
        toolbar.executePendingBindings();
    }

    public static FragmentFriendInfoBinding bind(View view, DataBindingComponent component) {
        // A view inflated from another layout carries another tag and is rejected with a
        // RuntimeException before any cast to this layout's views.
        if (!"layout/fragment_friend_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentFriendInfoBinding(component, view);
    }

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(35);
        // The toolbar is included into slot 1, the base RelativeLayout, not into the root; its
        // binding lands in slot 2.
        sIncludes.setIncludes(1, new String[]{"v_com_toolbar"}, new int[]{2}, new int[]{R.layout.v_com_toolbar});
        sViewsWithIds = new SparseIntArray();
        // fl_progress takes slot 33 although it is listed first. The slot numbers, not the listing
        // order, decide where each view lands, and the constructor's casts depend on them.
        sViewsWithIds.put(R.id.fl_progress, 33);
        sViewsWithIds.put(R.id.head_layout, 3);
        sViewsWithIds.put(R.id.iv_avatar, 4);
        sViewsWithIds.put(R.id.iv_gender, 5);
        sViewsWithIds.put(R.id.tv_name, 6);
        sViewsWithIds.put(R.id.role_layout, 7);
        sViewsWithIds.put(R.id.tv_add_friend, 8);
        sViewsWithIds.put(R.id.tv_validated, 9);
        sViewsWithIds.put(R.id.tv_le_number, 10);
        sViewsWithIds.put(R.id.rl_organization, 11);
        sViewsWithIds.put(R.id.tv_org, 12);
        sViewsWithIds.put(R.id.tv_organization, 13);
        sViewsWithIds.put(R.id.rl_department, 14);
        sViewsWithIds.put(R.id.tv_dpt, 15);
        sViewsWithIds.put(R.id.tv_department, 16);
        sViewsWithIds.put(R.id.rl_post, 17);
        sViewsWithIds.put(R.id.tv_job, 18);
        sViewsWithIds.put(R.id.tv_post, 19);
        sViewsWithIds.put(R.id.rl_school, 20);
        sViewsWithIds.put(R.id.tv_school, 21);
        sViewsWithIds.put(R.id.tv_school_name, 22);
        sViewsWithIds.put(R.id.rl_class, 23);
        sViewsWithIds.put(R.id.tv_class, 24);
        sViewsWithIds.put(R.id.tv_class_name, 25);
        sViewsWithIds.put(R.id.rl_phone, 26);
        sViewsWithIds.put(R.id.tv_phone, 27);
        sViewsWithIds.put(R.id.tv_phone_str, 28);
        sViewsWithIds.put(R.id.rl_archives, 29);
        sViewsWithIds.put(R.id.tv_archives, 30);
        sViewsWithIds.put(R.id.ll_send_message, 31);
        sViewsWithIds.put(R.id.tv_send_message, 32);
        sViewsWithIds.put(R.id.progress_bar, 34);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
