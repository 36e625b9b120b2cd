/*
 * Maps a ScrollView-rooted layout with 36 id'd views into public fields. The fields are row
 * layouts with title and value TextViews for school role, student class, teacher phase and
 * discipline, teacher class, child and parent, then collect, feedback and setting rows with arrows
 * and notify dots, and a user container with portrait, nick name and user name. The constructor
 * builds a 37-slot array, casts each slot to its field and tags the root. No variables or observed
 * fields exist, so executeBindings only clears dirtyFlags and writes to no view.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvilin.letalk.R;

public class TtFragmentMyBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Created at declaration so the static block below can fill it.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final RelativeLayout contentLayout;

    public final RelativeLayout feedbackLayout;

    public final ImageView feedbackNotifyPoint;

    /**
     * -1 keeps hasPendingBindings() true from field initialisation until the first
     * executeBindings.
     */
    private long dirtyFlags = -1;
    public final FrameLayout frameLayout;


    public final TextView headPoint;
    static {
        // Slots follow the id list in order. Renumbering an entry means changing the matching
        // bindings[...] read in the constructor.
        sViewsWithIds.put(R.id.frame_layout, 1);
        sViewsWithIds.put(R.id.content, 2);
        sViewsWithIds.put(R.id.head_point, 3);
        // A row id is followed by its title and value text ids. For example, rl_role_school 4,
        // tv_role_school_title 5 and tv_role_school 6 are read into roleSchoolLayout,
        // roleSchoolTitle and roleSchoolText.
        sViewsWithIds.put(R.id.rl_role_school, 4);
        sViewsWithIds.put(R.id.tv_role_school_title, 5);
        sViewsWithIds.put(R.id.tv_role_school, 6);
        sViewsWithIds.put(R.id.rl_student_class, 7);
        sViewsWithIds.put(R.id.tv_student_class_title, 8);
        sViewsWithIds.put(R.id.tv_student_class, 9);
        // Each teacher row adds a fourth slot for its arrow image, so the rows take 10 to 13 and
        // 14 to 17.
        sViewsWithIds.put(R.id.rl_teacher_phase_discipline, 10);
        sViewsWithIds.put(R.id.tv_teacher_phase_discipline_title, 11);
        sViewsWithIds.put(R.id.tv_teacher_phase_discipline, 12);
        sViewsWithIds.put(R.id.iv_teacher_discipline_arrow, 13);
        sViewsWithIds.put(R.id.rl_teacher_class, 14);
        sViewsWithIds.put(R.id.tv_teacher_class_title, 15);
        sViewsWithIds.put(R.id.tv_teacher_class, 16);
        sViewsWithIds.put(R.id.iv_teacher_class_arrow, 17);
        sViewsWithIds.put(R.id.rl_student_child, 18);
        sViewsWithIds.put(R.id.tv_patriarch_child_title, 19);
        sViewsWithIds.put(R.id.tv_patriarch_child, 20);
        sViewsWithIds.put(R.id.rl_student_parent, 21);
        sViewsWithIds.put(R.id.tv_student_parent_title, 22);
        sViewsWithIds.put(R.id.tv_student_parent, 23);
        sViewsWithIds.put(R.id.rl_collect, 24);
        // Slots 25 to 27 feed feedbackLayout, feedbackArrow and feedbackNotifyPoint.
        sViewsWithIds.put(R.id.feedback_layout, 25);
        sViewsWithIds.put(R.id.iv_feedback_arrow, 26);
        sViewsWithIds.put(R.id.feedback_notify_point, 27);
        sViewsWithIds.put(R.id.settingPage, 28);
        sViewsWithIds.put(R.id.iv_setting_arrow, 29);
        sViewsWithIds.put(R.id.tab_unHandle_notify, 30);
        // The user block takes slots 31 to 36 and ends the list. Its last slot, 36, sets the array
        // size in the constructor to 37.
        sViewsWithIds.put(R.id.user_container, 31);
        sViewsWithIds.put(R.id.user_portrait, 32);
        sViewsWithIds.put(R.id.iv_arrow, 33);
        sViewsWithIds.put(R.id.iv_erp, 34);
        sViewsWithIds.put(R.id.nickName, 35);
        sViewsWithIds.put(R.id.userName, 36);
    }
    public final ImageView arrowImage;
    public final ImageView erpImage;
    public final ImageView feedbackArrow;

    public final LinearLayout roleSchoolLayout;


    public final ImageView settingArrow;

    public final LinearLayout studentChildLayout;




    public final LinearLayout studentClassLayout;


    public final LinearLayout studentParentLayout;


    public final RelativeLayout collectLayout;

    public final TextView nickNameText;

    public final LinearLayout teacherClassLayout;


    public final LinearLayout teacherDisciplineLayout;



    public final ImageView teacherClassArrow;


    //setting 设置
    public final RelativeLayout settingPage;

    public final ImageView teacherDisciplineArrow;


    public final TextView patriarchChildText;

    public final RelativeLayout userContainer;

    public final TextView patriarchChildTitle;


    public final TextView roleSchoolText;

    /**
     * A Fresco drawee view assigned from slot 32.
     */
    public final com.facebook.drawee.view.SimpleDraweeView userPortrait;

    public final TextView roleSchoolTitle;


    public final TextView studentClassText;


    public final ScrollView scrollView;
    public final TextView studentClassTitle;

    public final TextView studentParentText;

    public final TextView studentParentTitle;

    public final TextView teacherClassText;

    public final TextView teacherClassTitle;

    public final TextView teacherDisciplineText;


    public final ImageView unhandledNotifyDot;

    public final TextView teacherDisciplineTitle;
    public final TextView userNameText;

    public TtFragmentMyBinding(DataBindingComponent component, View view) {
        super(component, view, 0);
        // 37 is the highest slot, 36, plus one. A smaller size would leave the last ids with no
        // room in the array.
        Object[] bindings = mapBindings(component, view, 37, sIncludes, sViewsWithIds);
        this.contentLayout = (RelativeLayout) bindings[2];
        this.feedbackLayout = (RelativeLayout) bindings[25];
        this.feedbackNotifyPoint = (ImageView) bindings[27];
        this.frameLayout = (FrameLayout) bindings[1];

        this.headPoint = (TextView) bindings[3];

        this.arrowImage = (ImageView) bindings[33];


        this.erpImage = (ImageView) bindings[34];
        this.feedbackArrow = (ImageView) bindings[26];


        this.settingArrow = (ImageView) bindings[29];

        this.teacherClassArrow = (ImageView) bindings[17];

        this.teacherDisciplineArrow = (ImageView) bindings[13];

        this.nickNameText = (TextView) bindings[35];

        this.collectLayout = (RelativeLayout) bindings[24];

        this.roleSchoolLayout = (LinearLayout) bindings[4];

        this.studentChildLayout = (LinearLayout) bindings[18];

        this.studentClassLayout = (LinearLayout) bindings[7];

        this.studentParentLayout = (LinearLayout) bindings[21];

        this.teacherClassLayout = (LinearLayout) bindings[14];

        this.teacherDisciplineLayout = (LinearLayout) bindings[10];


        // Slot 0 is the root ScrollView, which is not in the id list. Its tag is cleared after
        // mapping.
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.settingPage = (RelativeLayout) bindings[28];


        this.unhandledNotifyDot = (ImageView) bindings[30];
        this.patriarchChildText = (TextView) bindings[20];
        this.patriarchChildTitle = (TextView) bindings[19];
        this.roleSchoolText = (TextView) bindings[6];
        this.roleSchoolTitle = (TextView) bindings[5];
        this.studentClassText = (TextView) bindings[9];
        this.studentClassTitle = (TextView) bindings[8];
        this.studentParentText = (TextView) bindings[23];
        this.studentParentTitle = (TextView) bindings[22];
        this.teacherClassText = (TextView) bindings[16];
        this.teacherClassTitle = (TextView) bindings[15];
        this.teacherDisciplineText = (TextView) bindings[12];
        this.teacherDisciplineTitle = (TextView) bindings[11];
        this.userContainer = (RelativeLayout) bindings[31];
        this.userNameText = (TextView) bindings[36];
        this.userPortrait = (com.facebook.drawee.view.SimpleDraweeView) bindings[32];
        // Stores this binding on the root view so the view can be mapped back to it.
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


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so this always returns false and a reported change never leads
        // to a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clears all flags under the lock that hasPendingBindings() also takes.
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }


    public static TtFragmentMyBinding bind(View view, DataBindingComponent component) {
        // The tag check keeps the 37 casts from running on a view that was not inflated from
        // tt_fragment_my.
        if ("layout/tt_fragment_my_0".equals(view.getTag())) {
            return new TtFragmentMyBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }
}
